package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * One chat message, sent or received, as the app keeps and shows it. Its id is the message id on
 * the wire. Each conversation's messages are kept in their own table (getTableName).
 */
public class XMessage extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_TEXT		= 1;
	public static final int TYPE_VOICE		= 2;
	public static final int TYPE_PHOTO		= 3;
	public static final int TYPE_VIDEO		= 4;
	public static final int TYPE_FILE		= 5;
	public static final int TYPE_LOCATION	= 6;
	public static final int TYPE_PROMPT		= 10;
	
	public static final int FROMTYPE_SINGLE		= 1;
	public static final int FROMTYPE_GROUP		= 2;
	public static final int FROMTYPE_DISCUSSION	= 3;
	
	public static final int SENDSTATE_SENDING	= 1;
	public static final int SENDSTATE_SUCCESS	= 2;
	public static final int SENDSTATE_FAIL		= 3;
	
	private int mType;
	private String mContent;
	private String mUrl;
	private String mThumbUrl;
	private String mFilePath;
	private int mVoiceSeconds;
	private double mLatitude;
	private double mLongitude;
	/** Sender. */
	private String mUserId;
	private String mUserName;
	/** 1 single chat, 2 group chat, 3 org group (discussion). */
	private int mFromType = FROMTYPE_SINGLE;
	private String mGroupId;
	private String mGroupName;
	/** The other user of a single chat. */
	private String mOtherSideId;
	private String mOtherSideName;
	private long mSendTime;
	private boolean mFromSelf;
	private boolean mReaded;
	private int mSendState;
	private boolean mDownloading;
	private Serializable mExtObj;
	private String mExtString;
	/** Flags by number (getExtention, setExtension). */
	private long mExtensions;

	public XMessage(String id,int type) {
		super(id);
		mType = type;
		mSendTime = System.currentTimeMillis();
	}
	
	public static String buildMessageId(){
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * The conversation's id: the group's for a group chat, else the other user's.
	 */
	public String getOtherSideId(){
		if(mFromType != FROMTYPE_SINGLE){
			return mGroupId;
		}
		return mOtherSideId != null ? mOtherSideId : mUserId;
	}
	
	public void setOtherSideId(String id){
		mOtherSideId = id;
	}
	
	public String getOtherSideName(){
		if(mFromType != FROMTYPE_SINGLE){
			return mGroupName;
		}
		return mOtherSideName != null ? mOtherSideName : mUserName;
	}
	
	public void setOtherSideName(String name){
		mOtherSideName = name;
	}
	
	public boolean isGroup(){
		return mFromType != FROMTYPE_SINGLE;
	}
	
	public static String getTableName(String otherSideId){
		return "msg_" + otherSideId;
	}
	
	/**
	 * Saves the message in its conversation's table.
	 */
	public void updateDB(){
		XDB.getInstance().updateOrInsert(getTableName(getOtherSideId()), this, true);
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	/**
	 * The local file of a voice, picture or video; unless set, a file named by the message id in
	 * the IM file folder.
	 */
	public String getFilePath() {
		if(TextUtils.isEmpty(mFilePath)){
			return IMKernel.getInstance().getFileFolder() + File.separator + getId();
		}
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}
	
	public boolean isFileExists(){
		return new File(getFilePath()).exists();
	}

	public int getVoiceSeconds() {
		return mVoiceSeconds;
	}

	public void setVoiceSeconds(int seconds) {
		mVoiceSeconds = seconds;
	}

	public void setLocation(double lat,double lng){
		mLatitude = lat;
		mLongitude = lng;
	}
	
	/**
	 * Latitude and longitude, as text.
	 */
	public String[] getLocation(){
		return new String[]{String.valueOf(mLatitude),String.valueOf(mLongitude)};
	}
	
	public double getLatitude(){
		return mLatitude;
	}
	
	public double getLongitude(){
		return mLongitude;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public boolean isReaded() {
		return mReaded;
	}

	public void setReaded(boolean readed) {
		mReaded = readed;
	}

	public int getSendState() {
		return mSendState;
	}

	public void setSendState(int sendState) {
		mSendState = sendState;
	}
	
	public boolean isDownloading(){
		return mDownloading;
	}
	
	public void setDownloading(boolean downloading){
		mDownloading = downloading;
	}

	public Object getExtObj() {
		return mExtObj;
	}

	/**
	 * The object is kept with the message, so it must be Serializable to be saved.
	 */
	public void setExtObj(Object extObj) {
		mExtObj = (Serializable) extObj;
	}

	public String getExtString() {
		return mExtString;
	}

	public void setExtString(String extString) {
		mExtString = extString;
	}
	
	public boolean getExtention(int key){
		return (mExtensions & (1L << key)) != 0;
	}
	
	public void setExtension(int key,boolean value){
		if(value){
			mExtensions |= (1L << key);
		}else{
			mExtensions &= ~(1L << key);
		}
	}
}
