/*
 * Serializable so that PositionDeatil, which lists these, can be serialized.
 */
package com.branelix.ReviewPro.bean;

import java.io.Serializable;

public class Participant implements Serializable{

    public String userId;
    public String userName;
}
