/*
 * Five String values carried as MeetingJson.Data.
 */
package com.branelix.ReviewPro.bean;

public class MeetingBean {

    public String DynamicKey;
    public String vendorKey;
    public String channelId;
    public String logId;
    public String detailsId;
}
