package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.io.Serializable;

/**
 * Passed to a user picker ("choose_user_filter"): says which users may be chosen.
 */
public interface ChooseUserFilter extends Serializable{
	public boolean canChoose(BaseUser bu);
}
