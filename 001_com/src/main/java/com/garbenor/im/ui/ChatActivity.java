package com.garbenor.im.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation (extras id and name; the from type of the subclass: 1 a user, 2 a group chat, 3
 * an org group): its stored messages, the ones received and sent while it is open, and the input
 * bar (XChatEditView, id viewInput) with text, voice and the send plugins (the global ones, those
 * of the AddChatSendPlugin managers and of the message plugins). Message plugins add view
 * providers and openers for their types; a tap on a message opens it.
 */
public abstract class ChatActivity extends BaseActivity implements XChatEditView.OnEditListener,AdapterView.OnItemClickListener{
	
	public static interface AddMessageViewProviderPlugin extends ActivityBasePlugin{
		public void onAddMessageViewProvider(IMMessageAdapter adapter);
	}
	
	public static interface ChatActivityInitFinishPlugin extends ActivityBasePlugin{
		public void onChatActivityInitFinish(ChatActivity activity);
	}
	
	public static interface MessageOpener{
		public void onOpenMessage(XMessage xm,ChatActivity activity);
	}
	
	protected String mId;
	
	protected String mName;
	
	protected ListView mListView;
	
	protected XChatEditView mEditView;
	
	protected IMMessageAdapter mMessageAdapter;
	
	private final Map<Integer, MessageOpener> mMessageOpeners = new HashMap<Integer, MessageOpener>();
	
	private final List<SendPlugin> mSendPlugins = new ArrayList<SendPlugin>();
	
	private MediaPlayer mMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		if(TextUtils.isEmpty(mName) && getFromType() == XMessage.FROMTYPE_SINGLE){
			mName = VCardProvider.getInstance().getCacheName(mId);
		}
		if(mTextViewTitle != null && !TextUtils.isEmpty(mName)){
			mTextViewTitle.setText(mName);
		}
		
		mMessageAdapter = new IMMessageAdapter(this);
		addDefaultViewProviders(mMessageAdapter);
		for(MessagePlugin.PluginConfig config : MessagePlugin.getPluginConfigs()){
			ActivityBasePlugin plugin = config.createChatActivityPlugin(this);
			if(plugin != null){
				registerPlugin(plugin);
			}
		}
		for(AddMessageViewProviderPlugin p : getPlugins(AddMessageViewProviderPlugin.class)){
			p.onAddMessageViewProvider(mMessageAdapter);
		}
		mListView = (ListView)findViewById(R.id.lv);
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		
		mSendPlugins.addAll(IMGlobalSetting.publicSendPlugins);
		for(AddChatSendPlugin p : XApplication.getManagers(AddChatSendPlugin.class)){
			SendPlugin sp = p.onCreateChatSendPlugin(this);
			if(sp != null){
				mSendPlugins.add(sp);
			}
		}
		mEditView = (XChatEditView)findViewById(R.id.viewInput);
		mEditView.setOnEditListener(this);
		updateSendPlugins();
		
		addAndManageEventListener(IMSystem.IM_ReceiveMessage);
		addAndManageEventListener(IMSystem.IM_SendMessageStateChanged);
		addAndManageEventListener(EventCode.DB_DeleteMessage);
		addAndManageEventListener(EventCode.DB_SaveAllMessage);
		loadMessages();
		
		for(ChatActivityInitFinishPlugin p : getPlugins(ChatActivityInitFinishPlugin.class)){
			p.onChatActivityInitFinish(this);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_chat;
		ba.mAddBackButton = true;
		ba.mTitleText = getIntent().getStringExtra("name");
	}
	
	/**
	 * 1 a single chat, 2 a group chat, 3 an org group chat.
	 */
	protected abstract int getFromType();
	
	protected boolean isGroupChat(){
		return getFromType() != XMessage.FROMTYPE_SINGLE;
	}
	
