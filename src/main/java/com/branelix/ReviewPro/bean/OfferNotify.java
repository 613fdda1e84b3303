/*
 * Result envelope whose Data gives an applicationId's state and stateName, with an InterviewInfo
 * list typed as InterviewResultDatabases.interviewInfo.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class OfferNotify {

    public int Code;
    public String Error;
    public DataBase Data;


    public static class DataBase {

        public String state;
        public String stateName;
        public String applicationId;
        public List<InterviewResultDatabases.interviewInfo> InterviewInfo;
    }
}
