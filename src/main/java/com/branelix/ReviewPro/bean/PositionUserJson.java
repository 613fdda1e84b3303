/*
 * Result envelope whose Data lists AtDetails users.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class PositionUserJson {

    public int Code;
    public String Error;
    public List<AtDetails> Data;
}
