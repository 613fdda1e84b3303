/*
 * Shows one applicant of a position to a reviewer and carries out the reviewer's actions on that
 * applicant. onCreate reads the applicant id from the intent and starts LoadDetailTask, whose
 * onPostExecute parses the reply with Gson into the detail field and fills every section through
 * updateProcessState and bindDetail. Each later action (state change, notification, interview
 * scheduling or cancelling, rating, text or voice comment, favourite, share, report purchase) runs
 * as an AsyncTask or an OkHttp call that posts to the server, parses the JSON answer and rebuilds
 * only the views it affects; most then call broadcastRefresh so the list screen can update its
 * row. Most click handlers read detail.Data, applicationId, positionId and currentState, so they
 * rely on the first load having succeeded, and results of child screens come back through
 * onActivityResult, keyed on the result code.
 */
package com.branelix.ReviewPro.activity;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.ReportAdapter2;
import com.branelix.ReviewPro.adapter.ScoreAdapter;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.bean.AudioJsonNew;
import com.branelix.ReviewPro.bean.CancelInterviewer;
import com.branelix.ReviewPro.bean.ChangeStateResult;
import com.branelix.ReviewPro.bean.CommentFrist;
import com.branelix.ReviewPro.bean.InterviewResultDatabases;
import com.branelix.ReviewPro.bean.InterviewState;
import com.branelix.ReviewPro.bean.MeetingJson;
import com.branelix.ReviewPro.bean.MyFullGridView;
import com.branelix.ReviewPro.bean.OfferNotify;
import com.branelix.ReviewPro.bean.RadarView;
import com.branelix.ReviewPro.bean.ReportBuy;
import com.branelix.ReviewPro.bean.ScoreJson;
import com.branelix.ReviewPro.bean.ScoreResult;
import com.branelix.ReviewPro.bean.ShareDataBases;
import com.branelix.ReviewPro.bean.TagsDetails;
import com.branelix.ReviewPro.bean.TypeUtils;
import com.branelix.ReviewPro.bean.WeChatConstact;
import com.branelix.ReviewPro.bean.comment;
import com.branelix.ReviewPro.uitl.BitmapCompressor;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.FileHelper;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.SpanUtils;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应聘者详情
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.M)
public class ApplicantDetailActivity extends BaseActivity implements View.OnClickListener, View.OnScrollChangeListener, View.OnTouchListener {

    /**
     * Number of interview videos, set by addVideos before it adds rows. addVideoItem receives
     * 1-based indexes and hides the separator of the row whose index equals this count, so with 3
     * videos only the third row has no separator.
     */
    private int videoCount;
    /**
     * Created and registered in onCreate; shareToWeChat sends its request through it. Because it
     * is static, it holds the instance made by whichever activity of this class ran onCreate most
     * recently.
     */
    public static IWXAPI wxApi;
    private ImageView backIV;
    private UserSession userSession;
    /**
     * Id received from the calling screen under "applicantId". It is the key of the detail request
     * in LoadDetailTask and ReloadDetailTask and of RateAndTagsTask, while most other requests use
     * applicationId.
     */
    private String applicantId;
    private String token;
    private ReviewApiClient apiClient;
    /**
     * Null until LoadDetailTask gets a reply. Every parsed reply is stored here whatever its Code,
     * and ReloadDetailTask replaces it the same way. Click handlers read detail.Data without a
     * null check, so they require a successful first load.
     */
    private ApplicantDetail detail = null;
    /**
     * Starts as the intent's "typeFlag", is replaced by detail.Data.State after loading, and is
     * updated by ChangeStateTask and ShortListTask. It is sent to the server as the previous state
     * of a state change and handed on to the interview screens.
     */
    private String currentState;
    private TextView titleTV;
    private TextView emailTV;
    private TextView userNameTV;
    private ImageView videoIconIV;
    /**
     * Set from detail.Data.positionId after loading. It is passed to the rater list, the mention
     * picker, the interviewer chooser and the interview screens.
     */
    private String positionId;
    /**
     * Row view most recently inflated by addScoreItem or addProcessItem; each call overwrites it,
     * while addVideoItem and addCommentItem use locals.
     */
    private View itemView;
    private LinearLayout interview_LL;
    private LinearLayout layout_ll;//面试进度布局
    private LinearLayout commentsll;//面试评语布局
    private RelativeLayout doc_rel;
    private LinearLayout videoll;//视频
    private RelativeLayout moblie_rel;
    /**
     * Text box of the comment popup shown last. showCommentInput replaces it each time, and
     * onActivityResult writes picked mentions into it.
     */
    private EditText ev_Comment;
    /**
     * Row index of this applicant in the calling list, -1 when the caller sent none.
     * broadcastRefresh sends it back so the list can update that row, and with -1 asks for a full
     * refresh instead.
     */
    private int position;
    /**
     * Server id of the application, detail.Data._id, set after loading. Favourites, ratings,
     * comments, notifications, reports, sharing and the shortlist request are keyed on it.
     */
    private String applicationId;
    private RelativeLayout shortlist_rel;
    private RelativeLayout interview_rel;
    private RelativeLayout offer_rel;
    private RelativeLayout offernotify_rel;
    private RelativeLayout rejectnotify_rel;
    private RelativeLayout reject_rel;
    private ImageView ivComments;
    private TextView tvInterviewTime;
    private TextView tvInterview_title;
    private TextView tvInterviewPlace;
    /**
     * Mention data returned through onActivityResult: atStr is appended to the comment text and
     * AtJson is sent with the next text comment. showCommentResult resets both to "" each time a
     * comment reply is handled.
     */
    private String atStr = "";
    private String AtJson = "";
    private TextView cancle_tv;
    private TextView modify_tv;
    private RelativeLayout rel_interviewdetail;
    private TextView tv_scores;
    private TextView tv_score;
    private LinearLayout linScore;
    private TextView tv_shortlist;
    private TextView tv_interview;
    private TextView tv_offer;
    private TextView tv_offernotify;
    private TextView tv_rejectnotify;
    private TextView tv_reject;
    private RelativeLayout layout_startinterview;
    private LinearLayout linear_interview;
    private LinearLayout linear_detail_head;
    private View vw_line;
    private Button btn_talk;
    private Button iv_btn_send;
    private ImageView iv_newvoice;
    private ImageView iv_newText;
    private ImageView profile_IV;
    /**
     * Recording dialog created on each long press of the talk button. Both the 60-second handler
     * and the finger release dismiss it.
     */
    private VoiceRecordDialog menuWindow;
    /**
     * Y position of the first touch on the talk button, -1 while unset. The release compares
     * against it to tell a plain release from an upward slide, and it is set back to -1 after a
     * voice comment is sent.
     */
    private float startY = -1;
    /**
     * True from the long press that opens the recording dialog until the release or the 60-second
     * cutoff; the talk button's touch handler ignores events while it is false.
     */
    private boolean recordFlag = false;
    /**
     * Controls the loop of the timer thread. It is written on the UI thread and read by the thread
     * that the long-press handler starts.
     */
    private boolean timerRunning;
    /**
     * Recording start and end times; sendVoiceComment turns their difference into whole seconds
     * for the duration sent with the comment.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Millisecond timestamp taken at the long press and used as the base name of the recording,
     * which sendVoiceComment reads as files/audio/<fileName>.amr.
     */
    private String fileName;
    /**
     * Frame animation on the speaker icon of the comment now playing. playAudio stops it and shows
     * frame 2 when another clip starts, and the completion listener does the same when a clip
     * ends.
     */
    private AnimationDrawable anim = null;
    /**
     * Paths of clips started by playAudio; each path is removed again when its playback completes.
     */
    private List<String> imgPaths = new ArrayList<>();
    /**
     * Container of the radar chart; showRadarChart adds a chart to it and AddRateTask empties it
     * before adding a new one.
     */
    private LinearLayout layout_pingfen;
    private RelativeLayout rel_rate_number;
    private TextView tv_rate_number;
    /**
     * Interview data returned by the last schedule or modify screen during this visit; null until
     * one of them has answered.
     */
    private InterviewResultDatabases result;
    /**
     * Channel key of the share in progress, written by ShareTask in the background and read by its
     * onPostExecute to choose how the link is sent.
     */
    private String shareChannel;
    private ShareTask shareTask;
    /**
     * Player for voice comments. playAudio stops it and replaces it with a new instance for each
     * clip, and onDestroy stops the last one.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Cover URL of the first video and the bitmap PictureLoader downloads from it. The bitmap
     * becomes the WeChat thumbnail; while it is null, shareToWeChat uses a bundled drawable
     * instead.
     */
    private String imgUrl;
    private Bitmap bitmap;
    /**
     * Favourite state shown by iv_shoucang. It is loaded from detail.Data.favorite and, after a
     * favourite request, set from the server's answer: true after a successful add or a failed
     * removal, false after a successful removal or a failed add.
     */
    private boolean isFavorite = false;
    private RelativeLayout videolayout;
    private TextView tvInterviewdetailRemark;
    private TextView tv_interviewdetail_remark;
    private RelativeLayout rel_detail_fenxiang;
    private RelativeLayout rel_detail_shoucang;
    private ImageView iv_shoucang;
    private TextView tv_isComment;
    private ImageView iv_dot;
    private ImageView iv_moreinformation;
    private RelativeLayout rel_more;
    /**
     * Loading dialog shown in onCreate and before most requests; the tasks dismiss it in their
     * onPostExecute helpers.
     */
    private LoadingHelper loadingHelper;
    private String popupTitle;

    /**
     * List shown by the company report grid: either the whole company list from
     * detail.Data.reportV2 or, when that list has more than three items, the three-item preview.
     * Item clicks index into this list.
     */
    List<ApplicantDetail.Report> companyReports;
    /**
     * Average rating text from the detail; empty means not yet rated. bindDetail picks the score
     * colour band from it, and ShareTask puts it into the WeChat description.
     */
    private String avgRate;
    /**
     * Custom report dialog, kept as a field so its own button listeners can close it.
     */
    private AlertDialog menuDialog;
    private ScrollView scrollView;
    private TextView tvScores;
    private TextView tvUnRateNumber;
    private TextView tvUnRateNumberDers;
    private TextView tvRateNumber;
    private LinearLayout linear_detail_head_new;
    private RelativeLayout rel_rate_new;
    private RelativeLayout rel_rate;
    private TextView tvPhone;
    private TextView tvState;
    private LinearLayout linScoreNew;
    private RelativeLayout rel_rate_score_bj;
    private TextView tv_scores_new_des;
    private MyFullGridView GV_geren;
    private MyFullGridView GV_gongsi;
    private ReportAdapter2 gRAdapter;
    private ReportAdapter2 qRAdapter;
    /**
     * Person counterpart of companyReports: the whole person list or its three-item preview,
     * indexed by the person grid's item clicks.
     */
    private List<ApplicantDetail.Report> personReports;
    private LinearLayout ll_more_company;
    private LinearLayout ll_more_person;
    private LinearLayout ll_customreport;
    /**
     * Last bitmap read through BitmapUtils. The favourite icon and every timeline dot overwrite
     * it, and onDestroy recycles only the one it holds at that time.
     */
    private Bitmap bm;
    private TextView tv_formScore;

    /**
     * Views of the score row most recently built by addScoreItem; each new row overwrites them.
     */
    public TextView rate_new_titletv, rate_new_ItemsScoretv, rate_new_smallAvgtv;
    public TextView rate_new_ItemsTotalScoretv, rate_new_MyScore03tv, rate_new_MyScore02tv, rate_new_MyScore01tv;
    public RelativeLayout rate_new_MyScore03rel, rel_godetail;

    private RelativeLayout ll_baogao;
    /**
     * Request codes for child screens. onActivityResult branches on the result code only, so these
     * values do not select a branch there.
     */
    private final int requestCode_ratedetail = 1001;
    private final int requestCode_interviewer = 1000;
    private final int REQUEST_CODE = 1134;
    /**
     * Reused preview lists holding at most the first three reports of each kind. bindDetail and
     * bindReports clear them before refilling, so a reload does not append to old entries.
     */
    List<ApplicantDetail.Report> personPreview = new ArrayList<>();
    List<ApplicantDetail.Report> companyPreview = new ArrayList<>();

