/*
 * Result envelope whose Data lists FavoriterDetails entries.
 */
package com.branelix.ReviewPro.bean;

import java.util.List;

public class FavoriteResult {

    public int Code;
    public String Error;
    public List<FavoriterDetails> Data;

}
