/*
 * General result envelope whose Data is a single String.
 */
package com.branelix.ReviewPro.bean;

public class DataWrapperString {

    public int Code;
    public String Error;
    public String Data;
}
