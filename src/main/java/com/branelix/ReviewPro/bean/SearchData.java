/*
 * Holds one search hit: applicant name, application id, picture id and applicant email, all as
 * strings.
 */
package com.branelix.ReviewPro.bean;

public class SearchData 
{
    public  String     applicantName      ;
    public  String     applicationId      ;
    public  String     pictureId          ;
    public  String    applicantEmail;
}
