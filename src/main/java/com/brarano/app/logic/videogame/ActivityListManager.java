/*
 * Loads a list of activity items from the server and keeps the latest successful list in memory.
 * requestActivities sends one request through RequestManager with this object as handler. The
 * reply arrives in onAsynThread, is forwarded to the main thread, and handleResult stores the list
 * and posts an ActivityListEvent. A loading flag blocks a second request until a reply has
 * arrived.
 */
package com.brarano.app.logic.videogame;

import android.os.Message;

import com.brarano.app.handler.BaseAsyncHandler;
import com.brarano.app.logic.event.BaseMessage;
import com.brarano.app.logic.protocol.common.ActivityListRequests.ActivityListRequest;
import com.brarano.app.logic.protocol.common.ActivityListRequests.ActivityListResponse;
import com.brarano.app.logic.videogame.model.ActivityItem;
import com.brarano.app.net.RequestManager;
import com.brarano.app.utils.DateUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ActivityListManager extends BaseAsyncHandler {

    private static final int MSG_ACTIVITY_LIST_READY = 173;

    private boolean loading = false;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ActivityListManager instance;

    private List<ActivityItem> activities = null;

    private ActivityListManager() {

    }

    public static ActivityListManager getInstance() {
        if (instance == null) {
            synchronized (ActivityListManager.class) {
                if (instance == null) {
                    instance = new ActivityListManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onAsynThread(Message msg) {
        sendToMainThread(msg);
    }

    @Override
    public void onMainThread(Message msg) {
        int msgId = msg.what;
        int errorNumber = -1;
        Object request = null;
        Object resp = null;
        // Without a bundle the result is forced to 1; a bundle lacking "result" reads as 0.
        if (msg.getData() != null) {
            request = msg.getData().getSerializable("req");
            resp = msg.getData().getSerializable("resp");
            errorNumber = msg.getData().getInt("result");
        } else {
            errorNumber = 1;
        }
        handleResult(msgId, errorNumber, request, resp);
    }

    private void handleResult(int msgId, int errorNumber, Object request, Object resp) {
        ActivityListEvent event = new ActivityListEvent();
        switch (msgId) {
            case MSG_ACTIVITY_LIST_READY:
                // Cleared whatever the outcome, so a failed load can be retried; a failure or null
                // data keeps the previous list.
                loading = false;
                if (errorNumber == 0 && resp != null) {
                    ActivityListResponse response = (ActivityListResponse)resp;
                    if (response.getData() != null) {
                        activities = response.getData();
                    }
                }
                break;
        }

        event.setMessageId(msgId);
        event.setResult(errorNumber);

        // Posted for every message id, not only list replies.
        EventBus.getDefault().post(event);
    }

    public void requestActivities() {

        // Ignored while a request is outstanding; if no reply ever arrives, later calls stay
        // ignored.
        if (loading) { return; }
        ActivityListRequest request = new ActivityListRequest();
        request.setEndTime(DateUtils.getCurrentTime());
        request.setStartTime(DateUtils.getTimeBefore(3));
        RequestManager.getInstance().request(request, this);
        loading = true;
    }

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public static class ActivityListEvent extends BaseMessage {

    }

}
