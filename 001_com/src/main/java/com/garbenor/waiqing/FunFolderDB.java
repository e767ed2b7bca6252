/*
 * Wraps the fun_folder list from LoginResult in a single record with the fixed id "fun_folder";
 * read() fetches that one record from XDB with true as the flag.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.model.LoginResult;

import java.util.List;

public class FunFolderDB extends IDObject{
	private static final long serialVersionUID = 1L;
	
	public List<LoginResult.FunFolder> fun_folder;
	
	public FunFolderDB(List<LoginResult.FunFolder> fun_folder){
		super("fun_folder");
		this.fun_folder = fun_folder;
	}
	
	public static FunFolderDB read(){
		return XDB.getInstance().readById("fun_folder", FunFolderDB.class, true);
	}
}
