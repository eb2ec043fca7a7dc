/*
 * Holds the profile-edit request, posted under message id 20, and its reply. The request carries
 * only the fields a caller sets, and the reply adds nothing to BaseResponse.
 */
package com.brarano.app.logic.protocol;

/**
 * Edits the current user's profile. Null fields are left as they are.
 */
public class UpdateProfileRequests {

    /**
     * Gson leaves null fields out of the JSON by default, so a setter that is never called sends
     * no key for that field.
     */
    public static class UpdateProfileRequest extends BaseRequest {
        private String nickName;
        private String avatar;
        private String signature;
        private String birthday;
        /**
         * A string here, while UserProfile keeps gender as an int.
         */
        private String gender;

        @Override
        public int getMsgId() {
            return 20;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return UpdateProfileResponse.class;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }
    }

    /**
     * Only result, 0 on success, tells whether the edit was applied.
     */
    public static class UpdateProfileResponse extends BaseResponse {
    }
}
