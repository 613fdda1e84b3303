// Stand-in for the WeChat share SDK's IMediaObject: the content a shared message carries.
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
