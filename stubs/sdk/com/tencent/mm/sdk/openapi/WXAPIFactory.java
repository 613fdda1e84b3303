// Stand-in for the WeChat share SDK's WXAPIFactory: makes the IWXAPI; the WeChat app is not installed here, so the api keeps what it is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /** checkSignature is not used: there is no WeChat app whose signature could be checked. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api();
    }

    /** The api the factory makes: each request it is sent is kept, in order, in {@link #sent}. */
    public static class Api implements IWXAPI {
        public volatile String registeredAppId;
        public final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return appId != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            // The WeChat SDK hands the request to the installed WeChat app; here it is only
            // appended to sent, for tests to read.
            sent.add(req);
            return true;
        }
    }
}
