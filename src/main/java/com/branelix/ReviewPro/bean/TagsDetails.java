/*
 * Holds one tag's id, name and score, all as strings.
 */
package com.branelix.ReviewPro.bean;

public class TagsDetails
{
    public String id;
    public String name;
    public String score;
}
