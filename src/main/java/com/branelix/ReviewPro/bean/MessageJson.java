/*
 * Result envelope whose Data lists MessageDetails entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class MessageJson {

    public int Code;
    public String Error;
    public List<MessageDetails> Data;

}
