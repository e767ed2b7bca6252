package com.garbenor.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {
	
	/**
	 * The first letter of each character's pinyin, upper case; other characters stay as they are.
	 * For example "外勤" gives "WQ".
	 */
	public static String getFirstSpell(String text){
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for(char c : text.toCharArray()){
			String[] pinyins = null;
			try{
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			}catch(Exception e){
			}
			if(pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0){
				sb.append(pinyins[0].charAt(0));
			}else{
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
