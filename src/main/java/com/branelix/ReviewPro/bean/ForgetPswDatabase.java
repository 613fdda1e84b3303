/*
 * Result envelope whose Data is a primitive boolean that starts false.
 */
package com.branelix.ReviewPro.bean;

//找回密码相关数据
public class ForgetPswDatabase {

    public int Code;
    public String Error;
    public boolean Data;

}
