/*
 * One message entry with comment metadata and the applicationId and applicantName it belongs to.
 * Here at is a list of plain Strings, not user records.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class MessageDetails {

    public String content;
    public String commentId;
    public String messageType;
    public String applicationId;
    public String commentTime;
    public String commentType;
    public String commentUserId;
    public String commentUserName;
    public String applicantName;
    public List<String> at;
}
