/*
 * Holds the activity-list request, posted under message id 173, and the reply whose data Gson
 * parses into ActivityItem objects.
 */
package com.brarano.app.logic.protocol.common;

import com.brarano.app.logic.protocol.BaseRequest;
import com.brarano.app.logic.protocol.BaseResponse;
import com.brarano.app.logic.videogame.model.ActivityItem;

import java.util.List;

public class ActivityListRequests {

    /**
     * Asks for the activities whose time lies in [startTime, endTime], epoch milliseconds.
     */
    public static class ActivityListRequest extends BaseRequest {
        /**
         * Both bounds are 0 until set. For a three-day window ending now, startTime is
         * DateUtils.getTimeBefore(3), which is about 259,200,000 ms before endTime.
         */
        private long startTime;
        private long endTime;

        @Override
        public int getMsgId() {
            return 173;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return ActivityListResponse.class;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    public static class ActivityListResponse extends BaseResponse {
        /**
         * Null when the reply has no data key; CollectionUtils.isEmpty treats null and empty
         * alike.
         */
        private List<ActivityItem> data;

        public List<ActivityItem> getData() {
            return data;
        }
    }
}
