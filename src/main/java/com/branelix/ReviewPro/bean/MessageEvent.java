/*
 * Immutable carrier of one String; message is final and set only by the constructor.
 */
package com.branelix.ReviewPro.bean;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
