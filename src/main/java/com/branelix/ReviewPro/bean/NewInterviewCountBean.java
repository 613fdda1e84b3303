/*
 * Result envelope whose Data is a String, not a numeric type.
 */
package com.branelix.ReviewPro.bean;

public class NewInterviewCountBean {

    public int Code;
    public String Error;
    public String Data;

}
