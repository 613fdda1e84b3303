/*
 * Shows one job position and lets the user share it. A server-hosted HTML page loads into a
 * WebView, and when it finishes its loadPage function is called with the session token and
 * position id; at the same time DescriptionTask fetches the position JSON and writes the position
 * name into a TextView. The share icon opens a bottom popup whose four buttons each run a
 * ShareTask for one channel. The server reply carries a link, plus content and title for email,
 * and is sent through the WeChat SDK, an email chooser, the clipboard or a WhatsApp send intent.
 * positionDescription and logoBitmap are filled asynchronously and read at share time, so a share
 * result can arrive before either is set.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.PositionDescription;
import com.branelix.ReviewPro.bean.ShareDataBases;
import com.branelix.ReviewPro.bean.WeChatConstact;
import com.branelix.ReviewPro.uitl.BitmapCompressor;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class JobDescriptionActivity extends BaseActivity {
    private String token;
    private UserSession userSession;
    private WebView webView;
    private TextView descriptionView;
    private ShareTask shareTask;
    private String positionId;
    private ReviewApiClient apiClient;
    /**
     * Parsed reply of DescriptionTask; null until that reply arrives, and it still holds the
     * object when the server answered with a non-zero Code.
     */
    private PositionDescription positionDescription;
    /**
     * A new popup is built on every showSharePopup call; handleShareLink dismisses whichever one
     * was created last.
     */
    private PopupWindow sharePopup;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it through
     * initViews.
     */
    public static IWXAPI wxApi;
    /**
     * Company logo that LogoLoader writes from a worker thread and the share code reads on the
     * main thread. It stays null until the download ends, or for good if the download throws;
     * shareToWeChat then uses a bundled drawable instead.
     */
    private Bitmap logoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobdescription);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        ExitApplication.getInstance().addActivity(this);

        if (userSession == null) {
            userSession = new UserSession(this);
        }
        if (apiClient == null) {
            // If the client cannot be built the exception is only printed, so apiClient stays null
            // for both tasks below.
            try {
                apiClient = new ReviewApiClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        token = userSession.getToken();
        // A missing extra gives null here; jsString later sends it to the page as the string
        // "null".
        positionId = getIntent().getStringExtra("positionId");
        initViews();

        webView = findViewById(R.id.iv_statement);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every visit fetch the page from the network, not from the WebView
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Drops any earlier binding under this name before the page starts to load; the bridge is
        // bound again just below.
        webView.removeJavascriptInterface("jsInterface");
        webView.loadUrl(getString(R.string.sever_url) + "assets/reviewApp/positionDetail.html");

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JsBridge(), "jsInterface");
        // The description request runs alongside the page load, and its arguments are in the order
        // requestDescription reads them: id first, then token.
        new DescriptionTask().execute(positionId, token);
    }

    private void initViews() {
        // Rebuilt on every onCreate and stored in the static field; a registration failure is
        // swallowed.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        try {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
        }

        descriptionView = (TextView) findViewById(R.id.tv_positionDesription);

        ImageView iv_imgBack = (ImageView) findViewById(R.id.iv_back);
        iv_imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePopup();
            }
        });
        // Picasso's get() downloads synchronously and cannot be called on the main thread, so the
        // logo is fetched on a plain thread.
        new Thread(new LogoLoader()).start();
    }

    private class LogoLoader implements Runnable {
        @Override
        public void run() {
            try {
                // The URL is the server base plus the picture path, followed by the company code
                // from the session.
                logoBitmap = Picasso.with(getApplicationContext())
                        .load(getString(R.string.sever_url) + getString(R.string.GetPictureByCompanyCode) + userSession.getCompanyCode())
                        .get();
                Log.i("WeChat", "myRunnable" + logoBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void showSharePopup() {
        // Each channel button starts its own ShareTask. The channel string it passes, "WeChat",
        // "Email", "Unknown" (copy link) or "WhatsApp", must match the checks in handleShareLink.
        // The popup stays open until a non-null reply arrives.
        View retView = LayoutInflater.from(this).inflate(R.layout.sharedialog, null);
        retView.findViewById(R.id.linear_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WeChat","onclick");
                shareTask = new ShareTask();
                shareTask.execute(positionId, "WeChat", token);
            }
        });
        retView.findViewById(R.id.linear_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask = new ShareTask();
                shareTask.execute(positionId, "Email", token);
            }
        });

        retView.findViewById(R.id.linear_copylink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask = new ShareTask();
                shareTask.execute(positionId, "Unknown", token);
            }
        });

        retView.findViewById(R.id.linear_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask = new ShareTask();
                shareTask.execute(positionId, "WhatsApp", token);
            }
        });
        sharePopup = new PopupWindow(retView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setAnimationStyle(R.style.popupAnimation);
        sharePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's own views.
                return false;
            }
        });
        // ARGB color: a translucent black (alpha 0xb0) backdrop behind the popup's content.
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        sharePopup.setBackgroundDrawable(cd);
        sharePopup.setFocusable(true);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This second call replaces the mode set just above, so SOFT_INPUT_ADJUST_RESIZE is the
        // one in effect.
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.showAtLocation(retView, Gravity.BOTTOM, 0, 0);
        // Dims the activity window while the popup is up; the dismiss listener sets it back to
        // full opacity.
        setWindowAlpha(0.2f);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Sends only the text as plain text. setPackage limits the targets to the WhatsApp package,
     * and the chooser is titled with the activity title.
     */
    public void shareToWhatsApp(Bitmap bitmap, String whatsAppMessage) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getTitle()));
    }
    private void copyLink(String link) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(link);
        showShortToast("分享链接已经放入剪切板");
    }

    /**
     * The server's email content is HTML; Html.fromHtml turns it into styled text before it
     * becomes the body, and title is used as the subject.
     */
    private void shareByEmail(String email,String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(email));
        startActivity(Intent.createChooser(intent, "Email:"));
    }

   public void  setWindowAlpha(Float alpha){
         WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
         layoutParams.alpha = alpha;
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         getWindow().setAttributes(layoutParams);
   }
