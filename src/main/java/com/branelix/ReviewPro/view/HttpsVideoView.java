/*
 * Plays video like VideoView, but an https address first installs SslUtils' socket factory as
 * HttpsURLConnection's process-wide default. The change therefore applies to every later
 * HttpsURLConnection in the app, not only to this player.
 */
package com.branelix.ReviewPro.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.branelix.ReviewPro.uitl.SslUtils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A VideoView for https addresses. The media player opens https streams through
 * HttpsURLConnection, so before an https address is set the connection's default socket factory
 * becomes SslUtils' one, which checks the server against the trust store.
 */
public class HttpsVideoView extends VideoView {

    public HttpsVideoView(Context context) {
        super(context);
    }

    public HttpsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (uri != null && "https".equals(uri.getScheme())) {
            SSLSocketFactory factory = SslUtils.createSocketFactory();
            // When createSocketFactory returns null, the existing default factory stays in place
            // and the address is still passed on.
            if (factory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            }
        }
        super.setVideoURI(uri);
    }
}
