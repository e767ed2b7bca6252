/*
 * Appends timestamped lines to a per-day text file on external storage, keeping one static writer
 * open until the day-based file name changes. Every line is flushed at once, and an IOException
 * closes and drops the writer so the next call reopens the file.
 */
package com.gallerio.activity;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VedioLiveDebugLog {
	private static BufferedWriter writer;
	public static String debugname="xbcx/duijiang/log";
	private static String currentName;
	public static void write(String info) {
		try {
			// The name ends in a month-day suffix, so a new file starts each day; the year is
			// absent, so the same day in another year appends to the same file.
			String newname=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+debugname+new SimpleDateFormat("_MM-dd").format(new Date())+".txt";
			if(!newname.equals(currentName)||writer==null){
				if(writer!=null){
					writer.close();
				}
				File dir=new File(newname);
				if(!dir.getParentFile().exists()){
					dir.getParentFile().mkdirs();
				}
				// Opens in append mode and encodes text as GBK.
				OutputStreamWriter write=new OutputStreamWriter(new FileOutputStream(dir,true), "gbk");
				writer = new BufferedWriter(write);
				currentName=newname;
			}
			// Each line is "HH:mm:ss.SSS-" followed by the message.
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())+"-"+info);
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if(writer!=null){
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
			writer=null;
		} 
	}
}
