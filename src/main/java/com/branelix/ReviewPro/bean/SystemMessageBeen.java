/*
 * Holds one system message: title, content, picture and page URLs, display time, and a boxed new
 * flag that may be null.
 */
package com.branelix.ReviewPro.bean;

/**
 * 系统通知
 */
public class SystemMessageBeen
{
    public String title;
    public String content;
    public String pictureUrl;
    public String htmlUrl;
    public String displayTime;
    public Boolean         isNew;
}
