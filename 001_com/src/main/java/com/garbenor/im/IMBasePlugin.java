package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;

/**
 * A part of the IM service that an IMServicePlugin manager creates: it is attached when the
 * service is created and sees the message events (group changes, kicks ...) the service receives.
 */
public abstract class IMBasePlugin {
	
	protected IMSystem mIMService;
	
	protected EventManager mEventManager = AndroidEventManager.getInstance();
	
	public void onAttachService(IMSystem service){
		mIMService = service;
	}
	
	public void onDetachService(){
	}
	
	/**
	 * A new connection was made; it connects after this.
	 */
	public void onCreateConnection(Connection connection){
	}
	
	/**
	 * A message that carries an event (kind, type ...) rather than a body.
	 */
	public void onHandleMessageEvent(Chat chat,Message message,MessageEvent me){
	}
}
