/*
 * Result envelope listing DataBases entries, each with place, time, fullTime, title, applicant,
 * position and application id, all as Strings.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class CalendarDataBases {

    public int Code;
    public String Error;
    public List<DataBases> Data;

    public static class DataBases {

        public String interviewPlace;
        public String interviewTime;
        public String fullTime;
        public String title;
        public String applicantName;
        public String positionName;
        public String applicationId;
    }
}
