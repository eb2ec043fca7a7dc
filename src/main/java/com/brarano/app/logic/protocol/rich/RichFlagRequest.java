/*
 * Posted under message id 189; its only body field is the uid array.
 */
package com.brarano.app.logic.protocol.rich;

import com.brarano.app.logic.protocol.BaseRequest;
import com.brarano.app.logic.protocol.BaseResponse;

/**
 * Asks for the rich flags of uids.
 */
public class RichFlagRequest extends BaseRequest {

    /**
     * Sent as a JSON array; while unset it is null and Gson leaves it out of the body.
     */
    private String[] uids;

    @Override
    public int getMsgId() {
        return 189;
    }

    @Override
    public Class<? extends BaseResponse> getResponseClass() {
        return RichFlagResponse.class;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }
}
