/*
 * Drives entry into and exit from a live room in two layers, an IM group chat room and an AV room,
 * and reports each outcome as events on AndroidEventManager. startEnterRoom picks the path by
 * role: the host (idStatus 1) creates the group, and others apply to join it. Either way, a joined
 * group then leads into the AV room with parameters set by role. isInChatRoom and isInAVRoom
 * record which layers are held, and the quit path reads them to leave the AV room first and the
 * group afterwards. uids holds the current member list, seeded from the group members after entry
 * and updated by endpoint events.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.view.View;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;

import java.util.ArrayList;
import java.util.List;

public class EnterLiveHelper {
    private static final int TYPE_MEMBER_CHANGE_IN = 0x01;
    private static final int TYPE_MEMBER_CHANGE_OUT = 0x02;
    private static final int TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = 0x03;
    private static final int TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = 0x04;
    private static final int TYPE_MEMBER_CHANGE_HAS_AUDIO = 0x05;
    private static final int TYPE_MEMBER_CHANGE_NO_AUDIO = 0x06;
    private static final int TYPE_MEMBER_CHANGE_HAS_SCREEN_VIDEO = 0x07;
    private static final int TYPE_MEMBER_CHANGE_NO_SCREEN_VIDEO = 0x08;

    /**
     * Both flags are set only from SDK callbacks; quiteAVRoom reads them to decide which layer to
     * leave next.
     */
    private boolean isInChatRoom = false;
    private boolean isInAVRoom = false;
    private int roomId = 0;

    // 1 = host, who creates the room
    private int idStatus = 1;
    /**
     * Member identifiers kept free of duplicates; the same list object is returned by getUids and
     * sent in member-change events, so holders see later edits.
     */
    private List<String> uids = new ArrayList<String>();

    public EnterLiveHelper(int roomNum, int idStatus) {
        this.roomId = roomNum;
        this.idStatus = idStatus;
    }

    /**
     * Only updates the fields and has no effect on a room already entered, so it must run before
     * startEnterRoom.
     */
    public void setRoomidRole(int roomid, int idStatus) {
        roomId = roomid;
        this.idStatus = idStatus;
    }

    public List<String> getUids() {
        return uids;
    }

    /**
     * Returns nothing; the result, success or failure, arrives later as an
     * ACTION_ENTERROOMCOMPLETE event.
     */
    public void startEnterRoom() {
        if (isCreateRoom()) {
            createLive();
        } else {
            joinLive(roomNumber());
        }
    }

    protected boolean isCreateRoom() {
        return idStatus == 1;
    }

    protected int roomNumber() {
        return roomId;
    }

    protected int IdStatus() {
        return idStatus;
    }

    /**
     * Skipped while no AVContext exists, so the layer stays uninitialised until the AV SDK context
     * has started.
     */
    public void initAvUILayer(View remoteLayer) {
        if (QavsdkControl.getInstance().getAVContext() != null) {
            QavsdkControl.getInstance().initAvUILayer(VedioLiveApplication.getApplication(), remoteLayer);
        }
    }

    private void createLive() {
        createIMChatRoom();
    }

    private void createIMChatRoom() {

        // The group type is "AVChatRoom" with no initial members, and the group id is the room
        // number as a string, so joiners reach it by the same number.
        TIMGroupManager.getInstance().createGroup("AVChatRoom", new ArrayList<String>(),
                "xb vedio room", String.valueOf(roomNumber()), new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        // Error code 10025 is handled like success, so the host still goes on to
                        // the AV room; any other error ends entry with a false result that carries
                        // the role.
                        if (code == 10025) {
                            isInChatRoom = true;
                            createAVRoom(roomNumber());
                        } else {
                            VedioLiveDebugLog.write("createIMChatRoom false");
                            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_ENTERROOMCOMPLETE, new Object[]{IdStatus(),false});
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        VedioLiveDebugLog.write("createIMChatRoom Success");
                        isInChatRoom = true;
                        createAVRoom(roomNumber());
                    }
                });
    }

    private void createAVRoom(int avRoomNum) {
        EnterAVRoom(avRoomNum);
    }

    private void joinLive(int roomNum) {
        joinIMChatRoom(roomNum);
    }

    private void joinIMChatRoom(int roomNum) {

        // The group id is the decimal room number, e.g. room 1234 applies to group "1234", the id
        // the host created.
        TIMGroupManager.getInstance().applyJoinGroup(roomNum + "", "申请加入" + roomNum, new TIMCallBack() {
            public void onError(int code, String desc) {
                // Error 10013 is handled like success and still proceeds to the AV room; other
                // errors end entry with a false result.
                if (code == 10013) {
                    joinAVRoom(roomNumber());
                    isInChatRoom = true;
                } else {
                    AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_ENTERROOMCOMPLETE, new Object[]{IdStatus(), false});
                }
            }

            public void onSuccess() {
                isInChatRoom = true;
                joinAVRoom(roomNumber());
            }
        });
    }

    private void joinAVRoom(int roomNum) {
        EnterAVRoom(roomNum);
    }

    /**
     * Shared by the host and member paths; only the role read through IdStatus() changes the
     * parameters.
     */
    private void EnterAVRoom(int roomNum) {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();

        byte[] authBuffer = null;
        AVRoomMulti.EnterParam.Builder enterRoomParam = new AVRoomMulti.EnterParam.Builder(roomNum);
        // The host gets the host control role, may auto-create the AV room and has the mic on;
        // other members join with autoCreateRoom false and the mic off, keeping only the speaker.
        if (IdStatus() == 1) {
            enterRoomParam.auth(-1L, authBuffer)
                    .avControlRole(Constants.HOST_ROLE)
                    .autoCreateRoom(true)
                    .isEnableMic(true)
                    .isEnableSpeaker(true);
        } else {
            enterRoomParam.auth(170, authBuffer)
                    .avControlRole("NormalMember")
                    .autoCreateRoom(false)
                    .isEnableMic(false)
                    .isEnableSpeaker(true);
        }

        enterRoomParam.audioCategory(0).videoRecvMode(1);

        enterRoomParam.isDegreeFixed(true);

        // Cleared before entering so a re-entry does not carry members over from an earlier room.
        uids.clear();

        // With no AVContext nothing is entered and no completion event is pushed from here.
        if (avContext != null) {
            avContext.enterRoom(new AVRoomMulti.EventListener() {

                public void onEnterRoomComplete(int result) {
                    // A result of 0 means entered; isInAVRoom must be set here because quiteAVRoom
                    // only calls exitRoom while it is true.
                    if (result == 0) {
                        VedioLiveDebugLog.write("EnterAVRoom success");

                        isInAVRoom = true;
                        AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_ENTERROOMCOMPLETE, new Object[]{true});
                        // Seeds uids from the group members of roomId; on error the list stays
                        // empty and no member event is sent.
                        TIMGroupManager.getInstance().getGroupMembers("" + roomId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                            @Override
                            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                                for (TIMGroupMemberInfo i : timGroupMemberInfos) {
                                    if (!uids.contains(i.getUser()))
                                        uids.add(i.getUser());
                                }
                                AndroidEventManager.getInstance().pushEvent(VedioEvent.TYPE_MEMBER_CHANGE_IN, new Object[]{uids});
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });
                    } else {
                        // isInAVRoom is still false here, so quiteAVRoom skips exitRoom and leaves
                        // the IM group instead when isInChatRoom is set.
                        VedioLiveDebugLog.write("EnterAVRoom false");
                        //失败则跳回到退出聊天室
                        quiteAVRoom();
                        AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_ENTERROOMCOMPLETE, new Object[]{false});
                    }
                }

                @Override
                public void onExitRoomComplete() {
                    VedioLiveDebugLog.write("onExitRoomComplete");
                    // Clearing the flag before calling quiteAVRoom makes that call take the
                    // chat-room branch, so the group is left instead of exitRoom being called
                    // again.
                    if (isInAVRoom) {
                        VedioLiveDebugLog.write("quiteAVRoom end");
                        isInAVRoom = false;
                        // 退出聊天室
                        quiteAVRoom();
                        AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_QUITEROOMCOMPLETE, new Object[]{IdStatus(), true});
                    }
                }

                @Override
                public void onRoomDisconnect(int errorCode) {
                    VedioLiveDebugLog.write("onRoomDisconnect");
                    // A disconnect is handled like a completed exit: the group is left and a
                    // successful quit is reported.
                    if (isInAVRoom) {
                        VedioLiveDebugLog.write("onRoomDisconnect 1");
                        isInAVRoom = false;
                        // 退出聊天室
                        quiteAVRoom();
                        AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_QUITEROOMCOMPLETE, new Object[]{IdStatus(), true});
                    }
                }

                @Override
                public void onEndpointsUpdateInfo(int eventid, String[] strings) {
                    // Copy of the ids used as the event payload for every event id, not only for
                    // closed cameras.
                    ArrayList<String> close_ids = new ArrayList<String>();
                    for (String id : strings) {
                        close_ids.add(id);
                    }
                    // Id 4 reports cameras turned off and 3 turned on, only as events; 2 removes
                    // the ids from uids and 1 adds new ones, each then sending the whole list.
                    // Other ids are ignored.
                    switch (eventid) {
                        case 4:
                            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_CAMERA_CLOSE_IN_LIVE, new Object[]{close_ids});
                            break;
                        case 3:
                            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_CAMERA_OPEN_IN_LIVE, new Object[]{close_ids});
                            break;
                        case 2:
                            for (String id : strings) {
                                uids.remove(id);
                            }
                            AndroidEventManager.getInstance().pushEvent(VedioEvent.TYPE_MEMBER_CHANGE_OUT, new Object[]{uids, close_ids});
                            break;
                        case 1:
                            for (String id : strings) {
                                if (!uids.contains(id))
                                    uids.add(id);
                            }
                            AndroidEventManager.getInstance().pushEvent(VedioEvent.TYPE_MEMBER_CHANGE_IN, new Object[]{uids});
                            break;
                    }
                }

                @Override
                public void onSemiAutoRecvCameraVideo(String[] strings) {
                    // The own identifier is marked as local video, every other id as remote video.
                    for (String id : strings) {
                        if (id.equals(Constants.Identifier)) {
                            QavsdkControl.getInstance().setSelfId(id);
                            QavsdkControl.getInstance().setLocalHasVideo(true, id);
                        } else {
                            QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
                        }
                    }
                }

                @Override
                public void onCameraSettingNotify(int i, int i1, int i2) {
                }

                @Override
                public void onRoomEvent(int i, int i1, Object o) {
                }

                @Override
                public void onPrivilegeDiffNotify(int i) {

                }

            }, enterRoomParam.build());
        }
    }

    /**
     * Starts teardown; completion arrives as ACTION_QUITEROOMCOMPLETE from the exit callback, or
     * at once with false if exitRoom returns nonzero.
     */
    public void quiteLive() {
        quiteAVRoom();
    }

    /**
     * Two-stage teardown. While in the AV room this only asks the SDK to exit, and the IM group is
     * left later from onExitRoomComplete. A nonzero exitRoom result reports a failed quit at once
     * and leaves isInAVRoom true.
     */
    private void quiteAVRoom() {
        if (isInAVRoom) {
            AVContext avContext = QavsdkControl.getInstance().getAVContext();
            if (avContext != null) {
                VedioLiveDebugLog.write("quiteAVRoom start");
                int iRet = avContext.exitRoom();
                if (iRet != 0) {
                    AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_QUITEROOMCOMPLETE, new Object[]{IdStatus(), false});
                }
            }
        } else if (isInChatRoom) {
            quiteIMChatRoom();
        }
    }

    public boolean isInAVRoom() {
        return isInAVRoom;
    }

    public boolean isInChatRoom() {
        return isInChatRoom;
    }

    /***
     * 退出聊天室
     */
    private void quiteIMChatRoom() {
        // The host deletes the group and its local conversation, while others only quit it.
        // isInChatRoom is cleared only in a success callback, so after an error the helper still
        // reports being in the chat room. No quit event is pushed from this method.
        if (isInChatRoom) {
            if (IdStatus() == 1) {
                TIMGroupManager.getInstance().deleteGroup(roomNumber() + "", new TIMCallBack() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess() {
                        isInChatRoom = false;
                    }
                });

                TIMManager.getInstance().deleteConversation(TIMConversationType.Group, roomNumber() + "");
            } else {
                TIMGroupManager.getInstance().quitGroup(roomNumber() + "", new TIMCallBack() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess() {
                        isInChatRoom = false;
                    }
                });
            }
        }
    }

    /**
     * Empty; nothing is released here.
     */
    public void onDestory() {

    }

}
