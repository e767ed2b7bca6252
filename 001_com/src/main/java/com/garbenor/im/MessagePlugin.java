package com.garbenor.im;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers a message type of its own (approvals, tasks, reports ...): creating one registers its
 * config under the config's message type. The config names the body type the type has on the
 * wire and gives what the type needs in the chat screen, the recent chats and the XML.
 */
public class MessagePlugin {
	
	private static final Map<Integer, PluginConfig> sConfigs = new LinkedHashMap<Integer, PluginConfig>();
	
	private final PluginConfig mConfig;
	
	public MessagePlugin(PluginConfig config){
		mConfig = config;
		synchronized (sConfigs) {
			sConfigs.put(config.getMessageType(), config);
		}
	}
	
	public PluginConfig getPluginConfig(){
		return mConfig;
	}
	
	public static PluginConfig getPluginConfig(int messageType){
		synchronized (sConfigs) {
			return sConfigs.get(messageType);
		}
	}
	
	/**
	 * The config whose body type is bodyType, or null. The type set by setBodyType counts, as
	 * configs may override getBodyType with null once they have set it.
	 */
	public static PluginConfig getPluginConfig(String bodyType){
		if(bodyType == null){
			return null;
		}
		for(PluginConfig c : getPluginConfigs()){
			if(bodyType.equals(c.mBodyType)){
				return c;
			}
		}
		return null;
	}
	
	public static Collection<PluginConfig> getPluginConfigs(){
		synchronized (sConfigs) {
			return new ArrayList<PluginConfig>(sConfigs.values());
		}
	}
	
	public static abstract class PluginConfig{
		
		protected int mMessageType;
		
		private String mBodyType;
		
		private MessageTypeProcessor mProcessor;
		
		private boolean mProcessorCreated;
		
		public PluginConfig(int messageType){
			mMessageType = messageType;
		}
		
		public int getMessageType(){
			return mMessageType;
		}
		
		public PluginConfig setBodyType(String bodyType){
			mBodyType = bodyType;
			return this;
		}
		
		/**
		 * The value of the body's "type" attribute for this message type.
		 */
		public String getBodyType(){
			return mBodyType;
		}
		
		public synchronized MessageTypeProcessor getMessageTypeProcessor(){
			if(!mProcessorCreated){
				mProcessorCreated = true;
				mProcessor = createMessageTypeProcessor();
			}
			return mProcessor;
		}
		
		public MessageTypeProcessor createMessageTypeProcessor(){
			return null;
		}
		
		/**
		 * A plugin of each chat screen, or null.
		 */
		public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity){
			return null;
		}
		
		/**
		 * The recent chats' text for messages of this type, or null.
		 */
		public ContentProvider createRecentChatContentProvider(){
			return null;
		}
	}
}
