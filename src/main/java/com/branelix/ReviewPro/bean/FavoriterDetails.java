/*
 * Minimal applicant row made of _id, applicantName and pictureId.
 */
package com.branelix.ReviewPro.bean;

public class FavoriterDetails {

    public String _id;
    public String applicantName;
    public String pictureId;

}
