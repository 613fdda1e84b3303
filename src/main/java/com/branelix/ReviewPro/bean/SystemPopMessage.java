/*
 * Holds a status code, an error text and a data object with one SystemMessageBeen, the new-message
 * count as text and a start date.
 */
package com.branelix.ReviewPro.bean;

/**
 * 系统bean
 */
public class SystemPopMessage {
    public int Code;
    public String Error;
    public Data Data;

    public static class Data {
        public SystemMessageBeen message;
        public String newMessageCount;
        public String startDate;
    }
}
