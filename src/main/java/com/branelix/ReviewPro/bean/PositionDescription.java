/*
 * Result envelope whose non-static Description holds a position's description, _id and name.
 */
package com.branelix.ReviewPro.bean;

public class PositionDescription {

    public int Code;
    public String Error;
    public Description Data;

    public class Description {

        public String description;
        public String _id;
        public String position;

    }
}
