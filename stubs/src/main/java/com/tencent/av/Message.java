/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av;

public class Message {

	public static class AvMsg {
		private final String text;

		public AvMsg(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public interface TIMAvMessageListener {
		boolean onNewMessages(AvMsg msg);
	}
}
