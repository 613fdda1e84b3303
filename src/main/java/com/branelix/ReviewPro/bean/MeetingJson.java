/*
 * Result envelope whose Data is one MeetingBean.
 */
package com.branelix.ReviewPro.bean;

public class MeetingJson {

    public int Code;
    public MeetingBean Data;
    public String Error;
}
