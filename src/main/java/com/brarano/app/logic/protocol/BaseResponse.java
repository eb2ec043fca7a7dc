/*
 * Base of every reply; Gson fills result from the JSON field of that name.
 */
package com.brarano.app.logic.protocol;

import java.io.Serializable;

/**
 * result 0 means success.
 */
public class BaseResponse implements Serializable {

    private int result;

    public int getResult() {
        return result;
    }
}
