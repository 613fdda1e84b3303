/*
 * Result envelope whose Data gives a startDate and endDate and the InterviewArr list of interview
 * rows.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class InterviewListJson {

    public int Code;
    public String Error;
    public Data Data;
    public static class Data {

        public String startDate;
        public String endDate;
        public List<InterviewDetails> InterviewArr;
    }

    public static class InterviewDetails {

        public String applicantName;
        public String interviewPlace;
        public String positionName;
        public String title;
        public String applicationId;
        public String interviewTime;
        public String interviewType;
        /**
         * Primitive, so it stays false unless the value is set.
         */
        public boolean isNew;
    }
}
