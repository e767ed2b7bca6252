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
	
	/**
	 * host may carry its port ("host:port"); a port above 0 given apart wins.
	 */
	public IMLoginInfo(String user,String pwd,String server,String host,int port){
		mUser = user;
		mPwd = pwd;
		mServer = server;
		int colon = host == null ? -1 : host.lastIndexOf(':');
		if(colon > 0 && host.indexOf(':') == colon){
			if(port <= 0){
				try{
					port = Integer.parseInt(host.substring(colon + 1));
				}catch(NumberFormatException e){
				}
			}
			host = host.substring(0, colon);
		}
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