	public String getChatId(){
		return mId;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RecentChatManager.getInstance().setActiveId(mId);
		RecentChatManager.getInstance().clearUnreadMessageCount(mId);
		mEditView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RecentChatManager.getInstance().setActiveId(null);
		mEditView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEditView.onDestroy();
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void loadMessages(){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final List<XMessage> xms = XDB.getInstance().readAllIdLike(XMessage.getTableName(mId), "%", true);
				Collections.sort(xms, new Comparator<XMessage>() {
					@Override
					public int compare(XMessage lhs, XMessage rhs) {
						return lhs.getSendTime() < rhs.getSendTime() ? -1 : (lhs.getSendTime() == rhs.getSendTime() ? 0 : 1);
					}
				});
				for(XMessage xm : xms){
					if(!xm.isReaded()){
						xm.setReaded(true);
						xm.updateDB();
					}
				}
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mMessageAdapter.addAll(0, xms);
						mListView.setSelection(mMessageAdapter.getCount() - 1);
					}
				});
			}
		});
	}
	
	private boolean isOfThisChat(XMessage xm){
		return xm.getFromType() == getFromType() && mId != null && mId.equals(xm.getOtherSideId());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == IMSystem.IM_ReceiveMessage || code == IMSystem.IM_SendMessageStateChanged){
			XMessage xm = (XMessage)event.getParamAtIndex(0);
			if(xm != null && isOfThisChat(xm)){
				if(code == IMSystem.IM_ReceiveMessage && !xm.isReaded()){
					xm.setReaded(true);
					xm.updateDB();
				}
				XMessage shown = mMessageAdapter.getItemById(xm.getId());
				if(shown == null){
					mMessageAdapter.addItem(xm);
					mListView.setSelection(mMessageAdapter.getCount() - 1);
				}else{
					shown.setSendState(xm.getSendState());
					shown.setUrl(xm.getUrl());
					mMessageAdapter.notifyDataSetChanged();
				}
			}
		}else if((code == EventCode.DB_DeleteMessage || code == EventCode.DB_SaveAllMessage)
				&& mId != null && mId.equals(event.getParamAtIndex(0))){
			// this conversation's history was cleared, or saved anew (fetched from the server)
			mMessageAdapter.replaceAll(new ArrayList<XMessage>());
			if(code == EventCode.DB_SaveAllMessage){
				loadMessages();
			}
		}
	}
	
	/**
	 * Sends the message to this conversation; bShow adds it to the list at once.
	 */
	public void requestSendMessage(XMessage xm,boolean bShow){
		xm.setFromType(getFromType());
		if(getFromType() == XMessage.FROMTYPE_SINGLE){
			xm.setOtherSideId(mId);
			xm.setOtherSideName(mName);
		}else{
			xm.setGroupId(mId);
			xm.setGroupName(mName);
		}
		xm.setUserName(VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
		IMSystem.requestSendMessage(xm);
		if(bShow && mMessageAdapter.getItemById(xm.getId()) == null){
			mMessageAdapter.addItem(xm);
			mListView.setSelection(mMessageAdapter.getCount() - 1);
		}
	}
	
	/**
	 * Draws the message again; null draws all.
	 */
	public void redrawMessage(XMessage xm){
		mMessageAdapter.notifyDataSetChanged();
	}
	
	public void registerMessageOpener(int messageType,MessageOpener opener){
		mMessageOpeners.put(messageType, opener);
	}
	
	/**
	 * A send plugin of this screen only (a chooser of the message plugins).
	 */
	public void registerChooseProvider(SendPlugin provider){
		mSendPlugins.add(provider);
		if(mEditView != null){
			updateSendPlugins();
		}
	}
	
	private void updateSendPlugins(){
		List<SendPlugin> plugins = new ArrayList<SendPlugin>(mSendPlugins);
		Collections.sort(plugins, new Comparator<SendPlugin>() {
			@Override
			public int compare(SendPlugin lhs, SendPlugin rhs) {
				return lhs.getSortKey() < rhs.getSortKey() ? -1 : (lhs.getSortKey() == rhs.getSortKey() ? 0 : 1);
			}
		});
		mEditView.setSendPlugins(plugins);
	}
	
	/**
	 * Listens to the event for as long as the screen lives; bShowProgress is not used here.
	 */
	public void addAndManageEventListener(String eventCode,boolean bShowProgress){
		addAndManageEventListener(eventCode);
	}

	@Override
	public void onSendText(String text) {
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		xm.setContent(text);
		requestSendMessage(xm, true);
	}

	@Override
	public void onSendVoice(String path) {
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VOICE);
		String target = IMKernel.getInstance().getFileFolder() + File.separator + xm.getId() + ".amr";
		xm.setFilePath(FileHelper.copyFile(target, path) ? target : path);
		int seconds = 0;
		MediaPlayer mp = new MediaPlayer();
		try{
			mp.setDataSource(xm.getFilePath());
			mp.prepare();
			seconds = Math.max(1, mp.getDuration() / 1000);
		}catch(Exception e){
			seconds = 1;
		}finally{
			mp.release();
		}
		xm.setVoiceSeconds(seconds);
		requestSendMessage(xm, true);
	}

	@Override
	public void onSendPlugin(SendPlugin plugin) {
		plugin.onSend(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		for(SendPlugin p : new ArrayList<SendPlugin>(mSendPlugins)){
			if(p.getRequestCode() == requestCode && p.useActivityResult()){
				p.handleActivityResult(this, data);
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof XMessage){
			openMessage((XMessage)item);
		}
	}
	
	/**
	 * The type's opener, else pictures are looked at, voice played, video and files viewed and
	 * locations shown.
	 */
	protected void openMessage(XMessage xm){
		MessageOpener opener = mMessageOpeners.get(xm.getType());
		if(opener != null){
			opener.onOpenMessage(xm, this);
			return;
		}
		String source = xm.isFileExists() ? xm.getFilePath() : xm.getUrl();
		int type = xm.getType();
		if(type == XMessage.TYPE_PHOTO && !TextUtils.isEmpty(source)){
			ArrayList<String> pics = new ArrayList<String>();
			pics.add(source);
			LookPhotosActivity.launch(this, source, pics);
		}else if(type == XMessage.TYPE_VOICE && !TextUtils.isEmpty(source)){
			playVoice(source);
		}else if((type == XMessage.TYPE_VIDEO || type == XMessage.TYPE_FILE) && !TextUtils.isEmpty(source)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(source.startsWith("http") ? Uri.parse(source) : Uri.fromFile(new File(source)), 
					type == XMessage.TYPE_VIDEO ? "video/*" : "*/*");
			try{
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(type == XMessage.TYPE_LOCATION && IMGlobalSetting.locationMessageActivityClass != null){
			Intent intent = new Intent(this, IMGlobalSetting.locationMessageActivityClass);
			intent.putExtra("id", xm.getUserId());
			intent.putExtra("name", xm.getUserName());
			intent.putExtra("lat", xm.getLatitude());
			intent.putExtra("lng", xm.getLongitude());
			intent.putExtra("address", xm.getContent());
			startActivity(intent);
		}
	}
	
	private void playVoice(String source){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try{
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Text (and any type without a provider of its own), picture, voice, video, location and
	 * prompt rows.
	 */
	protected void addDefaultViewProviders(IMMessageAdapter adapter){
		adapter.addIMMessageViewProvider(new TextViewProvider());
		adapter.addIMMessageViewProvider(new PhotoViewProvider());
		adapter.addIMMessageViewProvider(new PromptViewProvider());
	}
	
	private static class TextHolder extends CommonViewProvider.CommonViewHolder{
		TextView mTextView;
	}
	
	private static class TextViewProvider extends CommonViewProvider<TextHolder>{

		@Override
		public boolean acceptHandle(XMessage message) {
			return true;
		}

		@Override
		protected TextHolder onCreateViewHolder() {
			return new TextHolder();
		}
		
		@Override
		protected void onSetViewHolder(View convertView, TextHolder viewHolder, XMessage xm) {
			viewHolder.mTextView = new TextView(convertView.getContext());
			viewHolder.mContentView.addView(viewHolder.mTextView);
		}

		@Override
		protected void onUpdateView(TextHolder viewHolder, XMessage m) {
			String text = m.getContent() == null ? "" : m.getContent();
			Context context = viewHolder.mTextView.getContext();
			if(m.getType() == XMessage.TYPE_VOICE){
				text = context.getString(R.string.im_message_voice, m.getVoiceSeconds());
			}else if(m.getType() == XMessage.TYPE_VIDEO){
				text = context.getString(R.string.im_message_video);
			}else if(m.getType() == XMessage.TYPE_LOCATION){
				text = context.getString(R.string.im_message_location, text);
			}
			viewHolder.mTextView.setText(text);
		}
	}
	
	private static class PhotoHolder extends CommonViewProvider.CommonViewHolder{
		ImageView mImageView;
	}
	
	private static class PhotoViewProvider extends CommonViewProvider<PhotoHolder>{

		@Override
		public boolean acceptHandle(XMessage message) {
			return message.getType() == XMessage.TYPE_PHOTO;
		}

		@Override
		protected PhotoHolder onCreateViewHolder() {
			return new PhotoHolder();
		}
		
		@Override
		protected void onSetViewHolder(View convertView, PhotoHolder viewHolder, XMessage xm) {
			viewHolder.mImageView = new ImageView(convertView.getContext());
			int size = com.garbenor.utils.SystemUtils.dipToPixel(convertView.getContext(), 120);
			viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mContentView.addView(viewHolder.mImageView, new ViewGroup.LayoutParams(size, size));
		}

		@Override
		protected void onUpdateView(PhotoHolder viewHolder, XMessage m) {
			if(m.isFileExists()){
				XApplication.setBitmapFromFile(viewHolder.mImageView, m.getFilePath());
			}else{
				XApplication.setBitmap(viewHolder.mImageView, 
						TextUtils.isEmpty(m.getThumbUrl()) ? m.getUrl() : m.getThumbUrl(), 0);
			}
		}
	}
	
	/**
	 * A line of the IM itself (left the group ...) across the list.
	 */
	private static class PromptViewProvider implements IMMessageAdapter.IMMessageViewProvider{

		@Override
		public boolean acceptHandle(XMessage message) {
			return message.getType() == XMessage.TYPE_PROMPT;
		}

		@Override
		public View getView(IMMessageAdapter adapter, XMessage message, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xFF888888);
			tv.setText(message.getContent());
			return tv;
		}
	}
}
