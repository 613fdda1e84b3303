/*
 * Result envelope listing Custom entries, each with names, an int type and a list of
 * interFacesBase items.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;
import java.util.List;

public class CustomReportDataBases {

    public int Code;
    public String Error;
    public List<Custom> Data;

    public static class Custom {

        public String name;
        public String _id;
        public String enName;
        public int type;
        public List<interFacesBase> interFaces;
    }

    /**
     * Unlike Custom, it is Serializable, so these items can be written with Java serialization on
     * their own.
     */
    public static class interFacesBase implements Serializable {

        public String interFaceId;
        public String name;
        public int points;
    }
}
