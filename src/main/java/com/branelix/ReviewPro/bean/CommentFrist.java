/*
 * Result envelope for an applicant's comment data: counts, schedule state, description, comments,
 * readers and notify entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class CommentFrist {
    public int Code;
    public String Error;
    public DataBases Data;
    public static class DataBases {

        public String _id;
        public String interviewCount;
        public String scheduleState;
        public String description;
        public List<comment> comment;
        public List<Reader> reader;
        public List<NotifyInfo> notifyInfo;
    }

    /**
     * These nested NotifyInfo and Reader classes shadow the package's top-level classes of the
     * same names inside CommentFrist, so DataBases uses these non-Serializable versions.
     */
    public static class NotifyInfo {
        public String userId;
        public String userName;
        public String notifyTime;
    }

    public static class Reader {
        public String userId;
        public String readTime;
    }
}
