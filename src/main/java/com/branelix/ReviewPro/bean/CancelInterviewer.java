/*
 * Result envelope whose Data pairs an applicationId with its list of the top-level InterviewInfo
 * class.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class CancelInterviewer {

    public int Code;
    public String Error;
    public CancelInterviewerData Data;

    public static class CancelInterviewerData {

        public String applicationId;
        public List<InterviewInfo> InterviewInfo;
    }
}
