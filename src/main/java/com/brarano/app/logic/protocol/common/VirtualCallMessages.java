/*
 * Holds the rank request, posted under message id 193, and the reply whose data Gson parses into
 * UserRankData.
 */
package com.brarano.app.logic.protocol.common;

import com.brarano.app.logic.protocol.BaseRequest;
import com.brarano.app.logic.protocol.BaseResponse;
import com.brarano.app.logic.videogame.model.UserRankData;

public class VirtualCallMessages {

    /**
     * Asks for the current user's rank. virtualCall says whether VirtualCallManager hears the reply.
     */
    public static class VirtualCallRequest extends BaseRequest {
        /**
         * False until set; as a primitive it is always written into the body, false included.
         */
        private boolean virtualCall;

        @Override
        public int getMsgId() {
            return 193;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return VirtualCallResponse.class;
        }

        public boolean isVirtualCall() {
            return virtualCall;
        }

        public void setVirtualCall(boolean virtualCall) {
            this.virtualCall = virtualCall;
        }
    }

    public static class VirtualCallResponse extends BaseResponse {
        /**
         * Null when the reply has no data key.
         */
        private UserRankData data;

        public UserRankData getData() {
            return data;
        }
    }
}
