/*
 * Holds the int event codes that the live module's parts exchange, numbered 5001 to 5034, one
 * apart with no gaps or repeats, so each code names exactly one action.
 */
package com.garbenor.waiqing.vediolive;

/**
 * Event codes of the video-live module, kept in a range of their own (5000 up) apart from the
 * framework's and the app's codes.
 */
public class VedioEvent {

	/**
	 * As compile-time constants, these values are copied into each class that reads them, so
	 * renumbering one needs every user recompiled; a new code should take the next free number,
	 * 5035.
	 */
	public static final int ACTION_HttpLogin                = 5001;
	public static final int ACTION_STATE_LOGIN              = 5002;
	public static final int ACTION_STATE_INIT               = 5003;
	public static final int ACTION_STATE_INIT_2             = 5004;
	public static final int ACTION_STATE_INIT_3             = 5005;
	public static final int ACTION_STATE_OPEN               = 5006;
	/**
	 * Codes 5007 to 5010 report the AV context starting and stopping and the room being entered
	 * and left.
	 */
	public static final int ACTION_AVCONTEXTSTARTEDRESULT   = 5007;
	public static final int ACTION_AVCONTEXTSTOPED          = 5008;
	public static final int ACTION_ENTERROOMCOMPLETE        = 5009;
	public static final int ACTION_QUITEROOMCOMPLETE        = 5010;
	public static final int ACTION_VEDIOBACK_SURFACECREATED = 5011;
	public static final int ACTION_CAMERAOPENED             = 5012;
	public static final int ACTION_CAMERA_OPEN_IN_LIVE      = 5013;
	public static final int ACTION_CAMERA_CLOSE_IN_LIVE     = 5014;
	/**
	 * The member-change codes are named TYPE_ rather than ACTION_, yet sit in the same sequence
	 * and must stay distinct from it.
	 */
	public static final int TYPE_MEMBER_CHANGE_IN           = 5015;
	public static final int TYPE_MEMBER_CHANGE_OUT          = 5016;
	public static final int ACTION_READYQUITVEDIOBACK       = 5017;
	public static final int ACTION_HOST_LEAVE               = 5018;
	public static final int ACTION_HOST_START               = 5019;
	/**
	 * Codes 5020 to 5025 are the AVIM commands: enter, leave, praise, host leave, host back and
	 * mic change.
	 */
	public static final int ACTION_AVIMCMD_ENTERLIVE        = 5020;
	public static final int ACTION_AVIMCMD_LEAVELIVE        = 5021;
	public static final int ACTION_AVIMCMD_PRAISE           = 5022;
	public static final int ACTION_AVIMCMD_HOSTLEAVE        = 5023;
	public static final int ACTION_AVIMCMD_HOSTBACK         = 5024;
	public static final int ACTION_AVIMCMD_MICCHANGE        = 5025;
	public static final int ACTION_RECEIVETEXT              = 5026;
	/**
	 * Recording has separate pairs, 5027/5028 and 5030/5031, so a listener must test the exact
	 * code it handles.
	 */
	public static final int ACTION_STARTRECORD              = 5027;
	public static final int ACTION_STOPRECORD               = 5028;
	public static final int ACTION_VIDEOBACKSUCCESS         = 5029;
	public static final int ACTION_RECORDINGSTART           = 5030;
	public static final int ACTION_RECORDINGSTOP            = 5031;
	public static final int ACTION_MEDIAMUXERSTARTED        = 5032;
	public static final int ACTION_TAKEPHOTO                = 5033;
	public static final int ACTION_SAVETOSTORE              = 5034;
}