    //录音超过60秒自动结束
    private Handler mHandler = new Handler() {
        // The handler was created on the main thread, so its messages run on the main thread
        // although the timer thread sends them; that is why the recording dialog can be dismissed
        // here. msg.what carries the seconds count from runnable.
        @Override
        public void handleMessage(Message msg) {
            // The count reaches 60 with the 61st message, about 60 seconds after the long press,
            // because the first message carries 0 and is sent at once.
            if (msg.what >= 60) {
                timerRunning = false;
                try {
                    timerRunning = false;
                    recordFlag = false;
                    endDate = new Date(System.currentTimeMillis());
                    menuWindow.dismiss();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
        }
    };

    //录音计时
    Runnable runnable = new Runnable() {
        // Runs on its own thread, started by the long press. It only counts and posts messages and
        // touches no views.
        @Override
        public void run() {
            // Counts whole seconds since recording started. The loop ends within a second after
            // timerRunning is cleared, either by the finger release or by the 60-second cutoff.
            int i = 0;
            while (timerRunning) {
                mHandler.sendEmptyMessage(i);
                i++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public boolean active = true;

    /**
     * 接受刷新广播
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Registered in onCreate for the "applicantDetail_refersh" action and unregistered in
        // onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose "customType" extra is the string "customType" triggers a
            // reload. ReloadDetailTask rebinds the report section only; the other sections keep
            // their views.
            if (intent.getStringExtra("customType").equals("customType")) {
                Log.i("TAG", "customType>>>>更新了UI");
                // 显示加载对话框
                loadingHelper.show();
                new ReloadDetailTask().execute(applicantId, token);
            }
        }
    };

    /**
     * The order matters: the content view must be set before findViews, findViews before
     * setClickListeners, and the session before the token is read. LoadDetailTask starts last, so
     * every view and listener exists when its onPostExecute binds the data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示加载对话框
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show();
        setContentView(R.layout.activity_applicantdetail);
        initStatusBar();
        ExitApplication.getInstance().addActivity(this);
        //会话管理
        if (this.userSession == null) {
            userSession = new UserSession(this);
        }

        if (this.apiClient == null) {
            try {
                // If construction throws, the exception is only printed and apiClient stays null.
                apiClient = new ReviewApiClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //获取传入的数据
        Intent intent = getIntent();
        applicantId = intent.getStringExtra("applicantId");
        currentState = intent.getStringExtra("typeFlag");
        position = intent.getIntExtra("position", -1);
        // Listens for the "applicantDetail_refersh" action, on which refreshReceiver reloads the
        // reports.
        IntentFilter filter = new IntentFilter();
        filter.addAction("applicantDetail_refersh");
        this.registerReceiver(refreshReceiver, filter);
        //初始化控件
        findViews();
        //处理点击事件
        setClickListeners();
        //获取token
        token = userSession.getToken();
        //加载数据
        new LoadDetailTask().execute(applicantId, token);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Undoes the receiver registration of onCreate, stops voice playback and dismisses any popup
     * so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(refreshReceiver);
        if (mp != null) {
            mp.stop();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The image and the backgrounds are taken off the views before bm is recycled, so no view
        // is left drawing a recycled bitmap.
        iv_shoucang.setImageBitmap(null);
        tv_scores_new_des.setBackground(null);
        rel_rate_score_bj.setBackground(null);
        System.gc();
        if (bm != null) {
            bm.recycle();
        }
    }

    private PopupWindow popupWindow;

    /**
     * 初始化控件
     */
    private void findViews() {
        // Must run before setClickListeners and before any bind method, since they all use these
        // fields. It only looks up views of activity_applicantdetail; nothing is shown or hidden
        // here.
        ll_customreport = findViewById(R.id.ll_customreport);
        ll_more_company = findViewById(R.id.ll_more_company);
        ll_more_person = findViewById(R.id.ll_more_person);
        tvState = findViewById(R.id.tv_state);
        tvPhone = findViewById(R.id.tv_phone);
        rel_rate_score_bj = findViewById(R.id.rel_rate_score_bj);
        tv_scores_new_des = findViewById(R.id.tv_scores_new_des);
        linScoreNew = findViewById(R.id.linear_pingfen_new);
        rel_more = findViewById(R.id.rel_more);
        scrollView = findViewById(R.id.scrollView);
        iv_moreinformation = findViewById(R.id.iv_moreinformation);
        linear_detail_head = findViewById(R.id.linear_detail_head);
        iv_dot = findViewById(R.id.detaile_dot);
        tv_isComment = findViewById(R.id.isComment);
        rel_detail_shoucang = findViewById(R.id.rel_detail_shoucang);
        rel_detail_fenxiang = findViewById(R.id.rel_detail_fenxiang);
        iv_shoucang = findViewById(R.id.iv_shoucang);
        rel_rate_new = findViewById(R.id.rel_rate_new);
        rel_rate = findViewById(R.id.rel_rate);
        tvUnRateNumberDers = findViewById(R.id.tv_unrate_number_ders_new);
        tvScores = findViewById(R.id.tv_scores_new);
        tvUnRateNumber = findViewById(R.id.tv_unrate_number_new);
        tvRateNumber = findViewById(R.id.tv_rate_number_new);
        linear_detail_head_new = findViewById(R.id.linear_detail_head_new);
        tv_rate_number = findViewById(R.id.tv_rate_number);
        rel_rate_number = findViewById(R.id.rel_rate_number);
        tv_scores = findViewById(R.id.tv_scores);
        tv_score = findViewById(R.id.tv_score);
        tv_scores.getPaint().setFakeBoldText(true);
        tv_score.getPaint().setFakeBoldText(true);
        linScore = findViewById(R.id.linear_applicantdetail_score);
        videoIconIV = findViewById(R.id.iv_sp);
        tvInterviewdetailRemark = findViewById(R.id.tv_interview_remark);
        tv_interviewdetail_remark = findViewById(R.id.tv_interviewdetail_remark);
        videoll = findViewById(R.id.linear_applicantdetail_interviewvideo);
        linear_interview = findViewById(R.id.linear_interview);
        vw_line = findViewById(R.id.vw_line);
        tvInterviewTime = findViewById(R.id.tv_interviewdetail_time);
        tvInterview_title = findViewById(R.id.tv_interviewdetail_title);
        tvInterviewPlace = findViewById(R.id.tv_interviewdetail_place);
        rel_interviewdetail = findViewById(R.id.rel_interviewdetail);
        tv_shortlist = findViewById(R.id.tv_shortList);
        tv_interview = findViewById(R.id.tv_interview);
        tv_offer = findViewById(R.id.tv_offer);
        tv_offernotify = findViewById(R.id.tv_offernotify);
        tv_rejectnotify = findViewById(R.id.tv_rejectnotify);
        tv_reject = findViewById(R.id.tv_reject);
        tv_interview = findViewById(R.id.tv_interview);
        titleTV = findViewById(R.id.tv_applicantdetail_title);
        emailTV = findViewById(R.id.tv_email);
        backIV = findViewById(R.id.iv_applicantdetail_back);
        profile_IV = findViewById(R.id.iv_profile);
        userNameTV = findViewById(R.id.tv_name);
        cancle_tv = findViewById(R.id.calcel_interview);
        modify_tv = findViewById(R.id.modify_interview);
        layout_startinterview = findViewById(R.id.layout_startinterview);
        commentsll = findViewById(R.id.linear_applicantdetail_comment);
        doc_rel = findViewById(R.id.rel_doc);
        interview_LL = findViewById(R.id.linear_applicantdetail_interview);
        moblie_rel = findViewById(R.id.rel_moblie);
        RelativeLayout layout = findViewById(R.id.rel_applicantdetail_process);
        layout_ll = findViewById(R.id.linear_applicantdetail_process01);
        shortlist_rel = findViewById(R.id.rel_shortlist);
        interview_rel = findViewById(R.id.rel_interview);
        offer_rel = findViewById(R.id.rel_offer);
        offernotify_rel = findViewById(R.id.rel_offerNotify);
        rejectnotify_rel = findViewById(R.id.rel_rejectNotify);
        reject_rel = findViewById(R.id.rel_applicantdetail_reject);
        ivComments = findViewById(R.id.iv_comments);
        layout_pingfen = findViewById(R.id.layout_tags);
        videolayout = findViewById(R.id.rel_videotag);
        ll_baogao = findViewById(R.id.ll_baogao);
        GV_geren = findViewById(R.id.GV_geren);
        GV_gongsi = findViewById(R.id.GV_gongsi);
        tv_formScore = findViewById(R.id.tv_formScore);
    }


    /**
     * 更新流程状态
     *
     * @param currentState
     */
    private void updateProcessState(String currentState) {
        //根据收藏状态加载图片
        if (isFavorite) {
            // Sets the favourite icon from isFavorite, labels the six action rows with the
            // server's names from detail.Data.processState, then shows only the actions that fit
            // the given state. For example INTERVIEW shows interview, offer and reject, and REJECT
            // shows shortlist and the reject notice. A state other than the four constants leaves
            // visibility as the layout defines it. Requires detail to be loaded.
            bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.yishoucang_icon);
            iv_shoucang.setImageBitmap(bm);
        } else {
            bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.weishoucang_icon);
            iv_shoucang.setImageBitmap(bm);
        }
        tv_shortlist.setText(detail.Data.processState.shortList);
        tv_interview.setText(detail.Data.processState.interviewNames);
        tv_offer.setText(detail.Data.processState.offer);
        tv_offernotify.setText(detail.Data.processState.offerNotify);
        tv_rejectnotify.setText(detail.Data.processState.rejectNotify);
        tv_reject.setText(detail.Data.processState.reject);
        if (currentState.equals(TypeUtils.APPLICANTS)) {
            shortlist_rel.setVisibility(View.VISIBLE);
            interview_rel.setVisibility(View.GONE);
            offer_rel.setVisibility(View.VISIBLE);
            offernotify_rel.setVisibility(View.GONE);
            rejectnotify_rel.setVisibility(View.GONE);
            reject_rel.setVisibility(View.VISIBLE);
        } else if (currentState.equals(TypeUtils.INTERVIEW)) {
            shortlist_rel.setVisibility(View.GONE);
            interview_rel.setVisibility(View.VISIBLE);
            offer_rel.setVisibility(View.VISIBLE);
            offernotify_rel.setVisibility(View.GONE);
            rejectnotify_rel.setVisibility(View.GONE);
            reject_rel.setVisibility(View.VISIBLE);
        } else if (currentState.equals(TypeUtils.OFFER)) {
            shortlist_rel.setVisibility(View.GONE);
            interview_rel.setVisibility(View.GONE);
            offer_rel.setVisibility(View.GONE);
            offernotify_rel.setVisibility(View.VISIBLE);
            rejectnotify_rel.setVisibility(View.GONE);
            reject_rel.setVisibility(View.VISIBLE);
        } else if (currentState.equals(TypeUtils.REJECT)) {
            shortlist_rel.setVisibility(View.VISIBLE);
            interview_rel.setVisibility(View.GONE);
            offer_rel.setVisibility(View.GONE);
            offernotify_rel.setVisibility(View.GONE);
            rejectnotify_rel.setVisibility(View.VISIBLE);
            reject_rel.setVisibility(View.GONE);
        }
    }

    /**
     * 注册点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setClickListeners() {
        // Every listener is this activity, so all taps go through the switch on view id in
        // onClick. The scroll view's touch listener is onTouch, which returns false and leaves
        // scrolling to the view itself.
        ll_customreport.setOnClickListener(this);
        ll_more_company.setOnClickListener(this);
        ll_more_person.setOnClickListener(this);
        linear_detail_head_new.setOnClickListener(this);
        rel_more.setOnClickListener(this);
        scrollView.setOnTouchListener(this);
        iv_moreinformation.setOnClickListener(this);
        linear_detail_head.setOnClickListener(this);
        rel_detail_fenxiang.setOnClickListener(this);
        rel_detail_shoucang.setOnClickListener(this);
        tv_interviewdetail_remark.setOnClickListener(this);
        tvInterviewdetailRemark.setOnClickListener(this);
        linScore.setOnClickListener(this);
        interview_LL.setOnClickListener(this);
        moblie_rel.setOnClickListener(this);
        backIV.setOnClickListener(this);
        doc_rel.setOnClickListener(this);
        shortlist_rel.setOnClickListener(this);
        interview_rel.setOnClickListener(this);
        offer_rel.setOnClickListener(this);
        offernotify_rel.setOnClickListener(this);
        rejectnotify_rel.setOnClickListener(this);
        ivComments.setOnClickListener(this);
        reject_rel.setOnClickListener(this);
        cancle_tv.setOnClickListener(this);
        modify_tv.setOnClickListener(this);
    }

    /**
     * 处理事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Cases that read detail.Data require LoadDetailTask to have succeeded first.
        switch (v.getId()) {
            /**
             * 取消面试点击事件
             */
            case R.id.calcel_interview:
                // CancelInterviewTask reads the application id as params[0] and the interview id
                // as params[1].
                new CancelInterviewTask().execute(detail.Data._id, detail.Data.interviewDetails.interviewId);
                break;

            /**
             * 关闭页面点击事件
             */
            case R.id.iv_applicantdetail_back:
                finish();
                break;

            /**
             * 评论点击事件
             */
            case R.id.iv_comments:
                // Three empty strings mean a new top-level comment; showCommentInput treats a
                // non-empty userName as a reply.
                showCommentInput("", "", "");
                break;

            /**
             * 评分点击事件
             */
            case R.id.linear_applicantdetail_score:
                //读取评分标签
                new RateAndTagsTask().execute();
                break;

            // The old and the new rating header both open the full list of raters for this
            // position.
            case R.id.linear_detail_head:
                Intent intent1 = new Intent(this, AllInterviewerActivity.class);
                intent1.putExtra("positionId", positionId);
                startActivity(intent1);
                break;

            case R.id.linear_detail_head_new:
                Intent intent5 = new Intent(this, AllInterviewerActivity.class);
                intent5.putExtra("positionId", positionId);
                startActivity(intent5);
                break;

            /**
             * 自定义报告点击事件
             */
            case R.id.ll_customreport:
                showCustomReportDialog();
                break;

            case R.id.ll_more_company:
                // Both report lists open ReportListActivity; reportType "1" is the company list
                // and "0" the person list, and the application id travels under the key
                // "applcantionId". The screen is started with REQUEST_CODE, but onActivityResult
                // acts on the result code it returns.
                Intent intent_alreadyReport2 = new Intent(this, ReportListActivity.class);
                intent_alreadyReport2.putExtra("isPersonReport", "公司报告");
                intent_alreadyReport2.putExtra("reportType", "1");
                intent_alreadyReport2.putExtra("applcantionId", applicationId);
                startActivityForResult(intent_alreadyReport2, REQUEST_CODE);
                break;
            case R.id.ll_more_person:
                Intent intent_alreadyReport = new Intent(this, ReportListActivity.class);
                intent_alreadyReport.putExtra("isPersonReport", "个人报告");
                intent_alreadyReport.putExtra("applcantionId", applicationId);
                intent_alreadyReport.putExtra("reportType", "0");
                startActivityForResult(intent_alreadyReport, REQUEST_CODE);
                break;

            /**
             * 编辑点击事件
             */
            case R.id.modify_interview:
                // Prefers the interview data held in result, from a schedule or modify screen
                // during this visit, over the data loaded with the page. The interviewer list is
                // turned into JSON with Gson so it fits in a string extra, and the screen opens
                // with request code 1213.
                Intent intent = new Intent(this, ChangeInterviewActivity.class);
                if (result != null) {
                    intent.putExtra("interview_id", result.Data.interviewDetails.interviewId);
                    intent.putExtra("interviewWho", result.Data.interviewDetails.title);
                    intent.putExtra("interviewAddress", result.Data.interviewDetails.interviewAddress);
                    intent.putExtra("detailedAddress", result.Data.interviewDetails.detailedAddress);
                    intent.putExtra("currentState", currentState);
                    intent.putExtra("positionId", positionId);
                    intent.putExtra("applicationId", result.Data.applicationId);
                    intent.putExtra("interviewType", result.Data.interviewDetails.interviewType);
                    intent.putExtra("remark", result.Data.interviewDetails.remark);
                    intent.putExtra("time", result.Data.interviewDetails.interviewTime);
                    String json = new Gson().toJson(result.Data.interviewDetails.interviewer);
                    intent.putExtra("interviewerJson", json);
                } else {
                    intent.putExtra("interview_id", detail.Data.interviewDetails.interviewId);
                    intent.putExtra("interviewWho", detail.Data.interviewDetails.title);
                    intent.putExtra("interviewAddress", detail.Data.interviewDetails.interviewAddress);
                    intent.putExtra("detailedAddress", detail.Data.interviewDetails.detailedAddress);
                    intent.putExtra("currentState", currentState);
                    intent.putExtra("positionId", positionId);
                    intent.putExtra("applicationId", detail.Data._id);
                    intent.putExtra("interviewType", detail.Data.interviewDetails.interviewType);
                    intent.putExtra("remark", detail.Data.interviewDetails.remark);
                    intent.putExtra("time", detail.Data.interviewDetails.interviewTime);
                    String json = new Gson().toJson(detail.Data.interviewDetails.interviewer);
                    intent.putExtra("interviewerJson", json);
                }
                startActivityForResult(intent, 1213);
                break;

            case R.id.rel_applicantdetail_reject:
                // Confirms, then asks ChangeStateTask for REJECT. Its seven arguments are
                // interview time, new state, place, schedule state, interviewer JSON "[]",
                // previous state and refresh type "".
                AlertDialog dialog5 = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.statustitle) + "\"" + detail.Data.processState.reject
                                + "\"" + getString(R.string.status))
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                new ChangeStateTask().execute("", TypeUtils.REJECT, "", "", "[]", currentState, "");
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                // AlertDialog creates its buttons only when it is shown, so the colours can be set
                // only after show().
                dialog5.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog5.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                break;

            case R.id.rel_detail_fenxiang:
                showSharePopup();
                break;

            case R.id.rel_detail_shoucang:
                // The action is chosen from isFavorite, which changes only after the server
                // answers.
                if (isFavorite) {
                    new RemoveFavoriteTask().execute(applicationId);
                } else {
                    new AddFavoriteTask().execute(applicationId);
                }
                break;

            /**
             * 附件
             */
            case R.id.rel_doc:
                // Hands the attachment data of the detail unchanged to the attachments screen.
                Intent attachments = new Intent(this, AttachmentsActivity.class);
                attachments.putExtra("fileInfo", detail.Data.attachments);
                startActivity(attachments);
                break;

            case R.id.rel_interview:
                showInterviewPopup();
                break;

            /**
             * 电话联动点击事件
             */
            case R.id.rel_moblie:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // starts the call, so no call permission is needed.
                String phone = detail.Data.applicantMobile;
                try {
                    if (phone.isEmpty() || phone == null) {
                        return;
                    }
                    Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rel_more:
                // The row is visible only when detail.Data.hasApplicationForm is "1", as set in
                // bindDetail.
                Intent info = new Intent(this, MoreInformationActivity.class);
                info.putExtra("applicationId", detail.Data._id);
                startActivity(info);
                break;

            case R.id.rel_offer:
                // Confirms, then asks ChangeStateTask for OFFER with the same argument layout as
                // the reject action.
                AlertDialog dialog1 = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.statustitle) + "\"" + detail.Data.processState.offer
                                + "\"" + getString(R.string.status))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                new ChangeStateTask().execute("", TypeUtils.OFFER, "", "", "[]", currentState, "");
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog1.show();
                dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                break;

