/*
 * Result envelope whose Data nests a content, link and title triple in DataBases.
 */
package com.branelix.ReviewPro.bean;

public class AudioJson {

    public int Code;
    public String Error;
    public DataBases Data;

    public static class DataBases {

        public String content;
        public String link;
        public String title;
    }
}
