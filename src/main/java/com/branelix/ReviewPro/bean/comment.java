/*
 * Holds one comment with its id, type, time, author, text, reply target and message type, plus a
 * list of At entries, each a user id and name. Both classes implement Serializable, so a comment
 * can be serialized with its At entries as long as the list itself is serializable.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;
import java.util.List;

public class comment implements Serializable {
    public String commentId;
    public String commentType;
    public String commentTime;
    public String commentUserId;
    public String content;
    public String commentUserName;
    public List<At> at;
    public String replyId;
    public String replyUserName;
    public String messageType;
    public String replyUserId;

    public static class At implements Serializable {
        public String userId;
        public String userName;
    }
}
