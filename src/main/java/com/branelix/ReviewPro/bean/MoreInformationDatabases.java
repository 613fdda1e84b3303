/*
 * Result envelope listing name, type, value and required Strings. Unlike most envelopes here, its
 * Code is a String.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class MoreInformationDatabases {

    public String Code;
    public String Error;
    public List<Databases> Data;

    public class Databases {

        public String name;
        public String type;
        public String value;
        public String required;

    }
}
