/*
 * Holds a status code, an error text and update details: size text, a severity level, a message
 * and a version string.
 */
package com.branelix.ReviewPro.bean;

public class UpdataVersionBases
{

    public int Code;
    public String Error;
    public UpdataVersion Data;

    public class UpdataVersion
    {
        public String Size;
        public int Severity;   //更新提示
        public String Message;   //更新描述
        public String Version;   //版本
    }
}
