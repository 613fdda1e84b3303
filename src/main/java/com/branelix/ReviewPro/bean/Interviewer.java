/*
 * Serializable because ApplicantDetail.InterviewDetails holds a list of these.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;

public class Interviewer implements Serializable {

    public String interviewerName;
    public String interviewerId;
    public String email;
}
