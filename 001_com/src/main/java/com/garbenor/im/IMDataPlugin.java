package com.garbenor.im;

import org.jivesoftware.smack.Connection;

/**
 * Wraps the character streams of the IM connection, e.g. to count its traffic. The IM service
 * hands each one to its connection before connecting.
 */
public abstract class IMDataPlugin implements Connection.StreamWrapper{
}
