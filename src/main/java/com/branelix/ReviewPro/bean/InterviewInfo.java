package com.branelix.ReviewPro.bean;

/**
 * The shared interview notice type used by CancelInterviewer and ApplicantDetail.
 */
public class InterviewInfo{
    public String content;
    public String cancelTime;
    public String title;
    public String time;
}
