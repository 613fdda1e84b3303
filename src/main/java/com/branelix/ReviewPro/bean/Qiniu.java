/*
 * Result envelope whose Data carries an uptoken string and a key string.
 */
package com.branelix.ReviewPro.bean;

public class Qiniu {

    public int Code;
    public String Error;
    public BaseDatas Data;

    public static class BaseDatas {

        public String uptoken;
        public String key;
    }
}
