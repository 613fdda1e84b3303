/*
 * Result envelope whose non-static Data pairs an applicationId with an int state.
 */
package com.branelix.ReviewPro.bean;

public class InterviewState {

    public int Code;
    public String Error;
    public Data Data;
    public class Data {

        public String applicationId;
        public int state;
    }
}
