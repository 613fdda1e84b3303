/*
 * Result envelope whose Data is a single String.
 */
package com.branelix.ReviewPro.bean;

public class Feedback {

    public int Code;
    public String Error;
    public String Data;


}
