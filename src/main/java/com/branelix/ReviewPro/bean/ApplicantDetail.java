/*
 * Models the detailed record of one applicant as a Code/Error/Data envelope. Its Data is an
 * ApplicantData holding profile fields, process-state labels, ratings, reports, readers, comments,
 * attachments and interview details. @SerializedName is Gson's annotation; under Gson a field
 * reads the key spelled exactly as its own name unless annotated. Every nested class here is
 * Serializable, because Java serialization of the top-level object walks through all of them.
 */
package com.branelix.ReviewPro.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicantDetail implements Serializable{

    public int Code;
    public String Error;
    public ApplicantDetail.ApplicantData Data;


    public static class FileInfo implements Serializable {

        public String id;
        public String fileName;
        public String qiniuFileName;
        public String url;
        public String fileType;
    }

    /**
     * Non-static, so each instance keeps a reference to an enclosing ApplicantDetail, and
     * serializing it writes that outer object as well.
     */
    public class RateUsers implements Serializable {

        public String userId;
        public String userName;
    }

    public static class Reader implements Serializable {

        public String userId;
        public String readTime;
    }

    /**
     * Also non-static, so it carries the same hidden reference to an outer ApplicantDetail.
     */
    public class ScoreArr implements Serializable {

        public String ruleId;
        public String title;
        public String myScore;
        public String itemsScore;
        public String itemsTotalScore;
        public String smallAvg;

    }

    /**
     * isExpired is primitive and starts false. interviewer elements are Serializable, so the list
     * can be serialized with this object. InterviewResultDatabases reuses this class for updated
     * interview data.
     */
    public static class InterviewDetails implements Serializable {
        public boolean isExpired;
        public String interviewId;
        public String title;
        public String interviewType;
        public String interviewPlace;
        public String detailedAddress;
        public String interviewAddress;
        public String interviewTime;
        public String remark;
        public List<Interviewer> interviewer;
    }

    /**
     * Non-static inner class; person and company both hold Report entries of the same shape.
     */
    public class ReportArr implements Serializable{
        public List<ApplicantDetail.Report> person;
        public List<ApplicantDetail.Report> company;
    }

    /**
     * Static, so it needs no outer instance. type is its only int field and isBuy its only
     * boolean.
     */
    public static class Report implements Serializable{

        public boolean isBuy;
        public String price;
        public String name;
        public String _id;
        public int type;
        public List<String> interFaceName;
    }

    /**
     * Non-static, and it carries more keys than PositionDeatil.ProcessState.
     */
    public class ProcessState implements Serializable {

        /**
         * The annotation names the same key as the field, so the key stays fixed even if the field
         * is renamed.
         */
        @SerializedName("shortListDefault")
        public String shortListDefault;
        public String shortList;
        /**
         * new is a Java keyword, so that key is mapped onto newCreat.
         */
        @SerializedName("new")
        public String newCreat;
        public String reject;
        public String offer;
        public String rejectNotNotify;
        public String rejectNotify;
        public String offerNotNotify;
        public String offerNotify;
        public String scheduleInterview;
        public String offerInterview;
        public String interviewNames;
    }

    /**
     * Here notifyInfo and InterviewInfo are lists, unlike the String fields of the same names in
     * ApplicantModel.ApplicantDetails. report and reportV2 share the ReportArr shape.
     * interviewState and rateCount are ints that start at 0, and favorite starts false.
     */
    public static class ApplicantData implements Serializable {

        public boolean favorite;
        public String State;
        public String _id;
        public String stateName;
        public String applicantName;
        public String pictureId;
        public String resumeId;
        public String resumeName;
        public String applicantEmail;
        public String applicantMobile;
        public String companyName;
        public String companyCode;

        public String applyTime;
        public ApplicantDetail.ProcessState processState;
        public int interviewState;
        public String interviewCodeCount;
        public String pinyin;
        public String noScoreCount;
        public String avgRate;
        public int rateCount;
        public List<ApplicantDetail.AvgRateInfo> avgRateInfo;
        public String averageScore;
        public List<ApplicantDetail.RateUsers> rateUsers;
        public ApplicantDetail.ReportArr reportV2;
        public List<ApplicantDetail.Reader> reader;
        public List<NotifyInfo> notifyInfo;
        public List<Regulators> regulators;
        public List<ApplicantDetail.ApplicantVideo> applicantVideo;
        public String hasApplicationForm;
        public String formScore;
        public ApplicantDetail.InterviewDetails interviewDetails;
        public  ApplicantDetail.ReportArr report;
        public String interviewCount;
        public String position;
        public String positionName;
        public String positionId;
        public List<comment> comment;
        public String lastUpdateTime;
        public ArrayList<ApplicantDetail.FileInfo> attachments;
        public String scheduleState;
        public List<ApplicantDetail.ScoreArr> scoreArr;
        public List<InterviewInfo> InterviewInfo;
        public String rateType;

    }

    public static class AvgRateInfo implements Serializable {

        public String name;
        public String score;
    }

    public static class ApplicantVideo implements Serializable {

        public String questionDesc;
        public String id;
        public String quesitonId;
        public String image;
        public String videoUrl;
    }
}
