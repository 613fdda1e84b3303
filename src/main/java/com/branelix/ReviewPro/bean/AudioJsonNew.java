/*
 * Result envelope like AudioJson, except that Data is a single String.
 */
package com.branelix.ReviewPro.bean;

public class AudioJsonNew {

    public int Code;
    public String Error;
    public String Data;
}
