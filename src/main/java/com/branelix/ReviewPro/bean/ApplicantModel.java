/*
 * Holds a list of applicants as Code, Error and a Data list of ApplicantDetails, each with nested
 * video and comment records. Unlike ApplicantDetail.ApplicantData, notifyInfo and InterviewInfo
 * are plain Strings here, and none of these classes are Serializable.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

/**
 * 面试详情的实体类
 */

public class ApplicantModel {

    public int Code;
    public String Error;
    public List<ApplicantDetails> Data;


    public static class ApplicantDetails {

        public String State;
        public String _id;
        public boolean favorite;
        public String pictureId;
        public String resumeId;
        public String resumeName;
        public String applicantName;
        public String companyName;
        public String notifyInfo;
        public String notifyState;
        public String stateName;
        public String InterviewInfo;
        public String avgRate;
        public String scheduleState;
        public String formScore;
        public List<ApplicantVideo> applicantVideo;
        public List<Comment> comment;

        public static class ApplicantVideo {

            public String id;
            public String questionId;
            public String questionDescl;
            public String videoUrl;
        }

        /**
         * AddCommentResult.Data.comment also uses this as its element type, so changing these
         * fields changes both results.
         */
        public static class Comment {

            public String commentId;
            public String commentTime;
            public String commentType;
            public String messageType;
            public String commentUserId;
            public String commentUserName;
            public String type;
            public String replyUserId;
            public String replyUserName;
            public String replyId;
            public String content;
            public List<At> at;

            /**
             * Pairs a userId with a userName for each entry of the at list.
             */
            public static class At {

                public String userId;
                public String userName;
            }
        }
    }

}
