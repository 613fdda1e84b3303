/*
 * Result envelope whose Data carries an _id and a comment list that reuses
 * ApplicantModel.ApplicantDetails.Comment.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class AddCommentResult {

    public int Code;
    public String Error;
    public Data Data;

    public static class Data {

        public String _id;
        public List<ApplicantModel.ApplicantDetails.Comment> comment;
    }
}
