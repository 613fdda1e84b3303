/*
 * Result envelope whose Data lists PositionDeatil entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class PositionModel {

    public int Code;
    public String Error;
    public List<PositionDeatil> Data;
}
