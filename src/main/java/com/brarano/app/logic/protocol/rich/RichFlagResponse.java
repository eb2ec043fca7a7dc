/*
 * Reply to RichFlagRequest: data holds the RichFlagItem entries the server returns, or null when
 * the key is absent.
 */
package com.brarano.app.logic.protocol.rich;

import com.brarano.app.logic.protocol.BaseResponse;

import java.util.List;

public class RichFlagResponse extends BaseResponse {

    private List<RichFlagItem> data;

    public List<RichFlagItem> getData() {
        return data;
    }
}
