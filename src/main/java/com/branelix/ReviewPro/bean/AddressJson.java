/*
 * Result envelope whose Data is a flat list of strings.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

//获得所有的地址库
public class AddressJson {

    public int Code;
    public String Error;
    public List<String> Data;

}
