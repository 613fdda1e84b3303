// Stand-in for the WeChat share SDK's WXWebpageObject: a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
