package com.branelix.ReviewPro.bean;

/**
 * interviewerName, interviewerId and email are filled from keys with the same names.
 */
public class Interviewer {

    public String interviewerName;
    public String interviewerId;
    public String email;
}
