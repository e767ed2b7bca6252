/*
 * Copies the local photos in a list of paths into a folder chosen by a subclass, and returns a new
 * list where each local path is replaced by its copy's path. Entries starting with "http" are
 * passed through unchanged.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.utils.FileHelper;

import org.json.JSONArray;

public abstract class PhotoCopyer {

	public JSONArray copyPhoto(String id, JSONArray ja)throws Exception{
		int count = ja.length();
		JSONArray jaNew = new JSONArray();
		String copyPath = getCopyFolder();
		for(int i=0;i<count;i++){
			String path = ja.getString(i);
			// remote paths are kept as they are, local files get copied
			if(path.startsWith("http")){
				jaNew.put(path);
			}else{
				// The index is the entry's position in the input list, and http entries count too.
				// So copies of the list [http..., a, b] are numbered 1 and 2, not 0 and 1.
				String newPath = generateCopyPath(id, copyPath, i);
				FileHelper.copyFile(newPath, path);
				jaNew.put(newPath);
			}
		}
		return jaNew;
	}
	
	public String generateCopyPath(String id,String folder,int index){
		// No separator is added, so the folder must end with one. For example, folder "/p/", id
		// "a7" and index 2 give "/p/a72.jpg".
		return folder+id+index+".jpg";
	}
	
	public abstract String getCopyFolder();
	
}
