/*
 * Binds each applicant entry of one recruiting position into a card row, where the entry's State,
 * notifyInfo, favorite, avgRate and pictureId decide which action buttons, badge style, score
 * text, avatar and favourite icon are shown. Clicks go either to the owning ApplicantActivity
 * (detail screen, interviewer choice, offer, reject and notify confirmations) or to the AsyncTasks
 * declared here. Each task makes its request in doInBackground and applies the result in
 * onPostExecute on the main thread. There it changes entries of the shared applicants list and
 * calls notifyDataSetChanged so every row is rebound. ChangeStateTask also removes the changed
 * entry and sends a "Position_refersh" broadcast.
 */
package com.branelix.ReviewPro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantActivity;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.ApplicantModel;
import com.branelix.ReviewPro.bean.ChangeStateResult;
import com.branelix.ReviewPro.bean.InterviewState;
import com.branelix.ReviewPro.bean.TypeUtils;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicantAdapter extends RecyclerView.Adapter<ApplicantViewHolder>{
    /**
     * Used to inflate rows, read strings, colours and drawables, start the detail activity and
     * send the state-change broadcast.
     */
    private Context context;
    private String positionName;//招聘职位名称
    private UserSession tokenManager;
    private int screenWidth;//屏幕宽度
    /**
     * Stays null if its constructor throws, because the exception is only printed; both favourite
     * tasks call changeFavorite on it.
     */
    private ReviewApiClient requestHelper;
    /**
     * The owning screen: it receives the action callbacks and supplies filterType, positionId and
     * selectedPosition, which go into intents, the broadcast and openInterview.
     */
    private ApplicantActivity activity;
    /**
     * The list object handed in by the caller, not a copy. Entries changed by the tasks, and the
     * entry ChangeStateTask removes, are therefore visible through the caller's reference too.
     */
    private List<ApplicantModel.ApplicantDetails> applicants;

    /**
     * The title is kept as positionName and only passed on to activity.openInterview after a
     * successful interview-state check.
     */
    public ApplicantAdapter(ApplicantActivity activity, Context context, List<ApplicantModel.ApplicantDetails> applicants, String title){
        this.context = context;
        this.applicants = applicants;
        this.positionName = title;
        this.activity = activity;
        try {
            requestHelper = new ReviewApiClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Supplies the session token sent as the Authorization header and as the favourite-request
        // argument.
        tokenManager = new UserSession(context);
    }

    @Override
    public ApplicantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        return new ApplicantViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shortlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ApplicantViewHolder holder, final int position) {
        // A new applicant can be shortlisted or offered directly; the interview actions are
        // hidden.
        if(applicants.get(position).State.equals(TypeUtils.APPLICANTS)){//应聘者
            holder.shortlistLayout.setVisibility(View.VISIBLE);
            holder.interviewLayout.setVisibility(View.GONE);
            holder.scheduleInterviewLayout.setVisibility(View.GONE);
            holder.offerLayout.setVisibility(View.VISIBLE);
            holder.offerNotifyLayout.setVisibility(View.GONE);
            holder.rejectNotifyLayout.setVisibility(View.GONE);
            holder.shortlistText.setText(ApplicantActivity.shortList);
            holder.offerText.setText(ApplicantActivity.offer);
        }
        else if(applicants.get(position).State.equals(TypeUtils.INTERVIEW)){//面试邀请，预约面试
            // An applicant at the interview stage can be invited, scheduled or offered, but not
            // shortlisted again.
            holder.shortlistLayout.setVisibility(View.GONE);
            holder.offerLayout.setVisibility(View.VISIBLE);
            holder.offerNotifyLayout.setVisibility(View.GONE);
            holder.rejectNotifyLayout.setVisibility(View.GONE);
            holder.interviewText.setText(ApplicantActivity.offerInterview);
            holder.scheduleInterviewText.setText(ApplicantActivity.scheduleInterview);
            holder.offerText.setText(ApplicantActivity.offer);
            holder.interviewLayout.setVisibility(View.VISIBLE);
            holder.scheduleInterviewLayout.setVisibility(View.VISIBLE);
        }
        else if(applicants.get(position).State.equals(TypeUtils.OFFER)){//已发送offer
            // After an offer, the only action left is sending the offer notification.
            holder.shortlistLayout.setVisibility(View.GONE);
            holder.interviewLayout.setVisibility(View.GONE);
            holder.scheduleInterviewLayout.setVisibility(View.GONE);
            holder.offerLayout.setVisibility(View.GONE);
            holder.offerNotifyLayout.setVisibility(View.VISIBLE);
            holder.rejectNotifyLayout.setVisibility(View.GONE);
            holder.offerNotifyText.setText(ApplicantActivity.offerNotify);
        }
        else if(applicants.get(position).State.equals(TypeUtils.REJECT)){//已淘汰
            // A rejected applicant can be notified or shortlisted again, which moves the entry
            // back into the pipeline.
            holder.shortlistLayout.setVisibility(View.VISIBLE);
            holder.interviewLayout.setVisibility(View.GONE);
            holder.scheduleInterviewLayout.setVisibility(View.GONE);
            holder.offerLayout.setVisibility(View.GONE);
            holder.offerNotifyLayout.setVisibility(View.GONE);
            holder.rejectNotifyLayout.setVisibility(View.VISIBLE);
            holder.shortlistText.setText(ApplicantActivity.shortList);
            holder.rejectNotifyText.setText(ApplicantActivity.rejectNotify);
        }
        holder.username.setText(applicants.get(position).applicantName);
        // formScore fills the placeholder in the formscore string; for example, a value of 85
        // shows that format with 85 inserted.
        holder.formScoreText.setText(String.format(context.getString(R.string.formscore), applicants.get(position).formScore));
        //判断是否有用户头像
        if(applicants.get(position).pictureId != null && !applicants.get(position).pictureId.equals("")){
            // Picasso loads pictureId asynchronously. The same default drawable is used while
            // loading and when loading fails, so a bad picture id looks the same as no picture.
            Picasso.with(context)
                    .load(applicants.get(position).pictureId)
                    .placeholder(R.drawable.liebiao_zanwpic)
                    .error(R.drawable.liebiao_zanwpic)
                    .into(holder.avatar);
        }else{
            holder.avatar.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.liebiao_zanwpic));
        }
        // favorite is set by AddFavoriteTask and DeleteFavoriteTask; the icon only changes when
        // they call notifyDataSetChanged and this row is rebound.
        if(applicants.get(position).favorite){//如果是收藏的，显示已收藏图标
            holder.favoriteIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.yishoucang_icon));
        }else{
            holder.favoriteIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.weishoucang_icon));
        }
        // Captured for the badge text; the branches below choose only its colours and background.
        final String state = applicants.get(position).stateName;

        // The badge is shown only for a non-empty stateName; its style follows State, and for
        // OFFER and REJECT it also follows notifyInfo.
        if(!applicants.get(position).stateName.equals("")&&!applicants.get(position).stateName.isEmpty()){
            if(applicants.get(position).State.equals(TypeUtils.APPLICANTS)){//应聘者
                holder.state.setBackground(context.getResources().getDrawable(R.drawable.unratebtn));
                holder.state.setPadding(20,5,20,5);
                holder.state.setTextColor(context.getResources().getColor(R.color.light_grey));
            }
            else if(applicants.get(position).State.equals(TypeUtils.INTERVIEW)){//面试邀请，预约面试
                holder.state.setBackground(context.getResources().getDrawable(R.drawable.statusbtn));
                holder.state.setPadding(20,5,20,5);
                holder.state.setTextColor(context.getResources().getColor(R.color.colororange));
            }
            else if(applicants.get(position).State.equals(TypeUtils.OFFER)){//已发送offer
                // notifyInfo "1" selects the notified style; any other value, empty included,
                // selects the not-notified style.
                if(applicants.get(position).notifyInfo.equals("1")){//已发送
                    holder.state.setBackground(context.getResources().getDrawable(R.drawable.offernotifyedback));
                    holder.state.setPadding(20,5,20,5);
                    holder.state.setTextColor(context.getResources().getColor(R.color.offertongzhi));
                }else{//未发送
                    holder.state.setBackground(context.getResources().getDrawable(R.drawable.offerunnotifyback));
                    holder.state.setPadding(20,5,20,5);
                    holder.state.setTextColor(context.getResources().getColor(R.color.offerweitongzhi));
                }
            }
            else if(applicants.get(position).State.equals(TypeUtils.REJECT)){//已淘汰
                // Same "1" test as the offer branch, using the reject drawables and colours.
                if(applicants.get(position).notifyInfo.equals("1")){//已通知
                    holder.state.setBackground(context.getResources().getDrawable(R.drawable.rejectnotifyedback));
                    holder.state.setPadding(20,5,20,5);
                    holder.state.setTextColor(context.getResources().getColor(R.color.jujuetongzhi));
                }else{//未通知
                    holder.state.setBackground(context.getResources().getDrawable(R.drawable.rejectunnotifyback));
                    holder.state.setPadding(20,5,20,5);
                    holder.state.setTextColor(context.getResources().getColor(R.color.jujueweitongzhi));
                }
            }
            // All four branches use the same 20/5 padding, so badges line up whatever their
            // background.
            holder.state.setText(state);
            holder.state.setVisibility(View.VISIBLE);
        }else{
            holder.state.setVisibility(View.GONE);
        }

        // An empty avgRate shows the unrated label; any other value is inserted as text into the
        // ratescore format, for example "4.5".
        if(applicants.get(position).avgRate.equals("")){//没有评分，则显示未评分
            holder.score.setVisibility(View.GONE);
            holder.unscoreText.setVisibility(View.VISIBLE);
        }else{//有评分,显示平均分
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText(String.format(context.getString(R.string.ratescore),applicants.get(position).avgRate));
            holder.unscoreText.setVisibility(View.GONE);
        }

        // Opens the detail screen with the applicant id, the activity's current filter type, this
        // list index and the position id.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApplicantDetailActivity.class);
                intent.putExtra("applicantId", applicants.get(position)._id);
                intent.putExtra("typeFlag", activity.filterType);
                intent.putExtra("position", position);
                intent.putExtra("positionId", activity.positionId);
                // The eight stage labels are read from ApplicantActivity's static fields and
                // passed along, so the detail screen shows the same labels as this list.
                Bundle bundle = new Bundle();
                bundle.putString("newCreat",ApplicantActivity.newCreat);
                bundle.putString("shortList",ApplicantActivity.shortList);
                bundle.putString("offerInterview",ApplicantActivity.offerInterview);
                bundle.putString("scheduleInterview",ApplicantActivity.scheduleInterview);
                bundle.putString("offer",ApplicantActivity.offer);
                bundle.putString("offerNotify",ApplicantActivity.offerNotify);
                bundle.putString("reject",ApplicantActivity.reject);
                bundle.putString("rejectNotify",ApplicantActivity.rejectNotify);
                intent.putExtras(bundle);
                // Set just before startActivity, so the activity holds the exact entry object that
                // was opened. Changes made to it elsewhere are then seen through this reference.
                activity.selectedApplicant = applicants.get(position);
                context.startActivity(intent);
            }
        });

        holder.shortlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button colours are set only after show(), because AlertDialog.getButton
                // returns null until the dialog has been shown. The entry is taken now, as rows
                // may shift before the user confirms.
                final ApplicantModel.ApplicantDetails applicant = applicants.get(position);
                // The confirmation text is statustitle, then the shortlist label in double quotes,
                // then status.
                final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(
                        context.getString(R.string.statustitle) + "\"" + ApplicantActivity.shortList + "\"" + context.getString(R.string.status))
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Arguments are the applicant's current State and the target state
                                // "1"; the task acts on the entry it is given.
                                new ChangeStateTask(applicant).execute(applicant.State, "1");
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();//拒绝更改状态
                            }
                        })
                        .show();
                //更改弹框按钮颜色
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorbackgroud));
                // Both buttons are styled here, once show() has returned.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorbackgroud));
            }
        });
        // Choosing interviewers is handled entirely by the activity; only the list index is
        // passed.
        holder.interviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开面试官选择界面
                activity.openChooseInterviewer(position);
            }
        });

        // The form is opened only after the server confirms the applicant's interview state; the
        // id and name are passed as task params for that check.
        holder.scheduleInterviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断此应聘者是否已填写面试评审表
                new InterviewStateTask(position).execute(applicants.get(position)._id, applicants.get(position).applicantName);
            }
        });

        // The offer label is passed so the activity can word its confirmation.
        holder.offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmOffer(applicants.get(position)._id, position, ApplicantActivity.offer);
            }
        });

        // The same confirmNotify callback serves both notifications; the label argument tells the
        // activity whether this is the offer or the reject notice.
        holder.offerNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmNotify(applicants.get(position)._id, position, ApplicantActivity.offerNotify);
            }
        });

        // Long-pressing a card that is not already rejected asks the activity to confirm a
        // rejection.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                if(!applicants.get(position).State.equals(TypeUtils.REJECT)){
                    activity.confirmReject(position);
                }
                // Returning true consumes the long press, so the card's normal click, which opens
                // the detail screen, does not also fire.
                return true;
            }
        });

        // This listener sits on the text view rather than on rejectNotifyLayout, so only taps on
        // the text trigger it.
        holder.rejectNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmNotify(applicants.get(position)._id, position, ApplicantActivity.rejectNotify);
            }
        });

        // The task is chosen from the current favorite flag, so a tap toggles the flag: false
        // adds, true removes.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!applicants.get(position).favorite){
                    new AddFavoriteTask(position).execute(applicants.get(position)._id);
                }else{
                    new DeleteFavoriteTask(position).execute(applicants.get(position)._id);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, which shrinks after a successful state change.
        return applicants.size();
    }

    /**
     * Replaces the list reference and rebinds everything. Tasks still running keep the entries
     * they captured, and ChangeStateTask removes from whichever list is current when it finishes.
     */
    public void updateApplicants(List<ApplicantModel.ApplicantDetails> applicants){
        this.applicants = applicants;
        notifyDataSetChanged();//刷新列表
    }

    /**
     * Adds the applicant to favourites. The entry at the position is taken when the icon is
     * clicked, so the result marks that applicant even if rows have shifted meanwhile.
     */
    class AddFavoriteTask extends AsyncTask<String, Integer, Boolean>{
        /**
         * Captured on the main thread when the task is created, so the result is applied to this
         * entry even if indexes change first.
         */
        private ApplicantModel.ApplicantDetails applicant;
        public AddFavoriteTask(int position){
            this.applicant = applicants.get(position);
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread; params[0] is the applicant id passed to execute.
            return requestAdd(params);
        }

        /**
         * Has the same signature as AsyncTask.onPostExecute, so it overrides it and runs on the
         * main thread.
         */
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * The URL is the server base plus the add-favourite path. The applicant id and session
         * token are passed along, and changeFavorite's boolean decides success.
         */
        protected Boolean requestAdd(String... params){
            return requestHelper.changeFavorite(
                    context.getString(R.string.sever_url)+context.getString(R.string.addfavorite),params[0],tokenManager.getToken());
        }

        protected void handleResult(Boolean result){
            // Calls AsyncTask's default onPostExecute before applying the result.
            super.onPostExecute(result);
            if(result){
                //显示已添加到收藏中
                applicant.favorite = true;
                // Rebinds all rows, which redraws the favourite icon from the updated flag.
                notifyDataSetChanged();
                // Toasts go through the activity, which must still be present when the request
                // finishes.
                activity.showShortToast(context.getString(R.string.Add_collection_success));
            }else{
                activity.showShortToast(context.getString(R.string.Add_collection_failure));
            }
        }
    }
    /**
     * Removes the applicant from favourites, like AddFavoriteTask but with the delfavorite path;
     * the entry is captured at construction for the same reason.
     */
    class DeleteFavoriteTask extends AsyncTask<String, Integer, Boolean>{
        private ApplicantModel.ApplicantDetails applicant;
        public DeleteFavoriteTask(int position){
            this.applicant = applicants.get(position);
        }
        @Override
        protected Boolean doInBackground(String... params) {
            return requestDelete(params);
        }

        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected Boolean requestDelete(String... params){
            // Same call as the add task; only the path resource differs.
            return requestHelper.changeFavorite(
                    context.getString(R.string.sever_url)+context.getString(R.string.delfavorite),params[0],tokenManager.getToken());
        }

        protected void handleResult(Boolean result){
            super.onPostExecute(result);
            if(result){
                // Cleared only after the server confirms, so a failed request leaves the icon as
                // it was.
                applicant.favorite = false;
                notifyDataSetChanged();
                activity.showShortToast(context.getString(R.string.delesucceed));
            }else{
                activity.showShortToast(context.getString(R.string.delefail));
            }
        }
    }

    /**
     * Posts a state change for one applicant. Params are, in order: current state, target state.
     * On success it removes the applicant's row from this adapter's list and broadcasts the
     * change.
     */
    class ChangeStateTask extends AsyncTask<String, Integer, String>{
        /**
         * Target and previous state. postState sets them on the worker thread before it returns,
         * and handleResult reads them afterwards for the entry update and the broadcast.
         */
        String state = "";
        String beforeState = "";
        /**
         * Built from resources when the task object is created, on the thread that creates it.
         */
        String url = context.getString(R.string.sever_url) + context.getString(R.string.ChangeState_url);
        ApplicantModel.ApplicantDetails applicant;
        String tag = null;

        public ChangeStateTask(ApplicantModel.ApplicantDetails applicant){
            this.applicant = applicant;
        }

        /**
         * Runs on the background thread and stores state and beforeState for
         * handleResult. It returns the response body only on HTTP 200, and null for any other code
         * or any caught exception.
         */
        protected String postState(String... params){
            HttpsURLConnection httpsConnection;
            DataOutputStream out;
            InputStreamReader in = null;
            // params[1] is the target state and params[0] the current one; the shortlist dialog
            // passes the entry's State and "1".
            this.state = params[1];
            beforeState = params[0];
            String result = null;
            try {
                // The JSON body carries the application id, the current and target states, and two
                // fixed fields.
                JSONObject obj = new JSONObject();
                obj.put("applicationId", applicant._id);
                obj.put("currentState", params[0]);
                obj.put("state", params[1]);
                obj.put("appcode", "yipingshenPro");
                obj.put("language", "");
                URL getUrl = new URL(url);
                httpsConnection = (HttpsURLConnection) getUrl.openConnection();
                // Output is enabled so the JSON body can be written; with a body and the method
                // set to POST, the request is sent as a POST.
                httpsConnection.setDoOutput(true);
                httpsConnection.setDoInput(true);
                httpsConnection.setUseCaches(false);
                httpsConnection.setRequestMethod("POST");
                // The token is sent as the whole Authorization value, with no scheme prefix added
                // here.
                httpsConnection.setRequestProperty("Authorization", tokenManager.getToken());
                httpsConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpsConnection.setRequestProperty("Accept", "application/json");
                //设置访问提示时间10秒
                httpsConnection.setReadTimeout(10*1000);
                //设置连接服务器超时时间15秒
                httpsConnection.setConnectTimeout(15*1000);
                // The connection is opened before the body is written; getOutputStream then sends
                // the request body.
                httpsConnection.connect();
                out = new DataOutputStream(httpsConnection.getOutputStream());
                out.writeBytes(obj.toString());
                out.flush();
                out.close();
                // Reading the response code completes the request. Only 200 is read below; any
                // other code leaves result null, and handleResult reports that as a network error.
                int code = httpsConnection.getResponseCode();
                if(200 == code){
                    StringBuffer bufferRes = new StringBuffer();
                    String inputLine = new String();
                    in = new InputStreamReader(httpsConnection.getInputStream(), StandardCharsets.UTF_8);
                    BufferedReader bf = new BufferedReader(in);
                    // Lines are rejoined with newline characters, so the body ends with one; Gson
                    // parsing is not affected by this whitespace.
                    while((inputLine = bf.readLine()) != null){
                        bufferRes.append(inputLine);
                        bufferRes.append("\n");
                    }
                    bf.close();
                    result = bufferRes.toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally{
                // Closes the response reader if one was opened, including when reading failed
                // partway.
                try{
                    if(in != null){
                        in.close();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread. A null result means no usable response; otherwise Code 0 is
         * success and any other code shows the server's Error text.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if(result != null){
                ChangeStateResult res = new Gson().fromJson(result, ChangeStateResult.class);
                if(res.Code == 0){
                    // The entry is updated before it is removed, so any other holder of the same
                    // object, such as activity.selectedApplicant, sees the new state and name.
                    applicant.State = state;
                    applicant.stateName = res.Data.stateName;
                    // Removes by object rather than by index, so rows that moved while the request
                    // ran do not cause the wrong entry to be dropped.
                    applicants.remove(applicant);
                    notifyDataSetChanged();
                    // The broadcast carries the state before and after the change plus
                    // activity.selectedPosition, so receivers can tell which position entry and which
                    // states are affected.
                    Intent intent = new Intent("Position_refersh");
                    intent.putExtra("beforeState", beforeState);
                    intent.putExtra("afterState", state);
                    //当前列表在招聘职位的地址
                    intent.putExtra("positionInList", activity.selectedPosition);
                    context.sendBroadcast(intent);
                }else{
                    ToastUtils.showShort(context,res.Error);
                }
            }else{
                //网络异常
                activity.showShortToast(context.getResources().getString(R.string.internet_error));
            }
        }
        @Override
        protected String doInBackground(String... params) {
            return postState(params);
        }

        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    /**
     * Asks the server whether the applicant's interview review can be opened, then asks the
     * activity to open it. Params are the applicant id and name, in that order.
     */
    class InterviewStateTask extends AsyncTask<String, Integer, String>{
        String applicantId = null;
        String applicantName = null;
        /**
         * The list index, passed through to openInterview unchanged.
         */
        int position;
        //查询此应聘者的的城中热评表信息url
        String interviewStateUrl = context.getString(R.string.sever_url) + context.getString(R.string.GetInterviewState_api);

        /**
         * Unlike the favourite tasks, only the index is kept, not the entry.
         */
        public InterviewStateTask(int position){
            this.position = position;
        }
        protected String requestInterviewState(String... params){
            HttpsURLConnection httpsConnection;
            DataOutputStream out;
            InputStreamReader in = null;
            String result = null;
            // Stored so handleResult can pass them to openInterview without reading the list
            // again.
            applicantId = params[0];
            applicantName = params[1];
            try{
                JSONObject object = new JSONObject();
                // The request body carries only the application id; the token goes in the header.
                object.put("applicationId", params[0]);
                URL getUrl = new URL(interviewStateUrl);
                httpsConnection = (HttpsURLConnection) getUrl.openConnection();
                httpsConnection.setDoOutput(true);
                httpsConnection.setDoInput(true);
                httpsConnection.setUseCaches(false);
                httpsConnection.setRequestMethod("POST");
                httpsConnection.setRequestProperty("Authorization", tokenManager.getToken());
                httpsConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpsConnection.setRequestProperty("Accept", "application/json");
                //设置访问提示时间10秒
                httpsConnection.setReadTimeout(10*1000);
                //设置连接服务器超时时间15秒
                httpsConnection.setConnectTimeout(15*1000);
                httpsConnection.connect();
                out = new DataOutputStream(httpsConnection.getOutputStream());
                out.writeBytes(object.toString());
                out.flush();
                out.close();
                int code = httpsConnection.getResponseCode();
                // Same reading scheme as ChangeStateTask: only 200 produces a body, and anything
                // else yields null.
                if(200 == code){
                    StringBuffer bufferRes = new StringBuffer();
                    String inputLine = new String();
                    in = new InputStreamReader(httpsConnection.getInputStream(), StandardCharsets.UTF_8);
                    BufferedReader bf = new BufferedReader(in);
                    while((inputLine = bf.readLine()) != null){
                        bufferRes.append(inputLine);
                        bufferRes.append("\n");
                    }
                    bf.close();
                    result = bufferRes.toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                try{
                    if(in != null){
                        in.close();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * When result is null nothing is shown, so a network failure leaves the tap without any
         * visible response.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if(result != null){
                InterviewState res = new Gson().fromJson(result, InterviewState.class);
                //判断是否已经添加城中热评
                if(res.Code == 0 && res.Data.state == 0){
                    // positionName comes from the constructor's title argument; positionId is read
                    // from the activity at this moment.
                    activity.openInterview(applicantId, applicantName, positionName, activity.positionId, position);
                }else{
                    ToastUtils.showShort(context,res.Error);
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the result reaches handleResult through onPostExecute
            // below.
            return requestInterviewState(params);
        }

        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

}
