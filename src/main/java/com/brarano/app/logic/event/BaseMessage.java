/*
 * Two plain mutable values, a message id and an integer result, with no checks on either.
 */
package com.brarano.app.logic.event;

public class BaseMessage {

    private int messageId;

    private int result;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