class JsBridge {
        @JavascriptInterface
        public void GoBack() {
            Log.i("TAG", "???getPhoto??");
            finish();
        }
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page finish, reloads included, so loadPage is called again each
            // time.
            super.onPageFinished(view, url);
            Log.i("json", "走了此方法了");
            webView.loadUrl("javascript:loadPage(" + jsString(token) + "," + jsString(positionId) + ")");
        }
    }

    private String jsString(String value) {
        return new Gson().toJson(String.valueOf(value)).replace("%", "\\u0025");
    }
    /**
     * Parameters are position id, channel and token. Each task keeps its own channel, and
     * handleShareLink reads it.
     */
    public class ShareTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the worker thread's
         * write visible on the main thread.
         */
        private String channel;

        @Override
        protected String doInBackground(String... parameters) {
            return requestShareLink(parameters);
        }

        @Override
        protected void onPostExecute(String data) {
            handleShareLink(data);
        }

        protected String requestShareLink(String... parameters) {
            String strUrl = getString(R.string.sever_url) +
                    getString(R.string.GetPositionLinkByChannel);
            String id = parameters[0];
            channel = parameters[1];
            // Assigns the activity's token field, not a local variable, with the value that was
            // passed in.
            token = parameters[2];
            return apiClient.requestPosition(strUrl, id, channel, token);
        }

        protected void handleShareLink(String data) {
            // A null reply does nothing at all, and the popup stays open.
            if (data != null) {
                sharePopup.dismiss();
                Gson gson = new Gson();
                ShareDataBases shareDataBases = gson.fromJson(data, ShareDataBases.class);
                if (shareDataBases.Code == 0) {
                    String link = shareDataBases.Data.link;
                    // The WeChat and WhatsApp branches name the position DescriptionTask filled
                    // in; none while it has not come or was refused.
                    String position = positionDescription != null && positionDescription.Data != null ? positionDescription.Data.position : "";
                    // Any other channel string matches no branch, so a success reply is dropped
                    // after the popup closes.
                    if (channel.equals("WeChat")) {
                        Log.i("WeChat",""+position+"   "+link+"   "+String.valueOf(logoBitmap));
                        if (WeChatConstact.isWeixinAvilible(getApplicationContext())){
                            shareToWeChat(position,link,logoBitmap);
                        }else {
                            ToastUtils.showShort(JobDescriptionActivity.this,"请先安装微信APP");
                        }
                    } else if (channel.equals("Email")) {
                        String content = shareDataBases.Data.content;
                        String title = shareDataBases.Data.title;
                       shareByEmail(content,title);
                    } else if (channel.equals("Unknown")) {
                        copyLink(link);

                    } else if (channel.equals("WhatsApp")) {
                       // With company "Acme" and position "Engineer", the text is
                       // "Acme\nEngineer\n" followed by the link; a null company name shows as
                       // "null".
                       String text=""+userSession.getCompanyName()+"\n"+position+"\n"+link;
                       shareToWhatsApp(logoBitmap,text);
                    }
                } else {
                    ToastUtils.showShort(JobDescriptionActivity.this, shareDataBases.Error);
                }
            }
        }
    }

    public class DescriptionTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... parameters) {
            return requestDescription(parameters);
        }
        protected String requestDescription(String... parameters) {
            String strUrl = getString(R.string.sever_url) +
                    getString(R.string.jobdescription_url);
            String id = parameters[0];
            String token = parameters[1];
            return apiClient.fetchPosition(strUrl, id, token);
        }
        @Override
        protected void onPostExecute(String data) {
            showDescription(data);
        }

        /**
         * The reply is kept even when Code is non-zero; in that case a long toast shows the
         * server's Error instead of the position.
         */
        protected void showDescription(String data) {
            if (data != null) {
                Gson gson = new Gson();
                positionDescription = gson.fromJson(data, PositionDescription.class);
                if (positionDescription.Code == 0) {
                    showPosition();
                } else {
                    ToastUtils.showLong(JobDescriptionActivity.this, positionDescription.Error);
                }
                Log.i("TAG", "getJobDescriptionTask" + "=====" + data);
            }
        }
    }

    public void showShortToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Called only after a Code 0 reply, and reads Data without a null check.
     */
    private void showPosition() {
        descriptionView.setText(positionDescription.Data.position);
    }

    /**
     * The card shows the company name as its title and the position as its description. The
     * thumbnail comes from the downloaded logo or, when that is null, the bundled drawable.
     * WXSceneSession sends it to a chat, and any exception thrown while sending is only logged.
     */
    private void shareToWeChat(String title,String webUrl,Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title=userSession.getCompanyName();
        message.description=title;
        if (bitmap==null){
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_weichat);
            message.thumbData = BitmapCompressor.compress(logo, true);
        }else {
            message.thumbData = BitmapCompressor.compress(bitmap, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        try {
            wxApi.sendReq(req);
        } catch (Exception e) {
            Log.i("TAG", ""+e.getMessage());
        }
    }

    /**
     * Produces a request id unique per millisecond, "webpage" followed by the current time in
     * milliseconds; a null prefix gives the bare number.
     */
    private String buildTransaction(final String reqTransaction) {
        return (reqTransaction == null) ? String.valueOf(System.currentTimeMillis()) : reqTransaction + System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the screen is hidden the page has no bridge; onRestart binds a new one.
        webView.removeJavascriptInterface("jsInterface");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on screen: the bridge onStop removed is exposed to the page again.
        webView.addJavascriptInterface(new JsBridge(), "jsInterface");
    }
}
