/*
 * A shared, stateless Smack PacketFilter that accepts every packet; the private constructor keeps
 * getInstance's single instance the only one.
 */
package com.garbenor.im;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * A filter that lets every packet through.
 */
public class AllAcceptPacketFilter implements PacketFilter{
	
	private static AllAcceptPacketFilter instance = new AllAcceptPacketFilter();
	
	public static AllAcceptPacketFilter getInstance(){
		return instance;
	}
	
	private AllAcceptPacketFilter(){
	}

	@Override
	public boolean accept(Packet packet) {
		return true;
	}
}