            case R.id.rel_offerNotify:
                // SendNotifyTask posts the offer notice; its second argument "offer" only chooses
                // which label takes the returned state name.
                String notify1 = detail.Data.processState.offerNotify;
                AlertDialog dialog2 = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sendtitle) + " \"" + notify1 + "\"?")
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                new SendNotifyTask().execute(applicationId, "offer");
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                break;

            case R.id.rel_rejectNotify:
                // Same flow as the offer notice; "reject" makes the reply update the reject-notice
                // label.
                String notify2 = detail.Data.processState.rejectNotify;
                AlertDialog dialog3 = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sendtitle) + " \"" + notify2 + "\"?")
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                new SendNotifyTask().execute(applicationId, "reject");
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                dialog3.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog3.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                break;

            case R.id.rel_shortlist:
                // On confirm, ShortListTask sends detail.Data.State as the current state and moves
                // the applicant to INTERVIEW; the list position goes to the task's constructor.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.statustitle) + "\"" + detail.Data.processState.shortList
                                + "\" " + getString(R.string.status))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new ShortListTask(position).execute(detail.Data.State);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                break;

            /**
             * 邮箱快捷点击事件
             */
            case R.id.tv_email:
                // Builds a mail intent addressed to the applicant with an empty subject and lets
                // the user choose the mail app.
                String email = detail.Data.applicantEmail;
                Intent data = new Intent(Intent.ACTION_SEND);
                data.setType("plain/text");
                String[] shareEmail = {email};//收件人
                data.putExtra(Intent.EXTRA_EMAIL, shareEmail);
                data.putExtra(Intent.EXTRA_SUBJECT, "");//主题
                startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
                break;

            default:
                break;
        }
    }

    /**
     * 点击图标弹出查看全部评分
     *
     * @param scoreJson
     */
    public void showScoreMenu(ScoreJson scoreJson) {
        //自定义布局
        List<ScoreJson.ScoreDetail> listBeans = scoreJson.Data;
        // Shows all rating tags in a one-column list inside the bottom popup. The submit button
        // copies id, name and score of every tag into TagsDetails objects, serializes them with
        // Gson and posts them with AddRateTask; the scores are read from listBeans, the list also
        // given to ScoreAdapter.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_score_menu, null);
        RecyclerView listview = view.findViewById(R.id.listview_mark);
        listview.setLayoutManager(new GridLayoutManager(this, 1));
        ScoreAdapter scoreAdapter = new ScoreAdapter(this, listBeans);
        listview.setAdapter(scoreAdapter);
        listview.setLayoutFrozen(false);
        TextView submitBtn = view.findViewById(R.id.iv_rate);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TagsDetails> tagList = new ArrayList<>();
                for (int i = 0; i < listBeans.size(); i++) {
                    String itemScore = listBeans.get(i).score;
                    TagsDetails tag = new TagsDetails();
                    tag.id = listBeans.get(i).id;
                    tag.name = listBeans.get(i).name;
                    tag.score = listBeans.get(i).score;
                    tagList.add(tag);
                    // A tag with score "" or "0" stops the whole submit with a toast, and nothing
                    // is sent. With tags scored "4", "0", "5", the loop copies the first, stops at
                    // the second and clears the copy.
                    if (itemScore.equals("") || itemScore == null || itemScore.isEmpty() || itemScore.equals("0")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.select_rating), Toast.LENGTH_SHORT).show();
                        tagList.clear();
                        return;
                    }
                }
                // Turns the JSON into bytes in the default charset and back into a String before
                // it is handed to AddRateTask.
                String tagJson = new String(new Gson().toJson(tagList).getBytes());
                new AddRateTask().execute(applicationId, token, tagJson);
            }
        });
        showPopup(view);
    }

    /**
     * 从底部弹出窗体
     */
    @SuppressLint("WrongConstant")
    private void showPopup(View v) {
        //这里设为自适应
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Every popup of this screen (score, comment, share, interview) goes through here and is
        // stored in the single popupWindow field, which therefore refers to the popup shown last;
        // tasks dismiss it after a reply.
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // The interceptor returns false, so touches continue to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //背景颜色
        ColorDrawable background = new ColorDrawable(0xb0000000);
        // With the popup focusable and a background drawable set, a touch outside it or the back
        // key dismisses it.
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This call replaces the mode set on the line above, so ADJUST_RESIZE is the one in
        // effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The window dims to 0.2 while the popup shows. onDismiss restores 1 for every kind of
        // dismissal.
        setWindowAlpha(0.2f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * 设置弹出窗体时 背景变暗
     */
    public void setWindowAlpha(Float f) {
        // The changed attributes take effect only when written back with setAttributes; the alpha
        // applies to the whole activity window behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.0-1.0
        lp.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * WhatsAPP
     */
    private void shareToWhatsApp(String title) {
        // setPackage limits the send intent to the WhatsApp package; the chooser is titled with
        // the activity title.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_TEXT, title);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getTitle()));
    }

    /**
     * 复制链接到剪切板
     *
     * @param res
     */
    private void copyToClipboard(String res) {
        // Puts the link on the clipboard as plain text, replacing what was there, then confirms
        // with a toast.
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.setText(res);
        showShortToast("分享链接已经放入剪切板");
    }

    /**
     * 邮箱传输数据
     *
     * @param msg     正文
     * @param subject 主题
     */
    private void shareByEmail(String msg, String subject) {
        // Html.fromHtml turns the server's HTML into styled text for the mail body; the chooser
        // lets the user pick the mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 主题
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg)); // 正文
        startActivity(Intent.createChooser(intent, "Email:"));
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat(String title, String url, String content, String decription, Bitmap thumb) {
        // Builds a WeChat web-page message: the title is the applicant's name, the description is
        // a fixed prefix, the position name, a newline and the rating text, and the thumbnail is
        // the video cover or a bundled drawable compressed by BitmapCompressor. It goes to a chat
        // session with a transaction id unique to the millisecond.
        WXWebpageObject webpage = new WXWebpageObject();   //创建新的对象获取url
        //设置url
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title; //设置标题
        msg.description = getString(R.string.positionshare) + content + "\n" + decription;   //设置描述
        if (thumb == null) {
            msg.thumbData = BitmapCompressor.compress(BitmapFactory.decodeResource(getResources(), R.drawable.head), true);  //设置缩略图
        } else {
            msg.thumbData = BitmapCompressor.compress(thumb, true);  //设置缩略图
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//设置场景
        wxApi.sendReq(req);
    }

    /**
     * Appends the current millisecond time to the type, so "webpage" at time 1234 gives
     * "webpage1234"; a null type gives only the digits of the time.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Chooses its branch by the result code alone and ignores requestCode: 1005 mention picker,
     * 1003 interview scheduled, 1006 interview changed, 1500 interviewers chosen, 1007 full
     * reload, 1011 and 1012 report reload. Branches 1005, 1003, 1006 and 1500 read extras, so they
     * need a non-null data Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1005) {//评论接收信息
            atStr = data.getStringExtra("AtStr");
            AtJson = data.getStringExtra("AtJson");
            // Appends the picked names and a space to the text already typed and moves the caret
            // to the end.
            ev_Comment.setText(ev_Comment.getText().toString() + atStr + " ");
            ev_Comment.setSelection(ev_Comment.getText().length());
        } else if (resultCode == 1003) {//面试接收信息
            String codeString = data.getStringExtra("s");
            Gson gson = new Gson();
            try {
                // The child screen passes the raw reply of the schedule request, which Gson parses
                // as it is. The parsed object stays in result, and the modify action prefers it
                // over the data loaded with the page.
                result = gson.fromJson(codeString, InterviewResultDatabases.class);
                // Clears the process timeline before it is rebuilt from the reply's InterviewInfo
                // list.
                layout_ll.removeAllViewsInLayout();
                int count = result.Data.InterviewInfo.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        addProcessItem(i, count, result.Data.InterviewInfo.get(i).title, result.Data.InterviewInfo.get(i).time,
                                result.Data.InterviewInfo.get(i).content, result.Data.InterviewInfo.get(i).cancelTime);
                    }
                }
                bindInterviewResult(result);
                // Copies the new interview into the loaded detail so the cancel action, which
                // reads detail.Data.interviewDetails.interviewId, targets this interview.
                detail.Data.interviewDetails = result.Data.interviewDetails;
                // State "1" and schedule state "2" tell the list that an interview was scheduled.
                broadcastRefresh("scheduleInterview", position, "", false, "", "1", "2");
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 1006) {//更新流程
            String codeString2 = data.getStringExtra("s");
            Gson gson2 = new Gson();
            try {
                // This screen's reply arrives URL-encoded, so it is decoded as UTF-8 before Gson
                // parses it.
                result = gson2.fromJson(URLDecoder.decode(codeString2, "UTF-8"), InterviewResultDatabases.class);
                layout_ll.removeAllViewsInLayout();
                int count = result.Data.InterviewInfo.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        addProcessItem(i, count, result.Data.InterviewInfo.get(i).title, result.Data.InterviewInfo.get(i).time,
                                result.Data.InterviewInfo.get(i).content, result.Data.InterviewInfo.get(i).cancelTime);
                    }
                }
                bindInterviewResult(result);
                // Same state values as after scheduling, under the type "modifyInterview".
                broadcastRefresh("modifyInterview", position, "", false, "", "1", "2");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 1500) {
            String interviewerJson = data.getStringExtra("interviewDetailJson");
            // The chosen interviewers' JSON moves the applicant to INTERVIEW; refresh type "1"
            // makes ChangeStateTask pick the offer_interview hint.
            new ChangeStateTask().execute("", TypeUtils.INTERVIEW, "", "", interviewerJson, currentState, "1");
        } else if (resultCode == 1007) {
            loadingHelper.show();
            // bindDetail only adds rows and never clears them, so the old rows are removed first;
            // without this a reload would show every section twice.
            clearDetailViewsAndShowDialog();
            new LoadDetailTask().execute(applicantId, token);
        } else if (resultCode == 1011) {
            loadingHelper.show();
            // 1011 and 1012 reload only the report section.
            new ReloadDetailTask().execute(applicantId, token);
        } else if (resultCode == 1012) {
            loadingHelper.show();
            new ReloadDetailTask().execute(applicantId, token);
        }
    }

    /**
     * 清空当前的视图
     */
    private void clearDetailViewsAndShowDialog() {
        // Covers every container that bindDetail and showRadarChart fill with addView.
        linScoreNew.removeAllViews();
        linear_detail_head_new.removeAllViews();
        commentsll.removeAllViews();
        layout_ll.removeAllViews();
        videoll.removeAllViews();
        linear_detail_head.removeAllViews();
        layout_pingfen.removeAllViews();
    }

    /**
     * 显示评论输入框
     */
    public void showCommentInput(String commentId, String commentUserId, String userName) {
        //软键盘显示与关闭
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Empty commentId, commentUserId and userName mean a new top-level comment; non-empty
        // values make the popup a reply to that comment. The method builds the input popup, wires
        // its text and voice switch, the recording button and the send button, and shows it
        // through showPopup.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        //自定义布局
        View view = LayoutInflater.from(this).inflate(R.layout.comment_popwindow, null);
        ev_Comment = view.findViewById(R.id.ev_comment);

        // A reply shows its addressee in the hint.
        if (!userName.equals("")) {
            ev_Comment.setHint(getString(R.string.to) + "：" + userName);
        }

        //动态过滤器
        ev_Comment.setFilters(new InputFilter[]{new MentionFilter()});
        btn_talk = view.findViewById(R.id.btn_talk);
        iv_btn_send = view.findViewById(R.id.iv_btn_send);
        iv_newvoice = view.findViewById(R.id.iv_newvoice);
        iv_newText = view.findViewById(R.id.iv_newText);
        iv_newvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the popup to voice mode by hiding the text box and send button and
                // showing the hold-to-talk button; the text icon below reverses this.
                iv_newvoice.setVisibility(View.GONE);
                iv_newText.setVisibility(View.VISIBLE);
                iv_btn_send.setVisibility(View.GONE);
                ev_Comment.setVisibility(View.GONE);
                btn_talk.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        iv_newText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_newText.setVisibility(View.GONE);
                iv_newvoice.setVisibility(View.VISIBLE);
                iv_btn_send.setVisibility(View.VISIBLE);
                ev_Comment.setVisibility(View.VISIBLE);
                btn_talk.setVisibility(View.GONE);
                //软键盘显示与关闭
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //长按开始录音
        btn_talk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each recording is named after the current millisecond time, so every recording
                // gets its own file.
                fileName = "" + System.currentTimeMillis();
                try {
                    startDate = new Date(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog gets the file name and addressee of this recording.
                menuWindow = new VoiceRecordDialog(ApplicantDetailActivity.this, fileName, userName);
                menuWindow.getWindow().setBackgroundDrawable(new ColorDrawable());
                menuWindow.show();
                recordFlag = true;
                // timerRunning has to be true before the timer thread starts. Otherwise the thread's
                // loop exits at once and the 60-second cutoff never fires.
                timerRunning = true;
                new Thread(runnable).start();
                return false;
            }
        });

        //松开结束录音，未上滑则发送
        btn_talk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first event after a reset stores its y; later events are compared with this
                // start point.
                if (startY == -1) {
                    startY = event.getY();
                }
                if (!recordFlag) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        timerRunning = false;
                        recordFlag = false;
                        endDate = new Date(System.currentTimeMillis());
                        menuWindow.dismiss();
                        // Sends only if the finger did not slide up by 50 pixels or more. With
                        // startY 200, a release at 180 gives 230 > 200 and sends; a release at 120
                        // gives 170 > 200, which fails, so the recording is not sent.
                        if (event.getY() + 50 > startY) {
                            sendVoiceComment(commentId, commentUserId, userName);
                            startY = -1;
                        }
                    } catch (Exception e) {
                        System.out.println(e.toString());
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        iv_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog shown here is dismissed by CommentTask's showCommentResult
                // when a reply arrives.
                loadingHelper.show();
                if (ev_Comment.getText().toString() != null) {
                    String commentTopComment = ev_Comment.getText().toString();

                    //回复评论
                    if (userName.equals("")) {
                        if (!"".equals(AtJson) && AtJson != null) {
                            new CommentTask().execute(applicationId, "", "", "", commentTopComment, "0", "0", AtJson, "", "");
                        } else {
                            new CommentTask().execute(applicationId, "", "", "", commentTopComment, "0", "0", "", "", "");
                        }
                    } else {
                        if (!"".equals(AtJson) && AtJson != null) {
                            new CommentTask().execute(applicationId, commentId, commentUserId, userName, commentTopComment, "1", "0", AtJson, "", "");
                        } else {
                            new CommentTask().execute(applicationId, commentId, commentUserId, userName, commentTopComment, "1", "0", "", "", "");
                        }
                    }
                }
            }
        });

        //显示
        showPopup(view);
    }

    /**
     * 发送语音评论
     *
     * @param commentId
     * @param commentUserId
     * @param userName
     */
    private void sendVoiceComment(String commentId, String commentUserId, String userName) {
        //从录音位置取出录音文件进行base64编码
        String audiopath = getFilesDir() + "/audio/" + fileName + ".amr";
        // Reads the recording at files/audio/<fileName>.amr, Base64-encodes it and posts it with
        // CommentTask, sending the duration in whole seconds in place of text. Integer division
        // truncates: 2900 ms gives 2, and 800 ms gives 0, which is rejected as too short.
        long times = (endDate.getTime() - startDate.getTime()) / 1000;
        if (times < 1) {
            Toast.makeText(this, "太短了", Toast.LENGTH_SHORT).show();
            return;
        }
        String audioBase64 = null;
        try {
            audioBase64 = FileHelper.encodeFileToBase64(audiopath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty addressee makes a top-level voice comment, type "0"; otherwise a reply, type
        // "1". Message type "1" marks voice in both.
        if ("".equals(userName) || userName == null) {
            new CommentTask().execute(applicationId, "", "", "", String.valueOf(times), "0", "1", "", audioBase64);
        } else {
            new CommentTask().execute(applicationId, commentId, commentUserId, userName, String.valueOf(times), "1", "1", "", audioBase64);
        }
    }

    /**
     * 显示Applicant的详细信息
     *
     * @param detail
     */
    private void bindDetail(ApplicantDetail detail) {
        // Fills every section from a loaded detail in a fixed order: header fields, profile
        // picture and video cover, rating panel, rater avatars, videos, interview card, process
        // timeline, comments, application-form row and reports. It only adds rows, so calling it
        // again needs clearDetailViewsAndShowDialog first.
        String stateName = detail.Data.stateName;
        titleTV.setText(stateName);
        tv_formScore.setText(detail.Data.formScore);
        // An empty state name hides the state label.
        if (!stateName.isEmpty() && !stateName.equals("")) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(stateName);
        } else {
            tvState.setVisibility(View.GONE);
        }
        String phone = detail.Data.applicantMobile;
        tvPhone.setText(phone);
        String email = detail.Data.applicantEmail;
        emailTV.setText(email);
        userNameTV.setText(detail.Data.applicantName);
        userNameTV.getPaint().setFakeBoldText(true);
        String picId = detail.Data.pictureId;
        if (!picId.isEmpty() && picId != null) {
            Picasso.with(this).load(picId).placeholder(R.drawable.yunmianshitx_pic).error(R.drawable.yunmianshitx_pic).into(profile_IV);
        }
        // Only the first video's cover is fetched, on a background thread, for use as the share
        // thumbnail.
        if (detail.Data.applicantVideo.size() > 0) {
            imgUrl = detail.Data.applicantVideo.get(0).image;
            new Thread(new PictureLoader()).start();
        }
        // rateType "0" or null shows the old rating panel; "1" shows the new panel and, when
        // scoreArr has entries, one row per rule.
        String rateType = detail.Data.rateType;
        if (rateType != null) {
            if (rateType.equals("0")) {
                rel_rate.setVisibility(View.VISIBLE);
                rel_rate_new.setVisibility(View.GONE);
            } else if (rateType.equals("1")) {
                rel_rate.setVisibility(View.GONE);
                rel_rate_new.setVisibility(View.VISIBLE);

                if (detail.Data.scoreArr.size() > 0) {
                    addScores();
                }
            }
        } else {
            rel_rate.setVisibility(View.VISIBLE);
            rel_rate_new.setVisibility(View.GONE);
        }
        //评价值显示页面
        avgRate = detail.Data.avgRate;
        // Maps the average to a colour band by the ranges [0,1], (1,2], (2,3], (3,4] and (4,5];
        // for "3.5" the (3,4] band applies. A value outside 0 to 5 matches no band and leaves the
        // earlier background and label in place, and parseFloat throws on text that is not a
        // number.
        if (!avgRate.isEmpty() && !avgRate.equals("") && avgRate != null) {
            tvUnRateNumber.setVisibility(View.GONE);
            tvUnRateNumberDers.setVisibility(View.GONE);
            tvScores.setVisibility(View.VISIBLE);
            tv_scores_new_des.setVisibility(View.VISIBLE);
            tv_scores.setText(avgRate);
            tvScores.setText(avgRate);
            Float f = Float.parseFloat(avgRate);
            if (f >= 0 && f <= 1) {
                rel_rate_score_bj.setBackground(getDrawable(R.drawable.jicha_bj));
                tv_scores_new_des.setText(getString(R.string.jicha));
                tv_scores_new_des.setBackground(getDrawable(R.drawable.jicha_frame));
                tv_scores_new_des.setTextColor(getColor(R.color.red_dark));
                tvScores.setTextColor(getColor(R.color.red_dark));
            } else if (f > 1 && f <= 2) {
                rel_rate_score_bj.setBackground(getDrawable(R.drawable.qianjia_bj));
                tv_scores_new_des.setText(getString(R.string.qianjia));
                tv_scores_new_des.setBackground(getDrawable(R.drawable.qianjia_frame));
                tv_scores_new_des.setTextColor(getColor(R.color.color_qianjia));
                tvScores.setTextColor(getColor(R.color.color_qianjia));
            } else if (f > 2 && f <= 3) {
                rel_rate_score_bj.setBackground(getDrawable(R.drawable.yiban_bj));
                tv_scores_new_des.setText(getString(R.string.yiban));
                tv_scores_new_des.setBackground(getDrawable(R.drawable.yiban_frame));
                tv_scores_new_des.setTextColor(getColor(R.color.color_yiban));
                tvScores.setTextColor(getColor(R.color.color_yiban));
            } else if (f > 3 && f <= 4) {
                rel_rate_score_bj.setBackground(getDrawable(R.drawable.lianghao_bj));
                tv_scores_new_des.setText(getString(R.string.lianghao));
                tv_scores_new_des.setBackground(getDrawable(R.drawable.lianghao_frame));
                tv_scores_new_des.setTextColor(getColor(R.color.color_lianghao));
                tvScores.setTextColor(getColor(R.color.color_lianghao));
            } else if (f > 4 && f <= 5) {
                rel_rate_score_bj.setBackground(getDrawable(R.drawable.youxiu_bj));
                tv_scores_new_des.setText(getString(R.string.youxiu));
                tv_scores_new_des.setBackground(getDrawable(R.drawable.youxiu_frame));
                tv_scores_new_des.setTextColor(getColor(R.color.color_youxiu));
                tvScores.setTextColor(getColor(R.color.color_youxiu));
            }
        } else {
            // Unrated: shows the unrated text and the count from noScoreCount on its own
            // background.
            tv_scores.setText(getString(R.string.unrate));
            tv_scores.setTextColor(getResources().getColor(R.color.black));
            tvUnRateNumberDers.setVisibility(View.VISIBLE);
            tvScores.setVisibility(View.GONE);
            tv_scores_new_des.setVisibility(View.GONE);
            tvUnRateNumber.setText(detail.Data.noScoreCount);
            rel_rate_score_bj.setBackground(getDrawable(R.drawable.weipingfen_bj));
        }

        int rateCount = detail.Data.rateCount;
        // A negative count hides the count row and the radar layout and shows "0"; zero and above
        // show the count.
        if (rateCount < 0) {
            rel_rate_number.setVisibility(View.GONE);
            layout_pingfen.setVisibility(View.GONE);
            tv_rate_number.setText("0");
            tvRateNumber.setText("0");
        } else {
            rel_rate_number.setVisibility(View.VISIBLE);
            layout_pingfen.setVisibility(View.VISIBLE);
            tv_rate_number.setText("" + rateCount);
            tvRateNumber.setText("" + rateCount);
        }

        /**
         * 加载头像
         */
        loadScoreAvatars(detail);

        // loadScoreAvatars fills the old header and loadRateAvatars the new one from the same
        // rateUsers list.
        loadRateAvatars(detail);

        /**
         * 加载视频
         */
        addVideos();

        /**
         * 加载面试卡片
         */
        showInterviewCard();

        /**
         * 加载面试进度
         */
        addInterviews();

        bindComments(detail.Data.comment);

        String isshow = detail.Data.hasApplicationForm;
        // A value other than "1" or "0" leaves the row as it is.
        if (isshow.equals("1")) {
            findViewById(R.id.rel_more).setVisibility(View.VISIBLE);
        } else if (isshow.equals("0")) {
            findViewById(R.id.rel_more).setVisibility(View.GONE);
        }
        /**
         * 加载新报告
         */
        if (detail.Data.reportV2 != null && (detail.Data.reportV2.company.size() != 0 || detail.Data.reportV2.person.size() != 0)) {
            // The report section shows when either list is non-empty, and each column hides when
            // its own list is empty. A list of more than three items shows its first three and a
            // "more" link: five person reports show three plus the link, while three show all
            // three and no link.
            findViewById(R.id.ll_geren).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_qiye).setVisibility(View.VISIBLE);

            if (detail.Data.reportV2.company.size() == 0) {
                findViewById(R.id.ll_qiye).setVisibility(View.GONE);
            }
            if (detail.Data.reportV2.person.size() == 0) {
                findViewById(R.id.ll_geren).setVisibility(View.GONE);
            }
            ll_baogao.setVisibility(View.VISIBLE);
            personPreview.clear();
            companyPreview.clear();
            if (detail.Data.reportV2.person.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    ApplicantDetail.Report report = detail.Data.reportV2.person.get(i);
                    personPreview.add(report);
                }
                findViewById(R.id.ll_more_person).setVisibility(View.VISIBLE);
                personReports = personPreview;
            } else {
                findViewById(R.id.ll_more_person).setVisibility(View.GONE);
                personReports = detail.Data.reportV2.person;
            }
            if (detail.Data.reportV2.company.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    ApplicantDetail.Report report = detail.Data.reportV2.company.get(i);
                    companyPreview.add(report);
                }
                findViewById(R.id.ll_more_company).setVisibility(View.VISIBLE);
                companyReports = companyPreview;
            } else {
                findViewById(R.id.ll_more_company).setVisibility(View.GONE);
                companyReports = detail.Data.reportV2.company;
            }

            // New adapters are built over the chosen lists each time, and the item listeners index
            // into personReports and companyReports.
            gRAdapter = new ReportAdapter2(personReports, this);
            GV_geren.setAdapter(gRAdapter);
            gRAdapter.notifyDataSetChanged();
            qRAdapter = new ReportAdapter2(companyReports, this);
            GV_gongsi.setAdapter(qRAdapter);
            qRAdapter.notifyDataSetChanged();

            GV_geren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A bought report opens at once; otherwise the user confirms, and
                    // checkReportPurchase opens it only if the server accepts the purchase.
                    Intent intent = new Intent(ApplicantDetailActivity.this, ReportActivity.class);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("reportId", personReports.get(i)._id);
                    intent.putExtra("type", "0");
                    intent.putExtra("isUpdate", false);
                    if (personReports.get(i).isBuy) {
                        startActivity(intent);
                    } else {
                        AlertDialog dialog5 = new AlertDialog.Builder(ApplicantDetailActivity.this)
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.alertbaogao))
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        loadingHelper.show();
                                        checkReportPurchase(intent, personReports.get(i)._id, i, 0);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        dialog5.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                        dialog5.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                    }
                }
            });
            GV_gongsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(ApplicantDetailActivity.this, ReportActivity.class);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("reportId", companyReports.get(i)._id);
                    intent.putExtra("type", "1");
                    intent.putExtra("isUpdate", false);
                    if (companyReports.get(i).isBuy) {
                        startActivity(intent);
                    } else {
                        AlertDialog dialog5 = new AlertDialog.Builder(ApplicantDetailActivity.this)
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.alertbaogao))
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        loadingHelper.show();
                                        checkReportPurchase(intent, companyReports.get(i)._id, i, 1);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        dialog5.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                        dialog5.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                    }
                }
            });
        } else {
            ll_baogao.setVisibility(View.GONE);
        }
    }

    /**
     * 检查报告点数并购买报告
     */
    private void checkReportPurchase(Intent finalIntent, String id, int i, int isEnterprise) {
        // Posts {"reportId": id} with the token as Authorization through OkHttp. The callback runs
        // off the main thread; on Code 0 it marks the report at index i as bought in the person
        // list (isEnterprise 0) or the company list (1), refreshes that grid on the UI thread and
        // opens the report; otherwise it shows the server error.
        String apiUrl = getString(R.string.sever_url) + getString(R.string.IsEnoughReportPoints);
        JSONObject object = new JSONObject();
        try {
            object.put("reportId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requetsBody = object.toString();
        RequestBody intentBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requetsBody);
        Request okHttpRequest = new Request.Builder().url(apiUrl).post(intentBody).addHeader("Authorization", token).build();
        new OkHttpClient().newCall(okHttpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("ContentValues", "失败");
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept in a local string.
                String result = response.body().string();
                if (result != null) {
                    loadingHelper.dismiss();
                    Gson gson = new Gson();
                    ReportBuy reportBuy = gson.fromJson(result, ReportBuy.class);
                    if (reportBuy.Code == 0) {
                        if (isEnterprise == 0) {
                            personReports.get(i).isBuy = true;
                            // Adapter changes must be announced on the UI thread, hence
                            // runOnUiThread from this callback.
                            runOnUiThread(gRAdapter::notifyDataSetChanged);
                        } else if (isEnterprise == 1) {
                            companyReports.get(i).isBuy = true;
                            runOnUiThread(qRAdapter::notifyDataSetChanged);
                        }
                        startActivity(finalIntent);
                    } else {
                        showToast(reportBuy.Error);
                    }
                }
            }
        });
    }

    private void bindComments(List<comment> comments) {
        int count = comments.size();
        if (count > 0) {
            tv_isComment.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
                String commentType = comments.get(i).commentType;//commentType:0 为主评语 1：回复
                String commentUserName = comments.get(i).commentUserName;//主评语人名
                String commentUserId = comments.get(i).commentUserId;//主评论userID
                String commentId = comments.get(i).commentId;//主评论commentID
                String msg_comments = comments.get(i).content;//主评论内容
                String messageType = comments.get(i).messageType;//0：文本评论 1：语音评论
                String ToUId = comments.get(i).replyUserId;//被回复人的userID
                String ToUName = comments.get(i).replyUserName;//被回复人的名称
                String ReplyContent = comments.get(i).content;//回复内容
                SpannableStringBuilder builder;
                if (messageType.equals("1")) {
                    builder = new SpannableStringBuilder("");
                } else {
                    builder = new SpannableStringBuilder(msg_comments);
                }
                if (commentType.equals("0")) {
                    int len = comments.get(i).at.size();
                    if (len > 0) {
                        for (int j = 0; j < len; j++) {
                            String ToUIds = comments.get(i).at.get(j).userId;
                            builder = SpanUtils.colorize(builder, "@" + comments.get(i).at.get(j).userName);
                        }
                        if (messageType.equals("1")) {
                            addCommentItem(i, commentUserId, builder, commentId, commentUserId, commentUserName, "1", msg_comments);
                        } else {
                            addCommentItem(i, commentUserId, builder, commentId, commentUserId, commentUserName, "0", "");
                        }
                    } else {
                        if (messageType.equals("1")) {
                            addCommentItem(i, commentUserId, builder, commentId, commentUserId, commentUserName, "1", msg_comments);
                        } else {
                            addCommentItem(i, commentUserId, builder, commentId, commentUserId, commentUserName, "0", "");
                        }
                    }
                } else {
                    int len = comments.get(i).at.size();
                    SpannableStringBuilder builder1;
                    if (messageType.equals("1")) {
                        // A voice reply gets only the prefix, since its content is the duration
                        // and not text.
                        builder1 = new SpannableStringBuilder(getString(R.string.to) + " " + ToUName + ": ");
                    } else {
                        builder1 = new SpannableStringBuilder(getString(R.string.to) + " " + ToUName + ": " + ReplyContent);
                    }

                    builder1 = SpanUtils.colorize(builder1, getString(R.string.to));
                    if (len > 0) {
                        for (int j = 0; j < len; j++) {
                            String ToUIds = comments.get(i).at.get(j).userId;
                            builder1 = SpanUtils.colorize(builder1, "@" + comments.get(i).at.get(j).userName);
                        }
                        if (messageType.equals("1")) {
                            addCommentItem(i, commentUserId, builder1, commentId, commentUserId, commentUserName, "1", msg_comments);
                        } else {
                            addCommentItem(i, commentUserId, builder1, commentId, commentUserId, commentUserName, "0", "");
                        }
                    } else {
                        if (messageType.equals("1")) {
                            addCommentItem(i, commentUserId, builder1, commentId, commentUserId, commentUserName, "1", msg_comments);
                        } else {
                            addCommentItem(i, commentUserId, builder1, commentId, commentUserId, commentUserName, "0", "");
                        }
                    }
                }
            }
        } else {
            tv_isComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加视频
     */
    private void addVideos() {
        // Indexes are passed 1-based so addVideoItem can compare the last one with videoCount.
        videoCount = detail.Data.applicantVideo.size();
        if (videoCount > 0) {
            videolayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < videoCount; i++) {
                String questionId = detail.Data.applicantVideo.get(i).id;
                String quesitonId = detail.Data.applicantVideo.get(i).quesitonId;
                String title = detail.Data.applicantVideo.get(i).questionDesc;
                String imgUrl = detail.Data.applicantVideo.get(i).image;
                String videoUrl = detail.Data.applicantVideo.get(i).videoUrl;

                addVideoItem(i + 1, questionId, quesitonId, title, imgUrl, videoUrl);
            }
        } else {
            videolayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加评分
     */
    private void addScores() {
        // Passes each rule's fields from scoreArr to addScoreItem, which appends one row to
        // linScoreNew per rule.
        int scoreCount = detail.Data.scoreArr.size();
        if (scoreCount > 0) {
            for (int i = 0; i < scoreCount; i++) {
                String title = detail.Data.scoreArr.get(i).title;
                String itemsScore = detail.Data.scoreArr.get(i).itemsScore;
                String itemsTotalScore = detail.Data.scoreArr.get(i).itemsTotalScore;
                String myScore = detail.Data.scoreArr.get(i).myScore;
                String smallAvg = detail.Data.scoreArr.get(i).smallAvg;
                String ruleId = detail.Data.scoreArr.get(i).ruleId;
                addScoreItem(i, ruleId, title, itemsScore, itemsTotalScore, myScore, smallAvg);
            }
        }
    }

    /**
     * 添加面试进度
     */
    private void addInterviews() {
        // The total is passed with each index so addProcessItem can draw the last entry
        // differently.
        int count = detail.Data.InterviewInfo.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                addProcessItem(i, count, detail.Data.InterviewInfo.get(i).title, detail.Data.InterviewInfo.get(i).time,
                        detail.Data.InterviewInfo.get(i).content, detail.Data.InterviewInfo.get(i).cancelTime);
            }
        }
    }

    /**
     * 显示面试卡片
     */
    private void showInterviewCard() {
        // The card shows only when interviewState is 1. A missing title falls back to the
        // interview label followed by the applicant name. An expired interview hides the action
        // row; type "1" makes the start row open a meeting through ChannelIdTask, and type "0"
        // makes it unclickable.
        if (detail.Data.interviewState == 1) {
            rel_interviewdetail.setVisibility(View.VISIBLE);
            String title = detail.Data.interviewDetails.title;
            String interviewPlace = detail.Data.interviewDetails.interviewPlace;
            String interviewTime = detail.Data.interviewDetails.interviewTime;
            String remark = detail.Data.interviewDetails.remark;
            if (title != null && !title.isEmpty()) {
                tvInterview_title.setText(title);
            } else {
                tvInterview_title.setText(getString(R.string.Interview) + detail.Data.applicantName);
            }
            tvInterviewPlace.setText(interviewPlace);
            tvInterviewTime.setText(interviewTime);
            tv_interviewdetail_remark.setText(remark);
            if (detail.Data.interviewDetails.isExpired) {
                vw_line.setVisibility(View.GONE);
                linear_interview.setVisibility(View.GONE);
            } else {
                vw_line.setVisibility(View.VISIBLE);
                linear_interview.setVisibility(View.VISIBLE);
            }
            String interviewType = detail.Data.interviewDetails.interviewType;
            if (interviewType.equals("0")) {
                videoIconIV.setVisibility(View.GONE);
                layout_startinterview.setClickable(false);
            } else if (interviewType.equals("1")) {
                videoIconIV.setVisibility(View.VISIBLE);
                layout_startinterview.setClickable(true);
                layout_startinterview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ChannelIdTask().execute(detail.Data._id);
                    }
                });
            }
        } else {
            rel_interviewdetail.setVisibility(View.GONE);
        }
    }

    /**
     * 显示安排/修改后的面试卡片
     */
    private void bindInterviewResult(InterviewResultDatabases interviewResult) {
        // Fills the same card from a schedule or modify reply, and returns without changes when
        // the reply has no interviewDetails. The fallback title puts a space between label and
        // name, and the start row requests the channel for interviewResult.Data.applicationId.
        if (interviewResult.Data.interviewDetails == null) {
            return;
        }
        rel_interviewdetail.setVisibility(View.VISIBLE);
        String title = interviewResult.Data.interviewDetails.title;
        String interviewTime = interviewResult.Data.interviewDetails.interviewTime;
        String remark = interviewResult.Data.interviewDetails.remark;
        if (title != null && !title.isEmpty()) {
            tvInterview_title.setText(title);
        } else {
            tvInterview_title.setText(getString(R.string.Interview) + " " + detail.Data.applicantName);
        }
        tvInterviewPlace.setText(interviewResult.Data.interviewDetails.interviewPlace);
        tvInterviewTime.setText(interviewTime);
        tv_interviewdetail_remark.setText(remark);
        String interviewType = interviewResult.Data.interviewDetails.interviewType;
        if (interviewType.equals("0")) {
            videoIconIV.setVisibility(View.GONE);
            layout_startinterview.setClickable(false);
        } else if (interviewType.equals("1")) {
            videoIconIV.setVisibility(View.VISIBLE);
            layout_startinterview.setClickable(true);
            layout_startinterview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ChannelIdTask().execute(interviewResult.Data.applicationId);
                }
            });
        }
        if (interviewResult.Data.interviewDetails.isExpired) {
            vw_line.setVisibility(View.GONE);
            linear_interview.setVisibility(View.GONE);
        } else {
            vw_line.setVisibility(View.VISIBLE);
            linear_interview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 自定义布局，添加视频
     *
     * @param index
     * @param questionId
     * @param quesitonId
     * @param questionDesc
     * @param imgUrl
     * @param videoUrl
     */
    public void addVideoItem(int index, String questionId, String quesitonId, String questionDesc, String imgUrl, String videoUrl) {
        // Each thumbnail is a square a quarter of the screen width wide, so a 1080-pixel-wide
        // screen gives 270 by 270 pixels. Tapping it opens VideoPlayerActivity with the video URL
        // under "videoId".
        View itemView = View.inflate(getApplicationContext(), R.layout.item_interviewvideo, null);
        TextView title = itemView.findViewById(R.id.tv_title);
        View view_video_line = itemView.findViewById(R.id.view_video_line);
        ImageView thumbNail = itemView.findViewById(R.id.iv_applicantdetail_thumbnail);
        RelativeLayout rel_thumbnail = itemView.findViewById(R.id.rel_applicantdetail_thumbnail);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screeWidth = displayMetrics.widthPixels;

        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) thumbNail.getLayoutParams();
        Params.width = screeWidth / 4;
        Params.height = screeWidth / 4;
        thumbNail.setLayoutParams(Params);

        title.setText(questionDesc);
        Picasso.with(getApplicationContext()).load(imgUrl).placeholder(R.drawable.liebiao_zanwpic).error(R.drawable.liebiao_zanwpic).into(thumbNail);
        videoll.addView(itemView);

        if (index == videoCount) {
            view_video_line.setVisibility(View.GONE);
        }
        rel_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplicantDetailActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoId", videoUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * 自定义布局，添加评分项
     *
     * @param index
     * @param ruleId
     * @param title
     * @param itemsScore
     * @param itemsTotalScore
     * @param myScore
     * @param smallAvg
     */
    public void addScoreItem(int index, String ruleId, String title, String itemsScore, String itemsTotalScore, String myScore, String smallAvg) {
        // The rate_new_* fields are overwritten by every new row, so after the loop they refer to
        // the last one; the detail listener captures the method's parameters, so each row opens
        // its own rule. An empty myScore shows the not-yet-scored block instead of the user's
        // score.
        itemView = View.inflate(this, R.layout.item_pingfen, null);
        rate_new_titletv = itemView.findViewById(R.id.tv_rate_new_title);
        rate_new_ItemsScoretv = itemView.findViewById(R.id.tv_rate_new_itemsScore);
        rate_new_smallAvgtv = itemView.findViewById(R.id.tv_rate_new_smallAvg);
        rate_new_ItemsTotalScoretv = itemView.findViewById(R.id.tv_rate_new_itemsTotalScore);
        rate_new_MyScore03tv = itemView.findViewById(R.id.tv_rate_new_myScore03);
        rate_new_MyScore02tv = itemView.findViewById(R.id.tv_rate_new_myScore02);
        rate_new_MyScore01tv = itemView.findViewById(R.id.tv_rate_new_myScore01);
        rate_new_MyScore03rel = itemView.findViewById(R.id.rel_rate_new_myScore03);
        rel_godetail = itemView.findViewById(R.id.rel_godetail);

        if (itemsScore.isEmpty() || itemsScore.equals("")) {
            rate_new_ItemsScoretv.setText("0.0");
            rate_new_ItemsScoretv.setTextColor(getResources().getColor(R.color.dark_red));
        } else {
            rate_new_ItemsScoretv.setText(smallAvg);
            rate_new_ItemsScoretv.setTextColor(getResources().getColor(R.color.colorpositionitemcount));
        }

        if (smallAvg.isEmpty() || smallAvg.equals("")) {
            rate_new_smallAvgtv.setText("0");
            rate_new_smallAvgtv.setTextColor(getResources().getColor(R.color.dark_red));
        } else {
            rate_new_smallAvgtv.setText(itemsScore);
            rate_new_smallAvgtv.setTextColor(getResources().getColor(R.color.colorpositionitemcount));
        }
        rate_new_ItemsTotalScoretv.setText(itemsTotalScore);
        if (myScore.isEmpty() || myScore.equals("")) {
            rate_new_MyScore03rel.setVisibility(View.VISIBLE);
            rate_new_MyScore02tv.setVisibility(View.GONE);
            rate_new_MyScore01tv.setVisibility(View.GONE);
        } else {
            rate_new_MyScore03rel.setVisibility(View.GONE);
            rate_new_MyScore02tv.setVisibility(View.VISIBLE);
            rate_new_MyScore01tv.setVisibility(View.VISIBLE);
            rate_new_MyScore02tv.setText(myScore);
        }
        rel_godetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplicantDetailActivity.this, RateDetailActivity.class);
                intent.putExtra("ruleId", ruleId);
                intent.putExtra("applicationId", applicationId);
                intent.putExtra("title", title);
                // RateDetailActivity is started with requestCode_ratedetail.
                startActivityForResult(intent, requestCode_ratedetail);
            }
        });

        rate_new_titletv.setText(title);
        rate_new_titletv.getPaint().setFakeBoldText(true);
        linScoreNew.addView(itemView);
    }

    /**
     * 添加面试(面试进度)
     *
     * @param index
     * @param size
     * @param title
     * @param time
     * @param content
     * @param cancelTime
     */
    public void addProcessItem(int index, int size, String title, String time, String content, String cancelTime) {
        // Adds one timeline entry. The last entry (index size - 1) gets a white connector and the
        // other dot image, which ends the line; earlier entries get the light connector. The
        // cancelled marker shows when cancelTime is non-empty.
        itemView = View.inflate(getApplicationContext(), R.layout.item_process, null);
        TextView tvProcessTitle = itemView.findViewById(R.id.tv_process_title);
        TextView tvProcessTime = itemView.findViewById(R.id.tv_process_time);
        ImageView iv_dot = itemView.findViewById(R.id.iv_dot);
        tvProcessTime.setText(time);
        TextView vertical_line = itemView.findViewById(R.id.vertical_line);
        TextView tv_process_content = itemView.findViewById(R.id.tv_process_content);
        RelativeLayout rel_Meetingcancle = itemView.findViewById(R.id.rel_Meetingcancle);
        if ("".equals(cancelTime) || cancelTime == null) {
            rel_Meetingcancle.setVisibility(View.GONE);
        } else {
            rel_Meetingcancle.setVisibility(View.VISIBLE);
        }
        if (index == size - 1) {
            vertical_line.setBackgroundColor(getResources().getColor(R.color.white));
            bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.yuanqiu_ziicon);
            iv_dot.setImageBitmap(bm);
        } else {
            vertical_line.setBackgroundColor(getResources().getColor(R.color.colorpositionlight));
            bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.yuanqiu_huiicon);
            iv_dot.setImageBitmap(bm);
        }
        try {
            // Title and content are URL-decoded as UTF-8, so "a%20b" and "a+b" both read "a b";
            // empty content hides its view.
            tvProcessTitle.setText(URLDecoder.decode(title, "utf-8"));
            if (content == null || content == "" || content.isEmpty()) {
                tv_process_content.setVisibility(View.GONE);
                layout_ll.addView(itemView);
            } else {
                tv_process_content.setVisibility(View.VISIBLE);
                tv_process_content.setText(URLDecoder.decode(content, "utf-8"));
                layout_ll.addView(itemView);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加评论条目
     *
     * @param i
     * @param pictureUserId 头像对应的用户ID
     */
    public void addCommentItem(int i, String pictureUserId, SpannableStringBuilder spanStr, String commentId, String commentUserId, String userName, String hasAudio, String audioLength) {
        // Inflates one comment row. A voice clip's bar width follows its length, the first row
        // hides its separator, and initials show until the avatar picture loads. Tapping the clip
        // plays files/audio/<commentId>.amr if it exists, otherwise DownloadAudioTask fetches and
        // then plays it.
        View itemView = View.inflate(getApplicationContext(), R.layout.item_comment, null);
        View linear_lightItem = itemView.findViewById(R.id.view_comment_linelight);
        ImageView circleImageView = itemView.findViewById(R.id.iv_portrait);
        TextView tv_portraits = itemView.findViewById(R.id.tv_protrait);
        TextView tv_name = itemView.findViewById(R.id.tv_Name);
        TextView tv_content = itemView.findViewById(R.id.tv_content);
        RelativeLayout rel_Audio = itemView.findViewById(R.id.layout_audio);
        TextView tv_audiolength = itemView.findViewById(R.id.tv_audiolength);
        RelativeLayout rel_huifu = itemView.findViewById(R.id.rel_huifu);
        ImageView iv_Audio = itemView.findViewById(R.id.iv_audio);
        ImageView iv_Audioicon = itemView.findViewById(R.id.iv_audio_icon);

        // audioLength is "" for text comments; for voice it has to be a whole-number string such
        // as "5", or valueOf throws.
        if (!audioLength.equals("")) {
            int times = Integer.valueOf(audioLength).intValue();
            setAudioWidth(iv_Audio, times);
        }

        if (i == 0) {
            linear_lightItem.setVisibility(View.GONE);
        } else {
            linear_lightItem.setVisibility(View.VISIBLE);
        }
        tv_portraits.setText(initialsOf(userName));
        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                tv_portraits.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tv_portraits.setVisibility(View.VISIBLE);
            }
        };
        // The avatar URL is the server URL, the picture path and the commenter's user id.
        Picasso.with(this).load(getString(R.string.sever_url) + getString(R.string.GetPictureByUserIdCompany_url) + pictureUserId)
                .placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray).into(circleImageView, callback);
        tv_name.setText(userName);
        if (hasAudio.equals("1")) {
            rel_Audio.setVisibility(View.VISIBLE);
            tv_content.setText(spanStr);
            tv_audiolength.setText(audioLength + "''");
        } else {
            rel_Audio.setVisibility(View.GONE);
            tv_content.setText(spanStr);
        }
        // Comments written by the current user get no reply listener.
        if (!commentUserId.equals(userSession.getUserId())) {
            rel_huifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentInput(commentId, commentUserId, userName);
                }
            });
        }

        rel_Audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = getFilesDir() + "/audio/" + commentId + ".amr";
                File localFile = new File(path);
                if (localFile.exists()) {
                    playAudio(path, iv_Audioicon);
                } else {
                    new DownloadAudioTask(iv_Audioicon).execute(commentId);
                }
            }
        });
        commentsll.addView(itemView);
    }

    /**
     * 取姓名首字母
     */
    private String initialsOf(String userName) {
        // Takes the first letter of the first and the last space-separated word, upper-cased: "ann
        // lee" and "ann b lee" give "AL", "ann" gives "A", and an empty or blank name gives "".
        String initial = "";
        userName = userName.trim();
        if (!userName.isEmpty()) {
            String[] names = userName.split(" ");
            int len = names.length;
            if (len == 1) {
                initial = names[0].substring(0, 1).toUpperCase();
            } else if (len > 1) {
                initial = names[0].substring(0, 1).toUpperCase() + names[len - 1].substring(0, 1).toUpperCase();
            }
        }
        return initial;
    }

    /**
     * 展示雷达图
     *
     * @param tags
     */
    public void showRadarChart(List<ApplicantDetail.AvgRateInfo> tags) {
        // Builds parallel title and value arrays from the tags, with "0" for an empty score, and
        // adds a new RadarView to layout_pingfen. It does not clear the layout; AddRateTask and
        // clearDetailViewsAndShowDialog remove the old chart first.
        String[] titles = new String[tags.size()];
        String[] datas = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            titles[i] = tags.get(i).name;
            String score = tags.get(i).score;
            if (!score.isEmpty() && !score.equals("") && score != null) {
                datas[i] = score;
            } else {
                datas[i] = "0";
            }
        }
        RadarView rv = new RadarView(this);
        rv.setTitles(titles);
        rv.setData(datas);
        rv.setCount(tags.size());
        layout_pingfen.addView(rv);
    }

    /**
     * 分享弹窗
     */
    public void showSharePopup() {
        //自定义布局
        View view = LayoutInflater.from(this).inflate(R.layout.sharedialog, null);
        view.findViewById(R.id.linear_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask can execute only once, so every tap creates a new ShareTask. The
                // channel keys "WeChat", "Email", "Unknown" and "WhatsApp" are matched by
                // handleShare and must change together.
                shareTask = new ShareTask();
                shareTask.execute(applicationId, "WeChat", token);
            }
        });
        view.findViewById(R.id.linear_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask = new ShareTask();
                shareTask.execute(applicationId, "Email", token);
            }
        });
        view.findViewById(R.id.linear_copylink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask = new ShareTask();
                shareTask.execute(applicationId, "Unknown", token);
            }
        });
        view.findViewById(R.id.linear_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask = new ShareTask();
                shareTask.execute(applicationId, "WhatsApp", token);
            }
        });
        showPopup(view);
    }

    /**
     * 刷新报告列表
     */
    private void bindReports(ApplicantDetail detail) {
        // Report-only copy of the last part of bindDetail, used after a reload. Unlike bindDetail
        // it leaves the section's visibility unchanged when both lists are empty.
        if (detail.Data.reportV2 != null && (detail.Data.reportV2.company.size() != 0 || detail.Data.reportV2.person.size() != 0)) {
            findViewById(R.id.ll_geren).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_qiye).setVisibility(View.VISIBLE);

            if (detail.Data.reportV2.company.size() == 0) {
                findViewById(R.id.ll_qiye).setVisibility(View.GONE);
            }
            if (detail.Data.reportV2.person.size() == 0) {
                findViewById(R.id.ll_geren).setVisibility(View.GONE);
            }
            ll_baogao.setVisibility(View.VISIBLE);
            personPreview.clear();
            companyPreview.clear();
            if (detail.Data.reportV2.person.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    ApplicantDetail.Report report = detail.Data.reportV2.person.get(i);
                    personPreview.add(report);
                }
                findViewById(R.id.ll_more_person).setVisibility(View.VISIBLE);
                personReports = personPreview;
            } else {
                findViewById(R.id.ll_more_person).setVisibility(View.GONE);
                personReports = detail.Data.reportV2.person;
            }
            if (detail.Data.reportV2.company.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    ApplicantDetail.Report report = detail.Data.reportV2.company.get(i);
                    companyPreview.add(report);
                }
                findViewById(R.id.ll_more_company).setVisibility(View.VISIBLE);
                companyReports = companyPreview;
            } else {
                findViewById(R.id.ll_more_company).setVisibility(View.GONE);
                companyReports = detail.Data.reportV2.company;
            }

            gRAdapter = new ReportAdapter2(personReports, this);
            GV_geren.setAdapter(gRAdapter);
            gRAdapter.notifyDataSetChanged();
            qRAdapter = new ReportAdapter2(companyReports, this);
            GV_gongsi.setAdapter(qRAdapter);
            qRAdapter.notifyDataSetChanged();

            GV_geren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(ApplicantDetailActivity.this, ReportActivity.class);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("reportId", personReports.get(i)._id);
                    intent.putExtra("type", "0");
                    intent.putExtra("isUpdate", false);
                    if (personReports.get(i).isBuy) {
                        startActivity(intent);
                    } else {
                        AlertDialog dialog5 = new AlertDialog.Builder(ApplicantDetailActivity.this)
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.alertbaogao))
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        loadingHelper.show();
                                        checkReportPurchase(intent, personReports.get(i)._id, i, 0);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        dialog5.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                        dialog5.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                    }
                }
            });
            GV_gongsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(ApplicantDetailActivity.this, ReportActivity.class);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("reportId", companyReports.get(i)._id);
                    intent.putExtra("type", "1");
                    intent.putExtra("isUpdate", false);
                    if (companyReports.get(i).isBuy) {
                        startActivity(intent);
                    } else {
                        AlertDialog dialog5 = new AlertDialog.Builder(ApplicantDetailActivity.this)
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.alertbaogao))
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        loadingHelper.show();
                                        checkReportPurchase(intent, companyReports.get(i)._id, i, 1);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        dialog5.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                        dialog5.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                    }
                }
            });
        }
    }

    /**
     * 显示提示信息
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送广播刷新列表
     *
     * @param refershType
     * @param position
     * @param msg
     * @param favorite
     * @param rate
     */
    public void broadcastRefresh(String refershType, int position, String msg, boolean favorite, String rate, String state, String intertimeOk) {
        // With no list position (-1) it sends only a "Refresh" request and drops the other values.
        // Otherwise the receiver gets the type, row index, raw JSON (new comment or state reply),
        // favourite flag, rating, state and schedule state. The -1 test reads the field, while the
        // sent index is the parameter.
        if (this.position == -1) {
            Intent intent4 = new Intent("Applicant_refersh");
            intent4.putExtra("refershType", "Refresh");
            sendBroadcast(intent4);
            return;
        }
        Intent intent = new Intent("Applicant_refersh");
        intent.putExtra("refershType", refershType); //广播标识
        intent.putExtra("position", position);//条目索引
        intent.putExtra("newCommentJson", msg);//新的评论内容json
        intent.putExtra("favorite", favorite);
        intent.putExtra("rateString", rate);
        intent.putExtra("State", state);
        intent.putExtra("scheduleState", intertimeOk);
        sendBroadcast(intent);
    }

    /**
     * 取消面试后更新流程
     *
     * @param cancelResult
     */
    private void bindCancelledInterview(CancelInterviewer cancelResult) {
        // Hides the interview card, rebuilds the timeline from the cancel reply and broadcasts
        // schedule state "0".
        rel_interviewdetail.setVisibility(View.GONE);
        layout_ll.removeAllViewsInLayout();
        int count = cancelResult.Data.InterviewInfo.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                addProcessItem(i, count, cancelResult.Data.InterviewInfo.get(i).title, cancelResult.Data.InterviewInfo.get(i).time,
                        cancelResult.Data.InterviewInfo.get(i).content, cancelResult.Data.InterviewInfo.get(i).cancelTime);
            }
        }
        broadcastRefresh("cancelInterview", position, "", false, "", "1", "0");
    }

    /**
     * 播放语音，播放完成后回到原位
     */
    private void playAudio(String path, ImageView imageView) {
        // Stops the clip that is playing and resets its icon to frame 2, then plays the given file
        // with a new MediaPlayer and starts the audio_animation drawable on this row's icon.
        imgPaths.add(path);
        if (mp != null) {
            mp.stop();
            // anim is null until the first clip has played.
            if (anim != null) {
                anim.stop();
                anim.selectDrawable(2);
            }
        }
        mp = new MediaPlayer();
        // The animation drawable is set first so getDrawable returns it for the cast.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.audio_animation));
        anim = (AnimationDrawable) imageView.getDrawable();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    anim.selectDrawable(2);
                    anim.stop();
                    imgPaths.remove(path);
                }
            });
            // prepare is synchronous, so start can follow directly. A file that cannot be loaded
            // is only printed, and neither played nor animated.
            mp.prepare();
            mp.start();
            anim.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据音频的时长改变宽度
     *
     * @param iv_Audio 音频图片
     * @param times    时长
     */
    private void setAudioWidth(ImageView iv_Audio, int times) {
        ViewGroup.LayoutParams layoutParams = iv_Audio.getLayoutParams();
        // Width in pixels is 150 for a 1-second clip plus 20 for each further second, capped at
        // 450: 5 s gives 230, 16 s gives 450, and 30 s would give 730 but is capped at 450.
        int paramWidth = ((times - 1) * 20) + 150;
        layoutParams.width = paramWidth > 450 ? 450 : paramWidth;
        iv_Audio.setLayoutParams(layoutParams);
    }

    /**
     * 自定义报告选择弹窗
     */
    public void showCustomReportDialog() {
        // Bottom dialog offering company (reportType "1") or person ("0") custom reports; the
        // chosen one opens CustomizeReportActivity with REQUEST_CODE and the dialog closes.
        View view = LayoutInflater.from(this).inflate(R.layout.item_customdialog, null);
        TextView tvCompany = view.findViewById(R.id.tv_dialog_company);
        TextView tvPerson = view.findViewById(R.id.tv_dialog_person);
        TextView tvCancel = view.findViewById(R.id.tv_dialog_cancle);
        menuDialog = new AlertDialog.Builder(this).setView(view).create();
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        // requestWindowFeature is called before show, the only point where it can take effect.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.show();
        tvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CustomizeReportActivity.class);
                intent.putExtra("applcantionId", applicationId);
                intent.putExtra("reportType", "1");
                startActivityForResult(intent, REQUEST_CODE);
                menuDialog.dismiss();
            }
        });
        tvPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CustomizeReportActivity.class);
                intent.putExtra("applcantionId", applicationId);
                intent.putExtra("reportType", "0");
                startActivityForResult(intent, REQUEST_CODE);
                menuDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
    }

    /**
     * 安排面试点击弹窗
     */
    public void showInterviewPopup() {
        //自定义布局
        View view = LayoutInflater.from(this).inflate(R.layout.layout_interview_popwindow, null);
        // Offers two paths. Recommend confirms, then opens the interviewer chooser with
        // requestCode_interviewer; schedule closes the popup and checks the interview state with
        // InterviewStateTask, which opens InterviewActivity only if the state allows it.
        TextView tvRecommendInterview = view.findViewById(R.id.tv_recommendInterview);
        //推荐面试点击事件
        tvRecommendInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog4 = new AlertDialog.Builder(ApplicantDetailActivity.this)
                        .setMessage(getString(R.string.statustitle) + "\"" + detail.Data.processState.offerInterview
                                + "\"" + getString(R.string.status))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(ApplicantDetailActivity.this, ChooseInterviewerOrganizer.class);
                                intent.putExtra("positionId", positionId);
                                startActivityForResult(intent, requestCode_interviewer);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog4.show();
                dialog4.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
                dialog4.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
            }
        });

        TextView tvAppointmentInterview = view.findViewById(R.id.tv_appointmentInterview);
        //安排面试点击事件
        tvAppointmentInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //查询面试状态
                new InterviewStateTask().execute(detail.Data._id, detail.Data.applicantName);
            }
        });

        //取消点击事件
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        showPopup(view);
    }

    /**
     * 展示评分人头像
     */
    private void loadScoreAvatars(ApplicantDetail detail) {
        //展示图像头像
        int avatarCount = detail.Data.rateUsers.size();

        // Shows up to three rater avatars in the old header, followed by a "more" icon when there
        // are more raters, so five raters give three avatars and the icon. The dot is hidden on
        // every path.
        if (avatarCount > 0) {
            if (avatarCount <= 3) {
                for (int i = 0; i < avatarCount; i++) {
                    addAvatarToHead(detail.Data.rateUsers.get(i).userId, detail.Data.rateUsers.get(i).userName, i);
                    iv_dot.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    addAvatarToHead(detail.Data.rateUsers.get(i).userId, detail.Data.rateUsers.get(i).userName, i);
                    iv_dot.setVisibility(View.GONE);
                }
                addMoreAvatarToHead();
            }
        } else {
            iv_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as loadScoreAvatars, for the new header.
     */
    private void loadRateAvatars(ApplicantDetail detail) {
        //展示图像头像
        int avatarCount = detail.Data.rateUsers.size();
        if (avatarCount > 0) {
            if (avatarCount <= 3) {
                for (int i = 0; i < avatarCount; i++) {
                    addAvatarToNewHead(detail.Data.rateUsers.get(i).userId, detail.Data.rateUsers.get(i).userName, i);
                    iv_dot.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    addAvatarToNewHead(detail.Data.rateUsers.get(i).userId, detail.Data.rateUsers.get(i).userName, i);
                    iv_dot.setVisibility(View.GONE);
                }
                addMoreAvatarToNewHead();
            }
        } else {
            iv_dot.setVisibility(View.GONE);
        }
    }


    /**
     * Adds the "more" icon, 100 by 100 pixels, with a -30 left margin so it overlaps the last
     * avatar like the others do.
     */
    private void addMoreAvatarToHead() {
        CircleImageView circleImageView = new CircleImageView(this);
        LinearLayout.LayoutParams imgParams
                = new LinearLayout.LayoutParams(100, 100);
        TextView tv_portraits = new TextView(this);
        tv_portraits.setTextColor(Color.WHITE);
        tv_portraits.setGravity(Gravity.CENTER);
        tv_portraits.setTextSize(15);
        LinearLayout.LayoutParams tvParams
                = new LinearLayout.LayoutParams(100, 100);
        imgParams.setMargins(-30, 3, 3, 3);//组织ImageView的位置
        tvParams.setMargins(-102, 3, 3, 3);

        tv_portraits.setLayoutParams(tvParams);
        circleImageView.setLayoutParams(imgParams);

        com.squareup.picasso.Callback call = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        };
        Picasso.with(this).load(R.drawable.moreusers).placeholder(R.drawable.moreusers).error(R.drawable.moreusers).into(circleImageView, call);
        linear_detail_head.addView(circleImageView);
    }


    /**
     * Only the last setMargins call on each params object counts, so this icon also gets the -30
     * margin.
     */
    private void addMoreAvatarToNewHead() {
        CircleImageView circleImageView = new CircleImageView(this);
        LinearLayout.LayoutParams imgParams
                = new LinearLayout.LayoutParams(100, 100);
        TextView tv_portraits = new TextView(this);
        tv_portraits.setTextColor(Color.WHITE);
        tv_portraits.setGravity(Gravity.CENTER);
        tv_portraits.setTextSize(15);
        LinearLayout.LayoutParams tvParams
                = new LinearLayout.LayoutParams(100, 100);
        tv_portraits.setText("...");
        imgParams.setMargins(0, 3, 3, 3);//组织ImageView的位置
        tvParams.setMargins(-105, 3, 3, 3);
        imgParams.setMargins(-30, 3, 3, 3);
        tvParams.setMargins(-102, 3, 3, 3);

        tv_portraits.setLayoutParams(tvParams);
        circleImageView.setLayoutParams(imgParams);

        com.squareup.picasso.Callback call = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        };
        Picasso.with(this).load(R.drawable.moreusers).placeholder(R.drawable.moreusers).error(R.drawable.moreusers).into(circleImageView, call);
        linear_detail_head_new.addView(circleImageView);
    }


    /**
     * @param userId
     * @param userName
     * @param index  动态添加头像
     */
    private void addAvatarToNewHead(String userId, String userName, int index) {
        // Each avatar is a 100 by 100 picture followed by a TextView of initials pulled back over
        // it by a negative left margin, -105 for the first and -102 for the rest. Later avatars
        // take -30 so they overlap the previous one. The initials hide once the picture loads;
        // here a failed load leaves them visible.
        CircleImageView circleImageView = new CircleImageView(getApplicationContext());
        LinearLayout.LayoutParams imgParams
                = new LinearLayout.LayoutParams(100, 100);
        TextView tv_portraits = new TextView(getApplicationContext());
        tv_portraits.setTextColor(Color.WHITE);
        tv_portraits.setGravity(Gravity.CENTER);
        tv_portraits.setTextSize(12);
        LinearLayout.LayoutParams tvParams
                = new LinearLayout.LayoutParams(100, 100);
        tv_portraits.setText(initialsOf(userName));
        if (index == 0) {
            imgParams.setMargins(0, 3, 3, 3);//组织ImageView的位置
            tvParams.setMargins(-105, 3, 3, 3);
        } else {
            imgParams.setMargins(-30, 3, 3, 3);//头像之间重叠
            tvParams.setMargins(-102, 3, 3, 3);
        }

        tv_portraits.setLayoutParams(tvParams);
        circleImageView.setLayoutParams(imgParams);
        com.squareup.picasso.Callback call = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                tv_portraits.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
        };
        Picasso.with(getApplicationContext())
                .load(getString(R.string.sever_url)
                        + getString(R.string.GetPictureByUserIdCompany_url) + userId)
                .placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray).into(circleImageView, call);
        linear_detail_head_new.addView(circleImageView);
        linear_detail_head_new.addView(tv_portraits);
    }

    /**
     * Same layout for the old header, except that a failed picture load explicitly shows the
     * initials.
     */
    private void addAvatarToHead(String userId, String userName, int index) {
        CircleImageView circleImageView = new CircleImageView(getApplicationContext());
        LinearLayout.LayoutParams imgParams
                = new LinearLayout.LayoutParams(100, 100);
        TextView tv_portraits = new TextView(getApplicationContext());
        tv_portraits.setTextColor(Color.WHITE);
        tv_portraits.setGravity(Gravity.CENTER);
        tv_portraits.setTextSize(12);
        LinearLayout.LayoutParams tvParams
                = new LinearLayout.LayoutParams(100, 100);
        tv_portraits.setText(initialsOf(userName));
        if (index == 0) {
            imgParams.setMargins(0, 3, 3, 3);//组织ImageView的位置
            tvParams.setMargins(-105, 3, 3, 3);
        } else {
            imgParams.setMargins(-30, 3, 3, 3);//头像之间重叠
            tvParams.setMargins(-102, 3, 3, 3);
        }

        tv_portraits.setLayoutParams(tvParams);
        circleImageView.setLayoutParams(imgParams);
        com.squareup.picasso.Callback call = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                tv_portraits.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tv_portraits.setVisibility(View.VISIBLE);
            }
        };
        Picasso.with(getApplicationContext())
                .load(getString(R.string.sever_url)
                        + getString(R.string.GetPictureByUserIdCompany_url) + userId)
                .placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray).into(circleImageView, call);
        linear_detail_head.addView(circleImageView);
        linear_detail_head.addView(tv_portraits);
    }

    /**
     * 状态栏设置
     */
    private void initStatusBar() {
        StatusBarUtil.setStatusBar(this, null);
    }

    @Override
    public void onScrollChange(View view, int i, int i1, int i2, int i3) {
    }

    /**
     * Returns false so the scroll view still handles its own touches and scrolls.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * 下载视频封面，用于微信分享缩略图
     */
    private class PictureLoader implements Runnable {

        /**
         * Picasso's get() loads synchronously, which is why this runs on a plain thread and not
         * the main thread. bitmap stays null until the load finishes, and a failed load leaves it
         * null.
         */
        @Override
        public void run() {
            try {
                bitmap = Picasso.with(getApplicationContext()).load(imgUrl).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取评分标签
     */
    public class RateAndTagsTask extends AsyncTask<String, String, String> {

        /**
         * Ignores its execute arguments and requests the tags for the applicantId field with the
         * current token. A reply with Code 0 opens showScoreMenu; otherwise the server error is
         * shown.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchRateAndTags(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showRateAndTags(s);
        }

        protected String fetchRateAndTags(String... params) {
            String api = getString(R.string.sever_url) + getString(R.string.GetRateAndTags);
            return apiClient.requestRateAndTags(api, applicantId, token);
        }

        protected void showRateAndTags(String response) {
            super.onPostExecute(response);
            if (response != null) {
                Gson gson = new Gson();
                ScoreJson scoreJson = gson.fromJson(response, ScoreJson.class);//反序列化响应体
                if (scoreJson.Code == 0) {
                    showScoreMenu(scoreJson);
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, scoreJson.Error);
                }
            }
        }
    }

    /**
     * 提交评分
     */
    public class AddRateTask extends AsyncTask<String, String, String> {

        /**
         * Arguments are application id, token and tag JSON. On success it shows the new average,
         * redraws the radar from the returned tags, updates the rater count and broadcasts the
         * rating; the popup closes for any non-null reply.
         */
        @Override
        protected String doInBackground(String... params) {
            return submitRate(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showRateResult(s);
        }

        protected String submitRate(String... params) {
            String url = getString(R.string.sever_url);
            String api = getString(R.string.AddRate_url);
            String rateApi = url + api;
            String applicationId = params[0];
            String token = params[1];
            String rateScore = params[2];
            return apiClient.postTags(rateApi, applicationId, rateScore, token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        protected void showRateResult(String response) {
            loadingHelper.dismiss();
            if (response != null) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                Gson gson = new Gson();
                ScoreResult scoreResult = gson.fromJson(response, ScoreResult.class);//反序列化响应体
                if (scoreResult.Code == 0) {
                    //更新评分框
                    tv_scores.setText(scoreResult.Data.avgRate);
                    layout_pingfen.removeAllViews();
                    if (scoreResult.Data.tags != null && scoreResult.Data.tags.size() != 0) {
                        showRadarChart(scoreResult.Data.tags);
                    }
                    int count = detail.Data.regulators.size();
                    // The count arrives here as a string, and parseInt throws if it is not a whole
                    // number.
                    int rateCount = Integer.parseInt(scoreResult.Data.rateCount);
                    if (rateCount < 0) {
                        rel_rate_number.setVisibility(View.GONE);
                        layout_pingfen.setVisibility(View.GONE);
                        tv_rate_number.setText("0");
                    } else {
                        rel_rate_number.setVisibility(View.VISIBLE);
                        layout_pingfen.setVisibility(View.VISIBLE);
                        tv_rate_number.setText("" + rateCount);
                    }
                    broadcastRefresh("Rate", position, "", false, scoreResult.Data.avgRate, "", "");
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, scoreResult.Error);
                }
            }
        }
    }

    /**
     * 下载语音评论并播放
     */
    private class DownloadAudioTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches a voice comment as Base64 JSON, writes it to files/audio/<commentId>.amr,
         * creating the folder if needed, and plays it on the row's icon. audioId is set in
         * doInBackground and read in onPostExecute; AsyncTask makes that write visible there.
         */
        private String audioId;
        private ImageView imageView;

        public DownloadAudioTask(ImageView v) {
            imageView = v;
        }

        @Override
        protected String doInBackground(String... strings) {
            return downloadAudio(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            playDownloadedAudio(result);
        }

        protected String downloadAudio(String... params) {
            audioId = params[0];
            String audioApiUrl = getString(R.string.sever_url) + getString(R.string.getaudiofile);
            // The request names both the application and the comment id.
            return apiClient.requestComment(audioApiUrl, applicationId, audioId, userSession.getToken());
        }

        protected void playDownloadedAudio(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Gson gson = new Gson();
                //反序列化JSON字符串
                AudioJsonNew audioBase64Json = gson.fromJson(result, AudioJsonNew.class);
                if (audioBase64Json.Code == 0) {
                    String path = getFilesDir() + "/audio/" + audioId + ".amr";
                    File file = new File(getFilesDir() + File.separator + "audio");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    FileHelper.decodeBase64ToFile(audioBase64Json.Data, path);
                    // Plays only if decoding actually produced the file.
                    if (new File(path).exists()) {
                        playAudio(path, imageView);
                    }
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, audioBase64Json.Error);
                }
            }
        }
    }

    /**
     * 取消面试
     */
    class CancelInterviewTask extends AsyncTask<String, String, String> {

        /**
         * Posts the application and interview ids with the session token. On Code 0
         * bindCancelledInterview updates the screen, otherwise the server error is shown; the
         * loading dialog is dismissed first in both cases.
         */
        @Override
        protected String doInBackground(String... strings) {
            return cancelInterview(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            showCancelResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        protected String cancelInterview(String... params) {
            String cancelInterviewUrl = getString(R.string.sever_url) + getString(R.string.CancelInterview_url);
            String applicationId = params[0];
            String interviewId = params[1];
            return apiClient.cancelInterview(cancelInterviewUrl, applicationId, interviewId, userSession.getToken());
        }

        protected void showCancelResult(String result) {
            super.onPostExecute(result);
            loadingHelper.dismiss();
            if (result != null) {
                Gson gson = new Gson();
                //反序列化JSON字符串
                CancelInterviewer cancelInterviewer = gson.fromJson(result, CancelInterviewer.class);
                if (cancelInterviewer.Code == 0) {
                    bindCancelledInterview(cancelInterviewer);
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, cancelInterviewer.Error);
                }
            }
        }
    }

    /**
     * 发送通知
     */
    class SendNotifyTask extends AsyncTask<String, String, String> {
        /**
         * Arguments are the application id and "offer" or "reject". The request itself sends the
         * current state from detail.Data.State, and notifyType only chooses which label takes the
         * returned stateName. A null reply or a non-zero Code shows the send-failed toast.
         */
        private String notifyType;

        @Override
        protected String doInBackground(String... params) {
            return sendNotify(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showNotifyResult(s);
        }

        protected String sendNotify(String... params) {
            notifyType = params[1];
            return apiClient.postOfferNotify(getString(R.string.sever_url) + getString(R.string.offer_notify),
                    userSession.getToken(), params[0], detail.Data.State);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        protected void showNotifyResult(String response) {
            super.onPostExecute(response);
            loadingHelper.dismiss();
            if (response != null) {
                Gson gson = new Gson();
                OfferNotify notifyResult = gson.fromJson(response, OfferNotify.class);
                if (notifyResult.Code == 0) {
                    /**
                     * 更新流程
                     */
                    layout_ll.removeAllViewsInLayout();
                    int count = notifyResult.Data.InterviewInfo.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String title = notifyResult.Data.InterviewInfo.get(i).title;
                            String time = notifyResult.Data.InterviewInfo.get(i).time;
                            String content = notifyResult.Data.InterviewInfo.get(i).content;
                            String cancelTime = notifyResult.Data.InterviewInfo.get(i).cancelTime;
                            addProcessItem(i, count, title, time, content, cancelTime);
                        }
                    }
                    if (notifyType.equals("offer")) {
                        tv_offernotify.setText(notifyResult.Data.stateName);
                    } else if (notifyType.equals("reject")) {
                        tv_rejectnotify.setText(notifyResult.Data.stateName);
                    }
                    broadcastRefresh("Notify", position, "", false, "", "", "");
                    showShortToast(getString(R.string.Send_successful));
                } else {
                    showShortToast(getString(R.string.Send_failed));
                }
            } else {
                showShortToast(getString(R.string.Send_failed));
            }
        }
    }

    /**
     * 查询面试状态
     */
    class InterviewStateTask extends AsyncTask<String, String, String> {
        /**
         * Arguments are the application id, stored in interviewId, and the applicant's name. Only
         * Code 0 together with state 0 opens InterviewActivity with request code 1212; any other
         * reply shows the server error.
         */
        String interviewId = null;
        String interviewWho = null;
        /**
         * apiUrl is built when the task object is created, on the calling thread.
         */
        String apiUrl = getString(R.string.sever_url) + getString(R.string.GetInterviewState_api);

        @Override
        protected String doInBackground(String... params) {
            return fetchInterviewState(params);
        }

        @Override
        protected void onPostExecute(String s) {
            openInterviewIfReady(s);
        }

        protected String fetchInterviewState(String... params) {
            interviewId = params[0];
            interviewWho = params[1];
            return ReviewApiClient.postApplicationId(apiUrl, interviewId, token);
        }

        protected void openInterviewIfReady(String response) {
            super.onPostExecute(response);
            if (response != null) {
                Gson gson = new Gson();
                //反序列化JSON字符串
                InterviewState interviewState = gson.fromJson(response, InterviewState.class);
                if (interviewState.Code == 0 && interviewState.Data.state == 0) {
                    Intent intent3 = new Intent(ApplicantDetailActivity.this, InterviewActivity.class);
                    intent3.putExtra("interview_id", interviewId);
                    intent3.putExtra("interviewWho", interviewWho);
                    intent3.putExtra("currentState", currentState);
                    intent3.putExtra("positionId", positionId);
                    startActivityForResult(intent3, 1212);
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, interviewState.Error);
                }
            }
        }
    }

    /**
     * 获取频道ID task
     */
    class ChannelIdTask extends AsyncTask<String, Void, String> {

        /**
         * Requests the meeting data for an application id and opens VideoChatViewActivity with the
         * log id, details id, channel id, key, encryption mode and dynamic key from the reply. The
         * encryption mode string is taken from the encryption_mode_values array at the index held
         * in the inherited configuration.
         */
        @Override
        protected String doInBackground(String... strings) {
            return getChannelId(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            enterVideoMeeting(result);
        }

        protected String getChannelId(String... params) {
            String channelIdUrl = getString(R.string.sever_url) + getString(R.string.GetChannelId);
            String token = userSession.getToken();
            return apiClient.fetchApplicationDetail(channelIdUrl, token, params[0]);
        }

        protected void enterVideoMeeting(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Gson gson = new Gson();
                MeetingJson meetingJson = gson.fromJson(result, MeetingJson.class);
                if (meetingJson.Code == 0) {
                    Intent intent = new Intent(ApplicantDetailActivity.this, VideoChatViewActivity.class);

                    //传递测速ID
                    intent.putExtra("logId", meetingJson.Data.logId);
                    intent.putExtra("detailsId", meetingJson.Data.detailsId);

                    // 配置频道ID
                    intent.putExtra("ecHANEL", meetingJson.Data.channelId);

                    // 配置加密密钥
                    intent.putExtra("xdL_encr_key_", meetingJson.Data.vendorKey);

                    // 配置加密方式
                    intent.putExtra("tOK_edsx_Mode", getResources().getStringArray(R.array.encryption_mode_values)[getAgoraConfig().encryptionMode]);

                    //获取动态Key
                    intent.putExtra("dynamicKey", meetingJson.Data.DynamicKey);

                    startActivity(intent);
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, meetingJson.Error);
                }
            }
        }
    }

    /**
     * 发布评论
     */
    class CommentTask extends AsyncTask<String, String, String> {
        /**
         * Argument positions are listed where showCommentInput starts this task. On Code 0 the
         * comment rows are rebuilt from the reply's full list and the raw reply is broadcast so
         * the list can show it; for any result, the mention state is reset and the popup closed.
         */
        String apiUrl = getString(R.string.sever_url) + getString(R.string.CommentsInfo);
        String commentType = "";
        String replyUserName = "";
        String messageType = "";

        @Override
        protected String doInBackground(String... params) {
            return postComment(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showCommentResult(s);
        }

        protected String postComment(String... params) {
            commentType = params[5];
            replyUserName = params[3];
            String applicationId = params[0];//申请ID
            String replyId = params[1];//主评论ID
            String currUserId = userSession.getUserId();
            String currUserName = userSession.getUserName();
            String replyUserId = params[2];
            String commentTopComment = params[4];//文字或语音时长
            String atJson = params[7];
            String voiceBase64 = params[8];
            messageType = params[6];
            return ReviewApiClient.postCommentReply(apiUrl, applicationId, replyId, currUserId, currUserName, replyUserId,
                    replyUserName, commentTopComment, messageType, commentType, atJson, token, voiceBase64);
        }

        protected void showCommentResult(String response) {
            super.onPostExecute(response);
            if (response != null) {
                // The loading dialog is dismissed only when a reply arrived.
                loadingHelper.dismiss();
                Gson gson = new Gson();
                //反序列化JSON字符串
                CommentFrist commentResult = gson.fromJson(response, CommentFrist.class);
                if (commentResult.Code == 0) {
                    commentsll.removeAllViews();
                    bindComments(commentResult.Data.comment);
                    broadcastRefresh("comment", position, response, false, "", "", "");
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, commentResult.Error);
                }
            }
            atStr = "";
            AtJson = "";
            if (popupWindow != null)
                popupWindow.dismiss();
        }
    }

    /**
     * 更换状态
     */
    class ChangeStateTask extends AsyncTask<String, String, String> {
        /**
         * On Code 0 it broadcasts "Position_refersh", stores the new state in detail and
         * currentState, shows the action rows for it, rebuilds the timeline and broadcasts
         * "changeType" with the raw reply. A null reply shows the network error toast.
         */
        String apiUrl = getString(R.string.sever_url) + getString(R.string.ChangeState_url);
        String newState = null;
        String hint = null;
        String refreshType = null;
        String stateCode = null;

        @Override
        protected String doInBackground(String... params) {
            return changeState(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showStateChanged(s);
        }

        /**
         * Arguments by position: interview time, new state, interview place, schedule state,
         * interviewer JSON, previous state, refresh type. The status buttons pass "[]" for no interviewers and ""
         * for the refresh type.
         */
        protected String changeState(String... params) {
            // newState and stateCode both hold params[1]; the hint depends only on whether the
            // refresh type is "1".
            newState = params[1];
            String interviewTime = params[0];
            stateCode = params[1];
            String interviewPlace = params[2];
            String scheduleState = params[3];
            String interviewJson = params[4];
            String previousState = params[5];
            refreshType = params[6];
            if (refreshType.equals("1")) {
                hint = getString(R.string.offer_interview);
            } else {
                hint = getString(R.string.scheduled_Intentview);
            }
            return ReviewApiClient.postInterviewSchedule(apiUrl, applicationId, interviewTime, stateCode, interviewPlace, scheduleState,
                    interviewJson, previousState, refreshType, token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        protected void showStateChanged(String response) {
            super.onPostExecute(response);
            loadingHelper.dismiss();
            if (response != null) {
                Gson gson = new Gson();
                //反序列化JSON字符串
                ChangeStateResult changeStateResult = gson.fromJson(response, ChangeStateResult.class);
                if (changeStateResult.Code == 0) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    /**
                     * 发送广播，刷新职位列表
                     */
                    Intent intent = new Intent("Position_refersh");
                    sendBroadcast(intent);

                    detail.Data.State = newState;
                    // detail.Data.State was just set to newState, so each test in this chain
                    // compares the new state.
                    if (detail.Data.State.equals(TypeUtils.APPLICANTS)) {
                        shortlist_rel.setVisibility(View.VISIBLE);
                        interview_rel.setVisibility(View.GONE);
                        offer_rel.setVisibility(View.GONE);
                        offernotify_rel.setVisibility(View.GONE);
                        rejectnotify_rel.setVisibility(View.GONE);
                        reject_rel.setVisibility(View.VISIBLE);
                    } else if (newState.equals(TypeUtils.INTERVIEW)) {
                        shortlist_rel.setVisibility(View.GONE);
                        interview_rel.setVisibility(View.VISIBLE);
                        offer_rel.setVisibility(View.VISIBLE);
                        offernotify_rel.setVisibility(View.GONE);
                        rejectnotify_rel.setVisibility(View.GONE);
                        reject_rel.setVisibility(View.VISIBLE);
                    } else if (newState.equals(TypeUtils.OFFER)) {
                        shortlist_rel.setVisibility(View.GONE);
                        interview_rel.setVisibility(View.GONE);
                        offer_rel.setVisibility(View.GONE);
                        offernotify_rel.setVisibility(View.VISIBLE);
                        rejectnotify_rel.setVisibility(View.GONE);
                        reject_rel.setVisibility(View.VISIBLE);
                    } else if (newState.equals(TypeUtils.REJECT)) {
                        shortlist_rel.setVisibility(View.VISIBLE);
                        interview_rel.setVisibility(View.GONE);
                        offer_rel.setVisibility(View.GONE);
                        offernotify_rel.setVisibility(View.GONE);
                        rejectnotify_rel.setVisibility(View.VISIBLE);
                        reject_rel.setVisibility(View.GONE);
                    }
                    currentState = newState;
                    /**
                     * 更新流程
                     */
                    layout_ll.removeAllViewsInLayout();
                    int count = changeStateResult.Data.InterviewInfo.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String title = changeStateResult.Data.InterviewInfo.get(i).title;
                            String time = changeStateResult.Data.InterviewInfo.get(i).time;
                            String content = changeStateResult.Data.InterviewInfo.get(i).content;
                            String cancelTime = changeStateResult.Data.InterviewInfo.get(i).cancelTime;
                            addProcessItem(i, count, title, time, content, cancelTime);
                        }
                    }
                    // The state code and refresh type go to the list as its state and schedule
                    // state.
                    broadcastRefresh("changeType", position, response, false, "", stateCode, refreshType);
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, changeStateResult.Error);
                }
            } else {
                showShortToast(getResources().getString(R.string.internet_error));
            }
        }
    }

    /**
     * 延时关闭页面
     */
    private class FinishDelayThread extends Thread {
        /**
         * Waits 1.5 s, long enough for the error toast to show, then closes the screen.
         */
        @Override
        public void run() {
            super.run();
            try {
                sleep(1500);
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载应聘者详情
     */
    public class LoadDetailTask extends AsyncTask<String, String, String> {

        /**
         * First load of the page. A null reply leaves the page unbound and only dismisses the
         * loading dialog; a non-zero Code shows the error and closes the page after 1.5 s through
         * FinishDelayThread. Only this task draws the radar from detail.Data.avgRateInfo.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchDetail(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showDetail(s);
        }

        protected String fetchDetail(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetApplictionDetail_url);
            String applicantId = params[0];
            String token = params[1];
            return apiClient.requestDetail(url, applicantId, token);
        }

        protected void showDetail(String response) {
            if (response != null) {
                Log.i("app", response);
                Gson gson = new Gson();
                detail = gson.fromJson(response, ApplicantDetail.class);
                if (detail.Code == 0) {
                    // These fields have to be set before updateProcessState and bindDetail. The
                    // favourite icon reads isFavorite, and the listeners set up there read
                    // applicationId and positionId.
                    currentState = detail.Data.State;
                    positionId = detail.Data.positionId;
                    applicationId = detail.Data._id;
                    isFavorite = detail.Data.favorite;
                    updateProcessState(currentState);
                    bindDetail(detail);
                    showRadarChart(detail.Data.avgRateInfo);
                } else {
                    showShortToast(detail.Error);
                    new FinishDelayThread().start();
                }
            }
            loadingHelper.dismiss();
        }
    }

    /**
     * 重新加载详情并刷新报告
     */
    public class ReloadDetailTask extends AsyncTask<String, String, String> {

        /**
         * Sends the same request as LoadDetailTask and replaces detail, but rebinds only the
         * reports; currentState, isFavorite and the other sections keep the values from the first
         * load.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchDetail(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showReports(s);
        }

        protected String fetchDetail(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetApplictionDetail_url);
            String applicantId = params[0];
            String token = params[1];
            return apiClient.requestDetail(url, applicantId, token);
        }

        protected void showReports(String response) {
            if (response != null) {
                Gson gson = new Gson();
                detail = gson.fromJson(response, ApplicantDetail.class);
                if (detail.Code == 0) {
                    bindReports(detail);
                } else {
                    showShortToast(detail.Error);
                }
            }
            loadingHelper.dismiss();
        }
    }

    /**
     * 获取分享链接并分享
     */
    public class ShareTask extends AsyncTask<String, String, String> {

        /**
         * Asks the server for a share link for the chosen channel, closes the popup and sends the
         * link: to WeChat, only if the app is installed, as a web page with rating text; by mail
         * with the server's title and HTML content; for "Unknown" to the clipboard; to WhatsApp as
         * position, name and link on three lines.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestShare(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleShare(s);
        }

        protected String requestShare(String... params) {
            String url = getString(R.string.sever_url);
            String api = getString(R.string.ShareApplication);
            String apiUrl = url + api;
            String applicationId = params[0];
            shareChannel = params[1];
            String token = params[2];
            return apiClient.requestApplication(apiUrl, applicationId, shareChannel, token);
        }

        protected void handleShare(String response) {
            if (response != null) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                Gson gson = new Gson();
                ShareDataBases shareDataBases = gson.fromJson(response, ShareDataBases.class);
                if (shareDataBases.Code == 0) {
                    String sharelink = shareDataBases.Data.link;
                    if (shareChannel.equals("WeChat")) {
                        String rateText;
                        // Same empty test as in bindDetail: a non-empty average is shown after the
                        // rate label, otherwise the unrated text is used.
                        if (!(avgRate.isEmpty()) && !avgRate.equals("") && avgRate != null) {
                            rateText = getString(R.string.rate) + avgRate;
                        } else {
                            rateText = getString(R.string.unrate);
                        }
                        String positionName = detail.Data.positionName;
                        if (WeChatConstact.isWeixinAvilible(getApplicationContext())) {
                            shareToWeChat(detail.Data.applicantName, sharelink, positionName, rateText, bitmap);
                        } else {
                            ToastUtils.showShort(ApplicantDetailActivity.this, "请先安装微信APP");
                        }
                    } else if (shareChannel.equals("Email")) {
                        String content = shareDataBases.Data.content;
                        String title = shareDataBases.Data.title;
                        shareByEmail(content, title);
                    } else if (shareChannel.equals("Unknown")) {
                        copyToClipboard(sharelink);
                    } else if (shareChannel.equals("WhatsApp")) {
                        String positionName = detail.Data.positionName;
                        String content = detail.Data.applicantName;
                        String msg = positionName + "\n" + content + "\n" + sharelink;
                        shareToWhatsApp(msg);
                    }
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, shareDataBases.Error);
                }
            }
        }
    }

    /**
     * Runs on every edit of the comment box. When the inserted text equals "@" or the second
     * literal compared, it opens ChooseAterActivity with request code 1003, and returning source
     * unchanged keeps the typed text in the box. onActivityResult appends the picked names when a
     * result with code 1005 comes back.
     */
    private class MentionFilter implements InputFilter {
        //重写了filter()方法，判断用户输入的是否是‘@’字符。
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("\ufffd\ufffd")) {
                Intent intent4 = new Intent(ApplicantDetailActivity.this, ChooseAterActivity.class);
                intent4.putExtra("positionId", positionId);
                startActivityForResult(intent4, 1003);
            }
            return source;
        }
    }

    /**
     * 取消收藏
     */
    class RemoveFavoriteTask extends AsyncTask<String, String, Boolean> {

        /**
         * Calls changeFavorite with the removal URL. True clears isFavorite and shows the empty
         * icon; false keeps isFavorite true and shows the removal-failed toast.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return removeFavorite(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            applyFavoriteRemoved(aBoolean);
        }

        protected Boolean removeFavorite(String... params) {
            String url = getResources().getString(R.string.sever_url);
            String api = getResources().getString(R.string.delfavorite);
            String delUrl = url + api;
            return apiClient.changeFavorite(delUrl, params[0], userSession.getToken());
        }

        protected void applyFavoriteRemoved(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                isFavorite = false;
                bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.weishoucang_icon);
                iv_shoucang.setImageBitmap(bm);
            } else {
                isFavorite = true;
                showShortToast(getString(R.string.delefail));
            }
        }
    }

    /**
     * 添加收藏
     */
    class AddFavoriteTask extends AsyncTask<String, String, Boolean> {

        /**
         * Mirror of RemoveFavoriteTask with the add URL: true sets isFavorite and shows the filled
         * icon, false clears it and shows the add-failed toast.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return addFavorite(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            applyFavoriteAdded(aBoolean);
        }

        protected Boolean addFavorite(String... params) {
            String url = getString(R.string.sever_url);
            String api = getString(R.string.addfavorite);
            String addUrl = url + api;
            return apiClient.changeFavorite(addUrl, params[0], userSession.getToken());
        }

        protected void applyFavoriteAdded(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                isFavorite = true;
                bm = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.yishoucang_icon);
                iv_shoucang.setImageBitmap(bm);
            } else {
                isFavorite = false;
                showShortToast(getString(R.string.Add_collection_failure));
            }
        }
    }

    /**
     * 加入候选名单
     */
    class ShortListTask extends AsyncTask<String, String, String> {
        /**
         * Moves the applicant to INTERVIEW through a direct HTTPS post. The constructor copies the
         * list position, but the broadcast reads the activity's own position field.
         */
        String apiUrl = getString(R.string.sever_url) + getString(R.string.ChangeState_url);
        String msg = null;
        int position;

        @Override
        protected String doInBackground(String... params) {
            return changeToShortList(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showShortListResult(s);
        }

        public ShortListTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        /**
         * Posts directly over HTTPS instead of through apiClient. The body holds applicationId,
         * the current state from params[0], target state INTERVIEW and the app code. Any non-200
         * answer or exception returns null, which onPostExecute reports as a network error.
         * Timeouts are 15 s to connect and 10 s to read.
         */
        protected String changeToShortList(String... params) {
            // Declared outside the try so the finally block can close the reader.
            StringBuffer sb = null;
            InputStreamReader isr = null;
            try {
                JSONObject request = new JSONObject();
                request.put("applicationId", applicationId);
                request.put("currentState", params[0]);
                request.put("state", TypeUtils.INTERVIEW);
                request.put("appcode", "yipingshenPro");
                URL url = new URL(apiUrl);
                HttpsURLConnection urlCon = (HttpsURLConnection) url.openConnection();
                urlCon.setDoOutput(true);
                urlCon.setDoInput(true);
                urlCon.setUseCaches(false);
                urlCon.setRequestMethod("POST");
                urlCon.setRequestProperty("Authorization", userSession.getToken());
                urlCon.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlCon.setRequestProperty("Accept", "application/json");
                urlCon.setReadTimeout(10000);
                urlCon.setConnectTimeout(15000);
                // The connection opens first; the JSON body is then written and its stream closed
                // before the response code is read.
                urlCon.connect(); //真正请求
                DataOutputStream out = new DataOutputStream(urlCon.getOutputStream());
                out.writeBytes(request.toString());
                out.flush();
                out.close();

                int responseCode = urlCon.getResponseCode();
                // Any other status falls through to return null, which the result handler shows as
                // a network error.
                if (HttpsURLConnection.HTTP_OK == responseCode) {
                    sb = new StringBuffer();
                    String readLine = new String();
                    isr = new InputStreamReader(urlCon.getInputStream(), StandardCharsets.UTF_8);
                    BufferedReader responseReader = new BufferedReader(isr);
                    // Each line is appended with a newline, so the returned text keeps the
                    // server's line breaks.
                    while ((readLine = responseReader.readLine()) != null) {
                        sb.append(readLine).append("\n");
                    }
                    responseReader.close();
                    return sb.toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void showShortListResult(String serverStr) {
            super.onPostExecute(serverStr);
            loadingHelper.dismiss();
            // A reply with Code 0 updates the action rows, the current state and the timeline;
            // another Code shows the server error.
            if (serverStr != null) {
                Gson gson = new Gson();
                //反序列化JSON字符串
                ChangeStateResult ShortList = gson.fromJson(serverStr, ChangeStateResult.class);
                if (ShortList.Code == 0) {
                    //修改当前状态为SHORTLISTED
                    shortlist_rel.setVisibility(View.GONE);
                    interview_rel.setVisibility(View.VISIBLE);
                    offer_rel.setVisibility(View.VISIBLE);
                    offernotify_rel.setVisibility(View.GONE);
                    rejectnotify_rel.setVisibility(View.GONE);
                    reject_rel.setVisibility(View.VISIBLE);
                    // INTERVIEW matches the state sent in the request. The button row above is
                    // the same as the INTERVIEW branch of updateProcessState.
                    currentState = TypeUtils.INTERVIEW;
                    /**
                     * 更新流程
                     */
                    layout_ll.removeAllViewsInLayout();
                    int count = ShortList.Data.InterviewInfo.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String title = ShortList.Data.InterviewInfo.get(i).title;
                            String time = ShortList.Data.InterviewInfo.get(i).time;
                            String content = ShortList.Data.InterviewInfo.get(i).content;
                            String cancelTime = ShortList.Data.InterviewInfo.get(i).cancelTime;
                            addProcessItem(i, count, title, time, content, cancelTime);
                        }
                    }
                    // Sends state "1" and schedule state "0", the same values as after cancelling
                    // an interview.
                    broadcastRefresh("changeType", ApplicantDetailActivity.this.position, "", false, "", "1", "0");
                } else {
                    ToastUtils.showLong(ApplicantDetailActivity.this, ShortList.Error);
                }
            } else {
                showShortToast(getResources().getString(R.string.internet_error));
            }
        }
    }

}
