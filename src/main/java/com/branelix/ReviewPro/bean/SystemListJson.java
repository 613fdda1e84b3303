/*
 * Holds a status code, an error text and a data object carrying a list of system messages and a
 * start date string.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class SystemListJson
{
    public int Code;
    public String Error;
    public Data Data;

    public static class Data
    {
        public List<SystemMessageBeen> messageArr;
        public String       startDate;
    }
}
