/*
 * Result envelope whose Data returns an applicationId with its updated
 * ApplicantDetail.InterviewDetails and a list of interviewInfo entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

//修改面试时间
public class InterviewResultDatabases {

    public int Code;
    public String Error;
    public DataBaseInterView Data;

    public static class DataBaseInterView {

        public String applicationId;
        public ApplicantDetail.InterviewDetails interviewDetails;
        public List<interviewInfo> InterviewInfo;
    }

    /**
     * Lowercase nested class with the same four fields as the top-level InterviewInfo; OfferNotify
     * uses it as well.
     */
    public static class interviewInfo {

        public String title;
        public String cancelTime;
        public String time;
        public String content;
    }
}
