package org.jivesoftware.smack.sm;

/**
 * Replacement (stubs/) for the forked Smack client: counter arithmetic of stream management.
 */
public class SMUtils {

	private static final long MASK_32_BIT = (1L << 32) - 1;

	/** The number of stanzas between two values of the unsigned 32-bit 'h' counter. */
	public static long calculateDelta(long reportedHandledCount, long lastKnownHandledCount) {
		return (reportedHandledCount - lastKnownHandledCount) & MASK_32_BIT;
	}
}
