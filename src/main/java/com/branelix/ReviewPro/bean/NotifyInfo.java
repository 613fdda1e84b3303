package com.branelix.ReviewPro.bean;

/**
 * @detail: 被@的人
 */
public class NotifyInfo {

    /**
     * userId, notifyTime and userName are filled from keys with the same names.
     */
    public String userId;
    public String notifyTime;
    public String userName;
}
