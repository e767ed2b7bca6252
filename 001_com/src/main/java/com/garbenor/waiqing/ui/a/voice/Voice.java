package com.garbenor.waiqing.ui.a.voice;

import java.io.Serializable;

/**
 * A voice clip on the server: its url and its length in seconds.
 */
public class Voice implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String url;
	public int time;
}
