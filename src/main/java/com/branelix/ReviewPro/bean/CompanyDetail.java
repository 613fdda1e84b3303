/*
 * A company's code and name; it is the element type of CompanyJson.Data.
 */
package com.branelix.ReviewPro.bean;

public class CompanyDetail {

    public String companyCode;
    public String companyName;
}
