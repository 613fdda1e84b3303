/*
 * Holds a status code, an error text and a data object with an average rate, a rate count and a
 * list of ApplicantDetail.AvgRateInfo tags.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class ScoreResult
{
    public int Code;
    public String Error;

    public Data Data;

    public class Data
    {
        public String avgRate;
        public String rateCount;
        public List<ApplicantDetail.AvgRateInfo> tags;
    }
}
