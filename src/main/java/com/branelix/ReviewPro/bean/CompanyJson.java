/*
 * Result envelope whose Data lists CompanyDetail entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class CompanyJson {

    public int Code;
    public String Error;
    public List<CompanyDetail> Data;

}
