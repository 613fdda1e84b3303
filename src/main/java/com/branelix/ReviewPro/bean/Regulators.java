/*
 * Holds a user's id and name; Serializable, so instances can be written out whole.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;

public class Regulators implements Serializable {
    public String userId;
    public String userName;
}
