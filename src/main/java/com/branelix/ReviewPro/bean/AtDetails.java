/*
 * One selectable user; isChoose starts false, so a new instance reads as unselected.
 */
package com.branelix.ReviewPro.bean;

public class AtDetails {
    public String userId;
    public String userName;
    public String email;
    public Boolean isChoose = false;
}
