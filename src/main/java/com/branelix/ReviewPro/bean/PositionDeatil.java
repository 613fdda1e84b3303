/*
 * One position with its process-state labels, per-state counts, participants and menu items. Every
 * nested class is Serializable because Java serialization of a PositionDeatil walks through them
 * all.
 */
package com.branelix.ReviewPro.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 一个岗位详情
 */
public class PositionDeatil implements Serializable {

    public String _id;
    public String position;
    public ProcessState processState;
    public String deliveryTime;
    public List<StateCounts> stateCounts;
    public List<Participant> participants;
    public List<MenuItems> menuItems;

    /**
     * Non-static, so an instance keeps a reference to its outer PositionDeatil. newCreat takes the
     * key new because new is a Java keyword. It carries fewer keys than
     * ApplicantDetail.ProcessState.
     */
    public class ProcessState implements Serializable {

        @SerializedName("new")
        public String newCreat;
        public String shortList;
        public String reject;
        public String offer;
        public String rejectNotify;
        public String offerNotify;
        public String scheduleInterview;
        public String offerInterview;
    }

    public static class MenuItems implements Serializable {

        public String count;
        public String name;
        public String state;
    }

    public static class StateCounts implements Serializable {

        public String count;
        public String name;
    }
}
