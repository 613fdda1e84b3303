/*
 * Result envelope whose non-static BaseData holds a cId String and an int points.
 */
package com.branelix.ReviewPro.bean;

public class CustomReportBases {

    public int Code;
    public String Error;
    public BaseData Data;

    public class BaseData {

        public String cId;
        public int points;

    }
}
