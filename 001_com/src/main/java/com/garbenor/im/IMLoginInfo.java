package com.garbenor.im;

/**
 * What the IM connection logs in with: the user and password, the XMPP domain (server), and the
 * host and port of the IM server.
 */
public class IMLoginInfo {
	
	private final String mUser;
	private final String mPwd;
	private final String mServer;
	private final String mHost;
	private final int mPort;
	
	public IMLoginInfo(String user,String pwd,String server,String host,int port){
		mUser = user;
		mPwd = pwd;
		mServer = server;
		mHost = host;
		mPort = port;
	}
	
	public String getUser(){
		return mUser;
	}
	
	public String getPwd(){
		return mPwd;
	}
	
	public String getServer(){
		return mServer;
	}
	
	public String getHost(){
		return mHost;
	}
	
	public int getPort(){
		return mPort;
	}
}
