/*
 * Serializable because ApplicantDetail.ApplicantData holds a list of these.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;

/**
 * @detail: 被@的人
 */
public class NotifyInfo implements Serializable {

    public String userId;
    public String notifyTime;
    public String userName;
}
