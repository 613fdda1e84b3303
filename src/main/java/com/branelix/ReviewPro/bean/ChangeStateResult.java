/*
 * Result envelope whose Data gives an applicationId's new state, stateName and scheduleState plus
 * an interview info list.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

//修改状态返回结果
public class ChangeStateResult {

    public int Code;
    public String Error;
    public DataBase Data;

    public static class DataBase {
        public String scheduleState;
        public String stateName;
        public String applicationId;
        public String state;
        public List<InterviewInfoBases> InterviewInfo;
    }

    /**
     * Has the same four String fields as the top-level InterviewInfo, but is a separate class and
     * not Serializable.
     */
    public static class InterviewInfoBases {

        public String title;
        public String content;
        public String cancelTime;
        public String time;
    }
}
