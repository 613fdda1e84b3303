/*
 * Holds a status code, an error text and a list of entries, each an id, a name and a score kept as
 * text.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class ScoreJson {
    public int Code;
    public String Error;

    public List<ScoreDetail> Data;

    public class ScoreDetail
    {
        public String id;
        public String name;
        public String score;
    }
}
