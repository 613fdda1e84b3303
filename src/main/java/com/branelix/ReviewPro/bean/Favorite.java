/*
 * Result envelope whose Data is a boxed Boolean, so it may hold null.
 */
package com.branelix.ReviewPro.bean;

public class Favorite {

    public int Code;
    public String Error;
    public Boolean Data;
}
