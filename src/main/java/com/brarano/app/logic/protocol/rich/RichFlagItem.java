/*
 * One user's entry in a rich-flag reply, filled by Gson from the userId and richManFlag keys.
 */
package com.brarano.app.logic.protocol.rich;

import java.io.Serializable;

public class RichFlagItem implements Serializable {

    public String userId;

    private int richManFlag;

    public int getRichManFlag() {
        return richManFlag;
    }
}
