package com.garbenor.core.module;

import com.garbenor.im.IMBasePlugin;

/**
 * Gives the IM service a plugin of its own.
 */
public interface IMServicePlugin extends AppBaseListener {
	public IMBasePlugin createIMPlugin();
}
