/*
 * Pairs the soco-number request, posted under message id 165, with the reply type that
 * RequestManager parses its body into.
 */
package com.brarano.app.logic.protocol;

public class SocialRequests {

    /**
     * Asks for the soco number of uid.
     */
    public static class GetUidRequest extends BaseRequest {
        private String uid;

        @Override
        public int getMsgId() {
            return 165;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return SocoNumResponse.class;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    public static class SocoNumResponse extends BaseResponse {
        /**
         * Null when the reply's JSON has no socoNum key, since Gson leaves missing fields unset.
         */
        private String socoNum;

        public String getSocoNum() {
            return socoNum;
        }
    }
}
