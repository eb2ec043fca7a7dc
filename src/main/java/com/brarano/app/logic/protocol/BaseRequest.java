/*
 * Each request supplies the message id RequestManager posts it under and the reply class that Gson
 * parses into.
 */
package com.brarano.app.logic.protocol;

import java.io.Serializable;

/**
 * A request's fields are its JSON body.
 */
public abstract class BaseRequest implements Serializable {

    public abstract int getMsgId();

    public abstract Class<? extends BaseResponse> getResponseClass();
}
