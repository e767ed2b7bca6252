package com.garbenor.parse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the duration of an AMR-NB file: after the "#!AMR\n" header, each frame plays 20 ms,
 * and its first byte tells the frame type and so its size.
 */
public class AmrParse {
	
	private static final byte[] HEADER = "#!AMR\n".getBytes();
	
	/** bytes that follow the frame's first byte, by frame type */
	private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
	
	private static final int FRAME_DURATION = 20;
	
	/**
	 * Milliseconds; 0 when the file is missing or is not an AMR file.
	 */
	public static long parseDuration(String path){
		if(path == null || !new File(path).isFile()){
			return 0;
		}
		InputStream is = null;
		try{
			is = new BufferedInputStream(new FileInputStream(path));
			byte[] header = new byte[HEADER.length];
			if(readFully(is, header) < header.length){
				return 0;
			}
			for(int i = 0;i < HEADER.length;++i){
				if(header[i] != HEADER[i]){
					return 0;
				}
			}
			long frames = 0;
			int b;
			while((b = is.read()) != -1){
				int size = FRAME_SIZES[(b >> 3) & 0x0F];
				if(skipFully(is, size) < size){
					break;
				}
				++frames;
			}
			return frames * FRAME_DURATION;
		}catch(IOException e){
			e.printStackTrace();
			return 0;
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private static int readFully(InputStream is,byte[] buf) throws IOException{
		int read = 0;
		while(read < buf.length){
			int n = is.read(buf, read, buf.length - read);
			if(n == -1){
				break;
			}
			read += n;
		}
		return read;
	}
	
	private static long skipFully(InputStream is,long count) throws IOException{
		long skipped = 0;
		while(skipped < count){
			long n = is.skip(count - skipped);
			if(n <= 0){
				if(is.read() == -1){
					break;
				}
				n = 1;
			}
			skipped += n;
		}
		return skipped;
	}
}
