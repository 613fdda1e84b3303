/*
 * Shows a list of job positions in a RecyclerView. Each row gets its title, time, four counters
 * with their labels and up to three participant avatars, and tapping the row, its avatar strip or
 * its dot opens another screen. The share icon opens a bottom popup, and each channel button there
 * starts a ShareLinkTask. That task asks the server for a link off the main thread, then hands the
 * reply to WeChat, an email chooser, the clipboard or WhatsApp. Construction registers the WeChat
 * API object, reads the user token used as the share key, and starts a thread that fetches the
 * company logo into a field that sharing reads later and that can still be null.
 */
package com.branelix.ReviewPro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.AllInterviewerActivity;
import com.branelix.ReviewPro.activity.ApplicantActivity;
import com.branelix.ReviewPro.bean.PositionDeatil;
import com.branelix.ReviewPro.bean.ShareDataBases;
import com.branelix.ReviewPro.bean.WeChatConstact;
import com.branelix.ReviewPro.uitl.BitmapCompressor;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PositionAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; the bind code and the click handlers both read it by index when they run, so a
     * tap uses whatever entry sits at that index at tap time.
     */
    private List<PositionDeatil> positions;
    private Context context;
    /**
     * Holds the popup shown last; handleShareResult dismisses whichever popup this field holds
     * when a reply arrives.
     */
    private PopupWindow popupWindow;
    Activity activity;
    /**
     * The user token passed as the share key; set in the constructor and written again by every
     * ShareLinkTask with the key it was given.
     */
    private String shareUserKey;
    /**
     * Static, so each new adapter replaces the instance that every adapter then uses in
     * shareWebpageToWeChat.
     */
    public static IWXAPI wxApi;
    private ReviewApiClient httpHelper;
    /**
     * Written by the LogoLoader thread; it stays null until that fetch finishes, or for good if
     * the fetch fails, and WeChat sharing then falls back to a bundled drawable.
     */
    private Bitmap companyLogo;
    private UserSession userInfo;
    private ShareLinkTask shareTask;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPosition((PositionViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPositionHolder(viewGroup, i);
    }

    public PositionAdapter(List<PositionDeatil> positionDeatils, Context context, Activity activity) {

        this.positions = positionDeatils;
        this.context = context;
        this.activity = activity;
        // The WeChat API object is created and registered here, before any share can reach
        // shareWebpageToWeChat.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // On a new instance both null checks always pass, so each adapter builds its own session
        // and client; if the client constructor throws, httpHelper stays null and requestShareLink
        // would then throw a NullPointerException.
        if (userInfo == null) {
            userInfo = new UserSession(context);
        }
        if (httpHelper == null) {
            try {
                httpHelper = new ReviewApiClient(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read only after userInfo exists; this value is what every row passes to showSharePopup.
        shareUserKey = userInfo.getToken();
        // The logo fetch gets its own thread because Picasso's get() blocks; sharing never waits
        // for it.
        new Thread(new LogoLoader()).start();
    }

    public PositionViewHolder createPositionHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_position, viewGroup, false);
        return new PositionViewHolder(itemLayoutView);
    }


    /**
     * Fills one row from positions[index] and sets its listeners. menuItems must hold at least
     * four entries, or get throws IndexOutOfBoundsException.
     */
    public void bindPosition(PositionViewHolder positionViewHolder, final int index) {

        final PositionDeatil positionDetail = positions.get(index);

        //position title
        Log.i("size", "-----"+positionDetail.participants.size());
        positionViewHolder.positionTitle.setText(positionDetail.position);
        // delivery time
        positionViewHolder.deliveryTime.setText(positionDetail.deliveryTime);
        //total
        positionViewHolder.totalCount.setText(positionDetail.menuItems.get(0).count);
        //offer
        positionViewHolder.offerCount.setText(positionDetail.menuItems.get(1).count);
        //reject
        positionViewHolder.rejectCount.setText(positionDetail.menuItems.get(2).count);
        positionViewHolder.count04.setText(positionDetail.menuItems.get(3).count);
        //total
        positionViewHolder.totalLabel.setText(positionDetail.menuItems.get(0).name);
        //offer
        positionViewHolder.offerLabel.setText(positionDetail.menuItems.get(1).name);
        //reject
        positionViewHolder.rejectLabel.setText(positionDetail.menuItems.get(2).name);
        positionViewHolder.label04.setText(positionDetail.menuItems.get(3).name);
        // Shows the full participant count, even when only three avatars are drawn.
        positionViewHolder.participantCount.setText(positionDetail.participants.size() + "");
        // Recycled rows still hold the avatar views of an earlier bind, so the container is
        // emptied first; without this, avatars would pile up.
        positionViewHolder.avatarContainer.removeAllViews();

        bindParticipantAvatars(positionDetail, positionViewHolder);
        //ApplicantActivity
        positionViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // Looks the position up again at tap time and sends participants as a JSON string
                // and menuItems as a Serializable. The eight processState strings go into a bundle
                // that is both merged into the extras and given to startActivity.
                Gson gson = new Gson();
                String interviewerJson = gson.toJson(positions.get(index).participants);
                Intent intent = new Intent(v.getContext(), ApplicantActivity.class);
                intent.putExtra("positionid", positions.get(index)._id);
                intent.putExtra("interviewerJson", interviewerJson);
                intent.putExtra("state", "0");
                intent.putExtra("positionName", positions.get(index).position);
                intent.putExtra("positionInList", index);
                intent.putExtra("menuItems", (Serializable) positions.get(index).menuItems);
                Bundle bundle = new Bundle();
                bundle.putString("newCreat", positions.get(index).processState.newCreat);
                bundle.putString("shortList", positions.get(index).processState.shortList);
                bundle.putString("offerInterview", positions.get(index).processState.offerInterview);
                bundle.putString("scheduleInterview", positions.get(index).processState.scheduleInterview);
                bundle.putString("offer", positions.get(index).processState.offer);
                bundle.putString("offerNotify", positions.get(index).processState.offerNotify);
                bundle.putString("reject", positions.get(index).processState.reject);
                bundle.putString("rejectNotify", positions.get(index).processState.rejectNotify);
                intent.putExtras(bundle);
                v.getContext().startActivity(intent, bundle);
            }
        });
        // The dot and the avatar strip both open the full interviewer list for this position id.
        positionViewHolder.dotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllInterviewerActivity.class);
                intent.putExtra("positionId", positions.get(index)._id);
                context.startActivity(intent);
            }
        });
        positionViewHolder.avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllInterviewerActivity.class);
                intent.putExtra("positionId", positions.get(index)._id);
                context.startActivity(intent);

            }
        });
        positionViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title sent with WeChat and WhatsApp shares is the position name.
                showSharePopup(positions.get(index)._id, shareUserKey, positions.get(index).position);
            }
        });


    }


    /**
     * Every channel button starts a new ShareLinkTask. WeChat and WhatsApp pass the title as a fourth
     * argument. The popup is dismissed from handleShareResult once a response arrives, not on tap.
     */
    @SuppressLint("WrongConstant")
    public void showSharePopup(final String positionId, final String key, final String title) {

        // Inflated with no parent because it becomes the popup's content view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.sharedialog, null);
        contentView.findViewById(R.id.linear_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WeChat", "onclick");

                // Replacing shareTask does not stop an earlier task, which still runs and handles
                // its own channel.
                shareTask = new ShareLinkTask();
                shareTask.execute(new String[]{positionId, "WeChat", key, title});
            }
        });
        contentView.findViewById(R.id.linear_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareTask = new ShareLinkTask();
                // No title is passed here, so the task's shareTitle is null; the email text comes
                // from the server reply instead.
                shareTask.execute(new String[]{positionId, "Email", key});
            }
        });
        contentView.findViewById(R.id.linear_copylink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareTask = new ShareLinkTask();
                // The copy-link button uses the channel name Unknown, which handleShareResult maps
                // to copying the link.
                shareTask.execute(new String[]{positionId, "Unknown", key});
            }
        });
        contentView.findViewById(R.id.linear_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareTask = new ShareLinkTask();
                shareTask.execute(new String[]{positionId, "WhatsApp", key, title});
            }
        });

        // Created focusable and, below, given a background drawable, so a tap outside can dismiss
        // it and the dismiss listener can restore the window alpha.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets every touch go on to the popup's own views.
                return false;
            }
        });


        ColorDrawable dw = new ColorDrawable(0xb0000000);

        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setFocusable(true);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shown at the bottom of the window with no offset.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);


        // Dims the activity while the popup is open; the dismiss listener sets alpha back to 1,
        // fully opaque.
        setWindowAlpha(0.2f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(Float bgAlpha) {
        // Changes the alpha of the whole activity window, 0.2 while the share popup is open and 1
        // after it closes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Fetches the company logo synchronously with Picasso on a background thread. The URL is the
     * server base, then the picture path, then the user's company code, and an IOException leaves
     * companyLogo null.
     */
    private class LogoLoader implements Runnable {


        @Override
        public void run() {
            try {
                companyLogo = Picasso.with(context).
                        load(context.getString(R.string.sever_url) + context.getString(R.string.GetPictureByCompanyCode) + userInfo.getCompanyCode()).get();
                Log.i("WeChat", "myRunnable" + companyLogo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a WeChat webpage message titled with the company name, with the position title as its
     * description, and sends it to a chat session. The thumbnail is the fetched logo or, if that
     * has not loaded, a bundled drawable, and either one goes through BitmapCompressor.compress
     * with true.
     */
    private void shareWebpageToWeChat(String description, String link, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = userInfo.getCompanyName();

        msg.description = description;

        if (bitmap == null) {
            Bitmap tumbail = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_weichat);

            byte[] thumbData = BitmapCompressor.compress(tumbail, true);
            msg.thumbData = thumbData;
        } else {
            byte[] thumbData = BitmapCompressor.compress(bitmap, true);
            msg.thumbData = thumbData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * Makes a request tag from the type followed by the current time in milliseconds, such as
     * webpage followed by the millis; a null type gives the millis alone.
     */
    private String generateTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * The server content is HTML, so it is converted with Html.fromHtml and sent as text/html
     * through a chooser titled Email:.
     */
    private void sendEmail(String content, String subject) {
        // 创建邮件发送Intent
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // 设置邮件默认标题
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));

        context.startActivity(Intent.createChooser(sendIntent, "Email:"));
    }

    private void copyToClipboard(String s) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The legacy setText puts the link on the clipboard as plain text before the toast
        // confirms it.
        cm.setText(s);
        ToastUtils.showShort(context, "分享链接已经放入剪切板");
    }

    /**
     * Restricted to the com.whatsapp package and sent as plain text through a chooser with an
     * empty title.
     */
    public void shareToWhatsApp(Bitmap bmp, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");

        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, ""));
    }


    /**
     * Draws at most three participant avatars, and more than three adds a fourth more-users image;
     * for example, five participants give avatars for indexes 0 to 2 plus that image. The dot
     * image is hidden in every branch.
     */
    private void bindParticipantAvatars(PositionDeatil positionDeatil, PositionViewHolder
            positionViewHolder) {
        int parNum = positionDeatil.participants.size();
        if (parNum > 0) {
            if (parNum <= 3) {
                for (int i = 0; i < parNum; i++) {
                    addAvatar(positionDeatil.participants.get(i).userId, positionViewHolder, positionDeatil.participants.get(i).userName, i);
                    positionViewHolder.dotImage.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    addAvatar(positionDeatil.participants.get(i).userId, positionViewHolder, positionDeatil.participants.get(i).userName, i);
                    positionViewHolder.dotImage.setVisibility(View.GONE);
                }
                addMoreAvatar(positionViewHolder);

            }
        } else {
            positionViewHolder.dotImage.setVisibility(View.GONE);

        }

    }

    /**
     * Takes the first letter of the first word and of the last word, upper-cased: mary ann smith
     * gives MS, ada gives A, and a blank name gives an empty string. Splitting is on single
     * spaces, and the trim keeps the first and last parts from being empty. fullname must not be
     * null.
     */
    private String initials(String fullname) {
        String initials = "";
        fullname = fullname.trim();
        if (!fullname.isEmpty()) {
            String[] nameParts = fullname.split(" ");

            if (nameParts.length == 1) {
                initials = nameParts[0].substring(0, 1).toUpperCase();
            } else if (nameParts.length > 1) {
                initials = nameParts[0].substring(0, 1)
                        .toUpperCase() + nameParts[nameParts.length - 1].substring(0,
                        1).toUpperCase();

            }
        }

        return initials;
    }

    /**
     * Adds a 100 by 100 pixel avatar loaded from the user's picture URL, then a text view with the
     * initials that is hidden once the picture loads. While loading or after an error the initials
     * stay over the placeholder. Negative left margins pull each view back over the one before it,
     * so avatars overlap and the initials sit on their own image.
     */
    private void addAvatar(String userId, PositionViewHolder positionViewHolder, String username, int i) {
        final CircleImageView
                headImage = new CircleImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
                100);
        final TextView
                username_initial = new TextView(context);
        username_initial.setTextColor(Color.WHITE);
        username_initial.setGravity(Gravity.CENTER);
        username_initial.setTextSize(12);

        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(100,
                100);
        // The first avatar has no left margin; later ones overlap the previous avatar by 30
        // pixels.
        if (i == 0) {
            username_initial.setText(initials(username));
            params.setMargins(0, 3, 3, 3);
            params_text.setMargins(-105, 3, 3, 3);
        } else {
            username_initial.setText(initials(username));
            params.setMargins(-30, 3, 3, 3);
            params_text.setMargins(-102, 3, 3, 3);
        }
        username_initial.setLayoutParams(params_text);
        headImage.setLayoutParams(params);
        Picasso.with(context).load(context.getString(R.string.sever_url) +
                context.getString(R.string.GetPictureByUserIdCompany_url) + userId).placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray).into(headImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                username_initial.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
        });

        positionViewHolder.avatarContainer.addView(headImage);
        positionViewHolder.avatarContainer.addView(username_initial);
    }

    /**
     * Adds the more-users image after the three avatars, with the same 30 pixel overlap as a
     * non-first avatar.
     */
    private void addMoreAvatar(PositionViewHolder positionViewHolder) {
        final CircleImageView headImage = new CircleImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
                100);
        final TextView username_initial = new TextView(context);
        username_initial.setTextColor(Color.WHITE);
        username_initial.setGravity(Gravity.CENTER);
        username_initial.setTextSize(15);

        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(100,
                100);

        username_initial.setText("...");
        params.setMargins(-30, 3, 3, 3);
        params_text.setMargins(-102, 3, 3, 3);
        username_initial.setLayoutParams(params_text);
        headImage.setLayoutParams(params);
        Picasso.with(context).load(R.drawable.moreusers).placeholder(R.drawable.moreusers).error(R.drawable.moreusers).into(headImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });

        positionViewHolder.avatarContainer.addView(headImage);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }


    /**
     * Arguments are positionId, channel, user key and, for WeChat only, a title. The request runs
     * off the main thread and the result is handled on it. The values are kept in this task's own
     * fields, so handleShareResult reads what its own requestShareLink stored.
     */
    public class ShareLinkTask extends AsyncTask {
        /**
         * Set by requestShareLink on the worker thread and read afterwards by handleShareResult on
         * the main thread.
         */
        private String positionId;
        private String shareChannel;
        private String shareTitle;

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String array given to execute, cast back for requestShareLink; the
            // reply string becomes the task result.
            return requestShareLink((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleShareResult((String) result);
        }

        protected String requestShareLink(String... args) {
            // The URL is the server base plus the share-link path, both taken from string
            // resources.
            String requestUrl = context.getString(R.string.sever_url) + context.getString(R.string.GetPositionLinkByChannel);

            positionId = args[0];
            shareChannel = args[1];
            // This writes the adapter's shareUserKey field, not a field of the task.
            shareUserKey = args[2];
            // only the WeChat and WhatsApp channels pass a title
            shareTitle = args.length > 3 ? args[3] : null;
            return httpHelper.requestPosition(requestUrl, positionId, shareChannel, shareUserKey);
        }

        protected void handleShareResult(String responseString) {
            // With a null reply nothing happens and the popup stays open.
            if (responseString != null) {
                popupWindow.dismiss();
                Gson gson = new Gson();
                ShareDataBases mShareLink = gson.fromJson(responseString, ShareDataBases.class);
                // Code 0 takes the success path. WeChat, copy and WhatsApp use the link, while
                // email uses the reply's content and title instead.
                if (mShareLink.Code == 0) {
                    String linkUrl = mShareLink.Data.link;

                    if (shareChannel.equals("WeChat")) {

                        if (WeChatConstact.isWeixinAvilible(context)) {

                            shareWebpageToWeChat(shareTitle, linkUrl, companyLogo);

                        } else {
                            ToastUtils.showShort(context, "请先安装微信APP");
                        }
                    } else if (shareChannel.equals("Email")) {
                        String content = mShareLink.Data.content;
                        String title = mShareLink.Data.title;
                        sendEmail(content, title);
                    } else if (shareChannel.equals("Unknown")) {
                        copyToClipboard(linkUrl);
                    } else if (shareChannel.equals("WhatsApp")) {
                        // The text is the company name, the position title and the link, each on its
                        // own line.
                        shareToWhatsApp(companyLogo, userInfo.getCompanyName() + "\n" + shareTitle + "\n" + linkUrl);
                    }
                } else {
                    // Any other code shows the server's Error text as a toast.
                    ToastUtils.showShort(context, mShareLink.Error);
                }

            }

        }
    }

    /**
     * Looks up each view of an item_position row once, so bindPosition can set them without
     * searching the layout again.
     */
    public class PositionViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout totalPanel;
        public RelativeLayout offerPanel;
        public RelativeLayout rejectPanel;
        public RelativeLayout panel04;
        public TextView positionTitle;
        public TextView deliveryTime;
        public TextView totalCount;
        public TextView offerCount;
        public TextView rejectCount;
        public TextView count04;
        public TextView updateCount;
        public TextView newCount;
        public TextView shortListCount;
        public TextView firstInterviewCount;
        public TextView subsequentCount;

        public TextView totalLabel;
        public TextView offerLabel;
        public TextView rejectLabel;
        public TextView label04;
        public TextView unreadLabel;
        public TextView newLabel;
        public TextView shortListLabel;
        public TextView firstInterviewLabel;
        public TextView subsequentLabel;

        public TextView participantCount;
        public ImageView dotImage;
        public ImageView shareIcon;
        public LinearLayout avatarContainer;
        public RelativeLayout itemLayout;
        public PositionViewHolder(View view) {
            super(view);
            totalPanel = (RelativeLayout) view.findViewById(R.id.rel_01);
            offerPanel = (RelativeLayout) view.findViewById(R.id.rel_02);
            rejectPanel = (RelativeLayout) view.findViewById(R.id.rel_03);
            panel04 = (RelativeLayout) view.findViewById(R.id.rel_04);
            positionTitle = (TextView) view.findViewById(R.id.tv_position_title);
            deliveryTime = (TextView) view.findViewById(R.id.tv_position_time);
            totalCount = (TextView) view.findViewById(R.id.tv_total);
            offerCount = (TextView) view.findViewById(R.id.tv_offer);
            rejectCount = (TextView) view.findViewById(R.id.tv_reject);
            count04 = (TextView) view.findViewById(R.id.tv_04);
            updateCount = (TextView) view.findViewById(R.id.updateCoutbnum);
            newCount = (TextView) view.findViewById(R.id.tv_newnum);
            shortListCount = (TextView) view.findViewById(R.id.tv_shotlistnum);
            firstInterviewCount = (TextView) view.findViewById(R.id.tv_firstinterviewnum);
            subsequentCount = (TextView) view.findViewById(R.id.tv_subsequentnum);
            // label
            totalLabel = (TextView) view.findViewById(R.id.tv_total_txt);
            offerLabel = (TextView) view.findViewById(R.id.tv_offer_txt);
            rejectLabel = (TextView) view.findViewById(R.id.tv_reject_txt);
            label04 = (TextView) view.findViewById(R.id.tv_04_txt);
            unreadLabel = (TextView) view.findViewById(R.id.tv_unread_txt);
            newLabel = (TextView) view.findViewById(R.id.tv_new_txt);
            shortListLabel = (TextView) view.findViewById(R.id.tv_shotlist_txt);
            firstInterviewLabel = (TextView) view.findViewById(R.id.tv_firstinterview_txt);
            subsequentLabel = (TextView) view.findViewById(R.id.tv_subsequent_txt);
            participantCount = (TextView) view.findViewById(R.id.tv_count);
            dotImage = (ImageView) view.findViewById(R.id.dot);
            shareIcon = (ImageView) view.findViewById(R.id.iv_position_share);
            avatarContainer = (LinearLayout) view.findViewById(R.id.linear_head);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_position);
        }
    }
}
