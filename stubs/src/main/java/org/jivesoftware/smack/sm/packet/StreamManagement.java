package org.jivesoftware.smack.sm.packet;

import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack client: the stream management (XEP-0198) elements
 * that the committed StreamManagementer sends and waits for.
 */
public class StreamManagement {

	public static final String NAMESPACE = "urn:xmpp:sm:3";

	private abstract static class SMElement extends Packet {
		SMElement() {
			setPacketID(null);
		}
	}

	public static class Enable extends SMElement {
		private final boolean mResume;
		private final int mMax;

		/** max is not sent when 0 or below. */
		public Enable(boolean resume, int max) {
			mResume = resume;
			mMax = max;
		}

		@Override
		public String toXML() {
			return "<enable xmlns=\"" + NAMESPACE + "\"" + (mResume ? " resume=\"true\"" : "")
					+ (mMax > 0 ? " max=\"" + mMax + "\"" : "") + "/>";
		}
	}

	/**
	 * Smack's Enabled also keeps the location the server offers for resuming. This one keeps none.
	 */
	public static class Enabled extends SMElement {
		private final String mId;
		private final boolean mResume;
		private final int mMax;

		public Enabled(String id, boolean resume, int max) {
			mId = id;
			mResume = resume;
			mMax = max;
		}

		public String getId() {
			return mId;
		}

		public boolean isResumeSet() {
			return mResume;
		}

		/** Seconds; -1 when the server gave none. */
		public int getMaxResumptionTime() {
			return mMax;
		}

		@Override
		public String toXML() {
			return "<enabled xmlns=\"" + NAMESPACE + "\"" + (mId != null ? " id=\"" + mId + "\"" : "")
					+ (mResume ? " resume=\"true\"" : "") + (mMax > 0 ? " max=\"" + mMax + "\"" : "") + "/>";
		}
	}

	/**
	 * Smack's Failed can carry an error condition. This one holds none and always writes an empty
	 * failed element.
	 */
	public static class Failed extends SMElement {
		@Override
		public String toXML() {
			return "<failed xmlns=\"" + NAMESPACE + "\"/>";
		}
	}

	public static class Resume extends SMElement {
		private final long mHandled;
		private final String mPrevId;

		public Resume(long handledCount, String previd) {
			mHandled = handledCount;
			mPrevId = previd;
		}

		@Override
		public String toXML() {
			return "<resume xmlns=\"" + NAMESPACE + "\" h=\"" + mHandled + "\" previd=\"" + mPrevId + "\"/>";
		}
	}

	public static class Resumed extends SMElement {
		private final long mHandled;
		private final String mPrevId;

		public Resumed(long handledCount, String previd) {
			mHandled = handledCount;
			mPrevId = previd;
		}

		public long getHandledCount() {
			return mHandled;
		}

		public String getPrevId() {
			return mPrevId;
		}

		@Override
		public String toXML() {
			return "<resumed xmlns=\"" + NAMESPACE + "\" h=\"" + mHandled + "\" previd=\"" + mPrevId + "\"/>";
		}
	}

	public static class AckRequest extends SMElement {
		public static final AckRequest INSTANCE = new AckRequest();

		private AckRequest() {
		}

		@Override
		public String toXML() {
			return "<r xmlns=\"" + NAMESPACE + "\"/>";
		}
	}

	public static class AckAnswer extends SMElement {
		private final long mHandled;

		public AckAnswer(long handledCount) {
			mHandled = handledCount;
		}

		public long getHandledCount() {
			return mHandled;
		}

		@Override
		public String toXML() {
			return "<a xmlns=\"" + NAMESPACE + "\" h=\"" + mHandled + "\"/>";
		}
	}
}
