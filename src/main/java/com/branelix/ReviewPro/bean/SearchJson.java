/*
 * Holds a status code, an error text and a list of SearchData hits.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class SearchJson 
{
    public int      Code   ;
    public String       Error  ;
    public List<SearchData> Data  ;

}
