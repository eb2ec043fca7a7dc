/*
 * Holds the profile request, posted under message id 81, and the reply whose data Gson parses into
 * a UserProfile. All three request fields go into the JSON body.
 */
package com.brarano.app.logic.protocol.common;

import com.brarano.app.logic.protocol.BaseRequest;
import com.brarano.app.logic.protocol.BaseResponse;
import com.brarano.app.logic.videogame.model.UserProfile;

public class UserInfoRequests {

    /**
     * Asks for the profile of uid. first and me travel with the request.
     */
    public static class UserInfoRequest extends BaseRequest {
        private String uid;
        private boolean first;
        /**
         * Has no getter, but Gson serializes fields directly, so it is sent all the same.
         */
        private boolean me;

        @Override
        public int getMsgId() {
            return 81;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return UserInfoResponse.class;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public void setMe(boolean me) {
            this.me = me;
        }
    }

    public static class UserInfoResponse extends BaseResponse {
        /**
         * Null when the reply has no data key.
         */
        private UserProfile data;

        public UserProfile getData() {
            return data;
        }
    }
}
