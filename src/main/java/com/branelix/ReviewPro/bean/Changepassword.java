/*
 * Result envelope whose Data is a primitive boolean, so it cannot be null and starts false.
 */
package com.branelix.ReviewPro.bean;

public class Changepassword {

    public int Code;
    public boolean Data;
    public String Error;


}
