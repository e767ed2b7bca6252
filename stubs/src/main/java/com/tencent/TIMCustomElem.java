/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {
	private byte[] data = new byte[0];
	private String desc = "";

	@Override
	public TIMElemType getType() {
		return TIMElemType.Custom;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
