/*
 * Result envelope listing short applicant rows. Applicants is non-static, so each row holds a
 * reference to an enclosing ApplicantsNew.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

/**
 * 面评新页面的接口实体类
 */

public class ApplicantsNew {

    public int Code;
    public String Error;
    public List<Applicants> Data;

    public class Applicants {

        public String _id;
        public String applicantName;
        public String State;
        public String description;
        public String scheduleState;
        public String pictureId;
    }
}
