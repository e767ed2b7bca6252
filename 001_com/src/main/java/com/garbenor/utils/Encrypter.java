package com.garbenor.utils;

import java.security.MessageDigest;

public class Encrypter {
	
	/**
	 * The MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public static String encryptByMD5(String text){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest){
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
