/*
 * Holds a status code, an error text and share content made of a link, a title and a body text.
 */
package com.branelix.ReviewPro.bean;

public class ShareDataBases
{
    public int Code;
    public String Error;
    public DataBases Data;
    public static class DataBases
    {
        public String link;
        public String content;
        public String title;
    }
}
