package com.garbenor.waiqing.xunfang.ui.collect;

/**
 * A collect record (a patrol's report of what it found): the Content with its upload time and
 * status.
 */
public class Collect extends Content{

	private static final long serialVersionUID = 1L;
	
	public long up_time;//上报时间
	public int status;

	public Collect(String id) {
		super(id);
	}
}
