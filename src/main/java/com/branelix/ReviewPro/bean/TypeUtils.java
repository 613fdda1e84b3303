/*
 * String codes for applicant stages: applicant "0", interview "1", offer "2" and reject "-1".
 */
package com.branelix.ReviewPro.bean;

public class TypeUtils {
    public static String APPLICANTS = "0";   //申请者
    public static String INTERVIEW = "1";    //面试
    public static String OFFER = "2";//   offer
    public static String REJECT = "-1";
}
