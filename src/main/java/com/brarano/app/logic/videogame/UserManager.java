/*
 * Keeps user profiles, rich flags and rank data, and issues the server requests that fill them.
 * Request methods build a protocol request and send it through RequestManager with this object as
 * handler. Replies arrive in onAsynThread and are forwarded to the main thread. There onMainThread
 * switches on the message id to update the profile cache, the current user, AppDataCenter and
 * other managers. Every message with a data bundle then posts a UserInfoEvent with its result
 * code. The profile cache is capped at 30 entries and avoids evicting the current user.
 */
package com.brarano.app.logic.videogame;

import android.os.Bundle;
import android.os.Message;

import com.brarano.app.core.MeowApp;
import com.brarano.app.handler.BaseAsyncHandler;
import com.brarano.app.logic.event.BaseMessage;
import com.brarano.app.logic.protocol.SocialRequests.GetUidRequest;
import com.brarano.app.logic.protocol.SocialRequests.SocoNumResponse;
import com.brarano.app.logic.protocol.UpdateProfileRequests.UpdateProfileRequest;
import com.brarano.app.logic.protocol.UpdateProfileRequests.UpdateProfileResponse;
import com.brarano.app.logic.protocol.common.UserInfoRequests.UserInfoRequest;
import com.brarano.app.logic.protocol.common.UserInfoRequests.UserInfoResponse;
import com.brarano.app.logic.protocol.common.VirtualCallMessages.VirtualCallRequest;
import com.brarano.app.logic.protocol.common.VirtualCallMessages.VirtualCallResponse;
import com.brarano.app.logic.protocol.rich.RichFlagItem;
import com.brarano.app.logic.protocol.rich.RichFlagRequest;
import com.brarano.app.logic.protocol.rich.RichFlagResponse;
import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.logic.videogame.model.UserRankData;
import com.brarano.app.net.RequestManager;
import com.brarano.app.utils.AppPreferences;
import com.brarano.app.utils.CollectionUtils;
import com.brarano.app.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserManager extends BaseAsyncHandler {

    private static final int MSG_USER_INFO_UPDATE = 20;

    private static final int MSG_USER_INFO_READY = 81;

    private static final int MSG_SOCO_NUMBER = 165;

    private static final int MSG_RICH_FLAG = 189;

    private static final int MSG_VIRTUAL_CALL = 193;

    /**
     * Package-visible so other classes in this package can send it; handling it only posts a
     * UserChangedEvent.
     */
    static final int MSG_USER_INFO_UPDATED = 20001;

    /**
     * Created lazily and keyed by uid. Writers remove the uid first and evict one other entry at
     * cacheLimit, so it never exceeds 30.
     */
    private HashMap<String, UserProfile> profileCache;
    
    private final int cacheLimit = 30;
    
    /**
     * Uid to rich flag, filled from MSG_RICH_FLAG replies; nothing here removes entries.
     */
    private HashMap<String, Integer> richFlags;

    /**
     * Last non-null rank data from a virtual call reply.
     */
    private UserRankData rankData;

    private static UserManager instance = new UserManager();

    private UserManager() {

    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Blank uids and misses both return null; no request is sent.
     */
    public UserProfile getCachedUser(String uid) {
        if (StringUtils.isBlank(uid)) {
            return null;
        }
        if (profileCache != null && profileCache.containsKey(uid)) {
            return profileCache.get(uid);
        }
        return null;
    }

    /**
     * Unknown uids and null values give 3.
     */
    public int getRichFlag(String uid) {

        if(richFlags!=null && richFlags.containsKey(uid)&&richFlags.get(uid)!=null){
            return richFlags.get(uid);
        }

        return 3;
    }

    public UserProfile getCurrentUser() {
        String uid = MeowApp.getInstance().getCurrentUid();
        return getCachedUser(uid);
    }

    /**
     * True when no current user is cached or its charge status is nonzero; only 0 means no
     * recharge is needed.
     */
    public boolean shouldRecharge() {
        UserProfile user = getCurrentUser();
        if (user == null) {
            return true;
        }

        return user.getChargeStatus() != 0;
    }

    public void requestProfile(String uid) {
        
        fetchProfile(uid, false);
    }
    
    /**
     * Blank uids are dropped silently. The request comes back in the reply bundle, where isFirst
     * decides whether a virtual call follows.
     */
    private void fetchProfile(String uid, boolean first) {
        if (StringUtils.isBlank(uid)) {
            return;
        }
        UserInfoRequest request = new UserInfoRequest();
        request.setUid(uid);
        request.setFirst(first);
        request.setMe(MeowApp.getInstance().isMe(uid));
        RequestManager.getInstance()
                .request(request, this);
    }
    
    public void requestCurrentProfile() {
        String uid = MeowApp.getInstance().getCurrentUid();
        fetchProfile(uid, false);
    }
    
    public void requestFirstProfile() {
        String uid = MeowApp.getInstance().getCurrentUid();
        fetchProfile(uid, true);
    }

    public void updateNickname(String nickName) {
        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        baseRequest.setNickName(nickName);
        RequestManager.getInstance()
                .request(baseRequest, this);
    }

    public void updateAvatar(String path) {
        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        baseRequest.setAvatar(path);
        RequestManager.getInstance()
                .request(baseRequest, this);
    }
    public void updateSignature(String signature) {
        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        // A null or empty signature is sent as "", which on success sets an empty signature on the
        // cached user.
        baseRequest.setSignature(StringUtils.isEmpty(signature) ? "" : signature);
        RequestManager.getInstance()
                .request(baseRequest, this);
    }

    /**
     * The success handler applies the gender only when it is "0" or "1".
     */
    public void updateBirthday(String birthday, String gender) {
        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        baseRequest.setBirthday(birthday);
        baseRequest.setGender(gender);
        RequestManager.getInstance()
                .request(baseRequest, this);
    }

    public void updateProfile(String nickName, String avatar, String gender, String birthday) {

        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        baseRequest.setBirthday(birthday);
        baseRequest.setAvatar(avatar);
        baseRequest.setGender(gender);
        baseRequest.setNickName(nickName);

        RequestManager.getInstance().request(baseRequest, this);

    }
    /**
     * Leaves gender unset, so the success handler keeps the current gender.
     */
    public void updateBasicInfo(String nickName, String avatar, String birthday) {

        UpdateProfileRequest baseRequest = new UpdateProfileRequest();
        baseRequest.setBirthday(birthday);
        baseRequest.setAvatar(avatar);
        baseRequest.setNickName(nickName);

        RequestManager.getInstance().request(baseRequest, this);

    }

    /**
     * Only a VIP local user sends the request; otherwise nothing is sent and getRichFlag keeps
     * returning 3 for uncached uids.
     */
    public void requestRichFlags(String[] uids){
        UserProfile user = AppDataCenter.getInstance().getLocalUser();
        boolean isVip=false;
        if (user!=null)
            isVip=user.isVip();

        if(isVip) {
            RichFlagRequest request = new RichFlagRequest();
            request.setUids(uids);
            RequestManager.getInstance().request(request, this);
        }
    }
    
    @Override
    public void onAsynThread(Message msg) {
        sendToMainThread(msg);
    }

    @Override
    public void onMainThread(Message msg) {
        // Messages without data are dropped with no event.
        if (msg == null || msg.getData() == null) {
            return;
        }
        
        UserInfoEvent event = new UserInfoEvent();

        Bundle bundle = msg.getData();
        // A missing "result" key reads as 0, i.e. success.
        int result = bundle.getInt("result");
        event.setMessageId(msg.what);
        switch (msg.what) {
            case MSG_USER_INFO_READY:
                UserInfoRequest infoReq = (UserInfoRequest)bundle.getSerializable("req");
                UserInfoResponse infoResponse = (UserInfoResponse)bundle.getSerializable("resp");
                // Missing request, response or profile data is forced to failure, so the cast
                // values are never dereferenced and the event carries 1.
                if (infoReq == null || infoResponse == null || infoResponse.getData() == null) {
                    result = 1;
                }
                if (result == 0) {
                    event.uid = infoReq.getUid();

                    if (profileCache == null) {
                        profileCache = new HashMap<String, UserProfile>();
                    }
                    
                    // Removing the uid first means refreshing an already cached user never evicts
                    // another entry.
                    profileCache.remove(infoReq.getUid());
                    
                    // At the limit, the first entry in HashMap iteration order that is not the
                    // current user is removed; the break right after the remove stops iteration
                    // over the changed map.
                    if (profileCache.size() == cacheLimit) {
                        Set<Map.Entry<String, UserProfile>> entries = profileCache.entrySet();
                        for (Map.Entry<String, UserProfile> entry : entries) {
                            if (entry.getKey().equals(MeowApp.getInstance().getCurrentUid())) {
                                continue;
                            } else {
                                profileCache.remove(entry.getKey());
                                break;
                            }
                        }                       
                    }

                    profileCache.put(infoReq.getUid(), infoResponse.getData());
                    // For the current user the fresh profile also goes to preferences and
                    // AppDataCenter, and refreshes follow.
                    if (infoReq.getUid().equals(MeowApp.getInstance().getCurrentUid())) {

                        UserProfile profile = infoResponse.getData();

                        AppPreferences.saveUser(profile);
                        // Preferences get the profile before the saved token and secret are copied
                        // onto it; the copy happens only when both are stored.
                        if (AppPreferences.getSavedToken() != null && AppPreferences.getSavedSecret() != null) {
                            profile.setToken(AppPreferences.getSavedToken());
                            profile.setSecret(AppPreferences.getSavedSecret());
                        }
                        AppDataCenter.getInstance().saveUser(profile);
                        ProfileRefresher.getInstance().refresh();
                        AppDataCenter.getInstance().refreshUserState();
                        // Only the first profile load chains a rank request, through
                        // requestVirtualCall.
                        if (infoReq.isFirst() && profile != null) {
                            requestVirtualCall();
                        }

                    }
                }
                break;
            case MSG_USER_INFO_UPDATE:
                UpdateProfileRequest updateReq = (UpdateProfileRequest)bundle.getSerializable("req");
                UpdateProfileResponse updateRsp = (UpdateProfileResponse)bundle.getSerializable("resp");
                
                // The sent fields are applied to the cached current user only after the server
                // accepts them; an empty avatar, nickname or birthday keeps the old value.
                if (result == 0) {
                    UserProfile profile = getCurrentUser();
                    if (profile != null) {

                        if (updateReq.getAvatar() != null && updateReq.getAvatar().length() > 0) {
                            profile.setAvatar(updateReq.getAvatar());
                        }
                        if ((updateReq.getNickName() != null) && (updateReq.getNickName().length() > 0)) {
                            profile.setNickName(updateReq.getNickName());
                        }

                        if (updateReq.getBirthday() != null && updateReq.getBirthday().length() > 0) {
                            profile.setBirthday(updateReq.getBirthday());
                        }

                        if (updateReq.getSignature() != null ) {
                            profile.setSignature(updateReq.getSignature());
                        }

                        if (updateReq.getGender() != null) {
                            // Only "0" or "1" is applied, so parseInt never sees other text.
                            if ("1".equals(updateReq.getGender()) || "0".equals(updateReq.getGender())) {
                                profile.setGender(Integer.parseInt(updateReq.getGender()));
                            }
                        }
                        AppDataCenter.getInstance().updateUser(profile);
                    }

                }
                break;
                
            // Needs a data bundle like any message, since onMainThread returns early without one;
            // a UserInfoEvent is also posted after the switch.
            case MSG_USER_INFO_UPDATED:
                UserChangedEvent changedEvent = new UserChangedEvent();
                EventBus.getDefault().post(changedEvent);
            break;
            
            case MSG_VIRTUAL_CALL: {
                VirtualCallResponse response = null;
                VirtualCallRequest request=null;
                if(result==0) {
                    Serializable resp = bundle.getSerializable("resp");
                    if (resp != null && resp instanceof VirtualCallResponse) {
                        response = (VirtualCallResponse) resp;
                        // The rank data, even null, goes to AppDataCenter; the local field and the
                        // current user's score and rank change only when it is non-null.
                        UserRankData rankData = response.getData();
                        AppDataCenter.getInstance().setRankData(rankData);
                        if (rankData != null) {
                            this.rankData = rankData;
                            UserProfile profile = getCurrentUser();
                            if (profile != null) {
                                profile.setScore(rankData.getScore());
                                profile.setRank(rankData.getRank());
                            }
                        }
                    }
                }
                request = (VirtualCallRequest)bundle.getSerializable("req");
                // VirtualCallManager is told only for requests built with notify true, and on
                // failure it gets null. requestVirtualCall passes false, so the first-load chain
                // never notifies it.
                if (request != null && request.isVirtualCall()) {
                    VirtualCallManager.getInstance().onRankData(response!=null ? response.getData() : null);
                }
            break;
        }
            case UserManager.MSG_RICH_FLAG:{
                RichFlagResponse response=null;
                if(result==0){
                    RichFlagResponse serializable=(RichFlagResponse)bundle.getSerializable("resp");
                    if(serializable!=null && serializable instanceof RichFlagResponse){
                        response=serializable;
                    }
                    // Merges into the map: uids in the reply overwrite their old flags, others
                    // stay.
                    if(response!=null&&!CollectionUtils.isEmpty(response.getData())){
                        if(richFlags==null){
                            richFlags=new HashMap<>();
                        }
                        for (RichFlagItem flagItem: response.getData()) {
                            richFlags.put(flagItem.userId,flagItem.getRichManFlag());
                        }
                    }
                }
                break;
            }
            case UserManager.MSG_SOCO_NUMBER:
                if (result == 0) {
                    UserProfile profile = null;
                    SocoNumResponse resp = (SocoNumResponse)bundle.getSerializable("resp");
                    GetUidRequest req = (GetUidRequest)bundle.getSerializable("req");
                    if (req != null) {
                        event.uid = req.getUid();
                        // loadUser checks the memory cache, then UserCacheStore.
                        profile = loadUser(event.uid);
                    }
                    
                    if (resp != null) {
                        event.socoNumber = resp.getSocoNum();
                        if (profile != null) {
                            profile.setSocoNumber(event.socoNumber);
                        }
                        // The number is also copied onto the local user when its own uid was
                        // requested.
                        UserProfile me = AppDataCenter.getInstance().getLocalUser();
                        if (me != null && MeowApp.getInstance().isMe(event.uid)) {
                            me.setSocoNumber(event.socoNumber);
                        }
                    }
                }
                break;
        }
        // Posted for every message with data, including ids this switch does not handle.
        event.setResult(result);
        EventBus.getDefault().post(event);
    }
    
    /**
     * Same insert and eviction rule as the profile reply, without the current-user side effects.
     */
    public void cacheUser(UserProfile user) {
        if (user == null) return;
        
        if (profileCache == null) {
            profileCache = new HashMap<String, UserProfile>();
        }
        
        profileCache.remove(user.getUid());
        
        if (profileCache.size() == cacheLimit) {
            Set<Map.Entry<String, UserProfile>> entries = profileCache.entrySet();
            for (Map.Entry<String, UserProfile> entry : entries) {
                if (entry.getKey().equals(MeowApp.getInstance().getCurrentUid())) {
                    continue;
                } else {
                    profileCache.remove(entry.getKey());
                    break;
                }
            }                       
        }
        
        profileCache.put(user.getUid(), user);
    }
    
    /**
     * Memory first, then UserCacheStore; this method does not add a disk hit to profileCache.
     */
    public UserProfile loadUser(String uid) {
        UserProfile user = getCachedUser(uid);
        if (user == null) {
            return UserCacheStore.getInstance().getUser(uid);
        } else {
            return user;
        }
    }
    
    public static class UserInfoEvent extends BaseMessage {
        public String uid;
        public String socoNumber;
    }
    
    public static class UserChangedEvent {
        
    }
    
    /**
     * Removes only the current uid's cached profile and clears AppDataCenter's local user; other
     * cached profiles stay.
     */
    public void clearCurrentUser() {
        if (profileCache != null) {
            profileCache.remove(MeowApp.getInstance().getCurrentUid());
        }
        
        AppDataCenter.getInstance().clearLocalUser();
    }

    public void requestVirtualCall(){
        sendVirtualCallRequest(false);
    }

    /**
     * notify marks the request so that its reply is forwarded to VirtualCallManager.
     */
    public void sendVirtualCallRequest(boolean notify) {
        VirtualCallRequest request = new VirtualCallRequest();
        request.setVirtualCall(notify);
        RequestManager.getInstance().request(request, this);
    }
}
