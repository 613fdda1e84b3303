package com.branelix.ReviewPro.bean;

/**
 * Plain holder pairing a user id with a user name.
 */
public class Regulators {
    public String userId;
    public String userName;
}
