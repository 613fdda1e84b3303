/*
 * Has the same five fields as ApplicantDetail.FileInfo, but is not Serializable.
 */
package com.branelix.ReviewPro.bean;

public class Attachment {

    public String id;
    public String fileName;
    public String qiniuFileName;
    public String url;
    public String fileType;
}
