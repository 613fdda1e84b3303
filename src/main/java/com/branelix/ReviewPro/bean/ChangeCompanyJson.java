/*
 * Result envelope whose Data is a Company record with token, user, language and company fields, a
 * String isAdmin and a positionList of PositionDeatil. Company is non-static, so it holds its
 * outer ChangeCompanyJson.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class ChangeCompanyJson {
    public class Company {
        public String companyCode;
        public String token;
        public String userName;
        public String languageCode;
        public String userId;
        public String companyName;

        public String isAdmin;
        public List<PositionDeatil> positionList;
    }

    public int Code;
    public String Error;
    public Company Data;
}
