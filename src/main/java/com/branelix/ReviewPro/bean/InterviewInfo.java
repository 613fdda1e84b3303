/*
 * Holds four String fields of one interview entry; it is Serializable because ApplicantData holds
 * a list of these.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;

public class InterviewInfo implements Serializable {
    public String content;
    public String cancelTime;
    public String title;
    public String time;
}
