/*
 * Identified object holding one approver context found for its id; mFindResult is null until set.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;

public class DefaultNextApprover extends IDObject {

	private static final long serialVersionUID = 1L;
	
	public DefaultNextApprover(String id){
		super(id);
	}
	
	DataContext mFindResult;
    
}
