/*
 * Wraps each server call as a thin method that only names the JSON fields and forwards to post.
 * Every field goes through post's key/value list, so the server sees strings as JSON strings, ints
 * as numbers and nulls as JSON null. The token sent is whatever each caller passes; the
 * constructor only stores the saved token in a static field for getAuthToken. Callers parse the
 * returned JSON themselves, except changeFavorite, which turns the reply into a boolean.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;

import com.branelix.ReviewPro.bean.Favorite;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * 服务器接口: 每个方法把参数作为 JSON 对象 POST 到给定的 url, 会话 token 放在 Authorization 头里,
 * 和 ApplicantAdapter / ApplicantActivity 里直接发的请求一样. HTTP 200 时返回响应体, 其它情况
 * (非 200, 网络错误, 任何异常) 返回 null; 不抛出受检异常. 都是同步调用, 要在后台线程里用.
 */
public class ReviewApiClient {
    /** 最近一次构造时从 UserSession 的存储里读到的 token, 给 getAuthToken() */
    private static String authToken;

    /**
     * 读出已保存的会话 token; 没登录时为 null.
     */
    public ReviewApiClient(Context context) {
        authToken = new UserSession(context).getToken();
    }

    /**
     * Stays null until some instance has been constructed.
     */
    public static String getAuthToken() {
        return authToken;
    }

    public String login(String url, String account, String password, String clientId, String language) {
        // Sent without a token, since there is no session yet; the account goes out in the "email"
        // field.
        return post(url, null, "email", account, "password", password, "clientId", clientId, "language", language);
    }

    public String checkVersion(String url, String language, String version) {
        // Also sent without a token.
        return post(url, null, "language", language, "version", version);
    }

    /** 弹窗系统消息 (getPopSysMsg) 和系统消息列表 (getSysMsgList) */
    public String postStartDateWithAppCode(String url, String startDate, String token) {
        // The app code is fixed here, so callers pass only the start date.
        return post(url, token, "startDate", startDate, "appcode", "yipingshenPro");
    }

    public String fetchCommentPage(String url, String token, String limit, String firstId, String lastId) {
        // All three values are strings here and go out as JSON strings; a null id is sent as JSON
        // null.
        return post(url, token, "limit", limit, "firstId", firstId, "lastId", lastId);
    }

    /** 语音评论文件, 返回的 Data 是 Base64 的 AMR */
    public String requestComment(String url, String applicationId, String commentId, String token) {
        return post(url, token, "applicationId", applicationId, "commentId", commentId);
    }

    public String getInterviewList(String url, String type, String page, String startDate, String endDate, String token) {
        return post(url, token, "type", type, "page", page, "startDate", startDate, "endDate", endDate);
    }

    public String getNewInterviewCount(String url, String startDate, String token) {
        return post(url, token, "startDate", startDate);
    }

    /** date: 当月某天的 unix 秒 */
    public String getCalendarByMonth(String url, String date, String token) {
        return post(url, token, "date", date);
    }

    public String postEmptyBody(String url, String token) {
        // The body is still a JSON object, just an empty one: {}.
        return post(url, token);
    }

    public String postPositionQuery(String url, int limit, String lastId, String token) {
        // limit is an int here, so it is sent as a JSON number, unlike the string limit in
        // fetchCommentPage.
        return post(url, token, "limit", limit, "lastId", lastId);
    }

    public String postCompanyQuery(String url, int limit, String companyCode, String token) {
        return post(url, token, "limit", limit, "companyCode", companyCode);
    }

    /** 职位分享链接 */
    public String requestPosition(String url, String positionId, String channel, String token) {
        return post(url, token, "positionId", positionId, "channel", channel);
    }

    public String fetchPosition(String url, String positionId, String token) {
        return post(url, token, "positionId", positionId);
    }

    public String fetchPositionDetail(String url, String token, String positionId) {
        // Same request as fetchPosition, with positionId and token in the other order.
        return fetchPosition(url, positionId, token);
    }

    /** 上传头像: 文件内容 Base64 后放在 picture 字段里; 文件读不到时返回 null */
    public String uploadPicture(String url, String filePath, String token) {
        try {
            // The file is encoded before post runs, so an unreadable file is caught here and no
            // request is sent.
            return post(url, token, "picture", FileHelper.encodeFileToBase64(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 退出登录 */
    public String sendDeviceId(String url, String token, String channelId) {
        return post(url, token, "channelId", channelId);
    }

    public String changePassword(String url, String email, String oldPassword, String newPassword, String token) {
        return post(url, token, "email", email, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public String requestWithAuth(String url, String token) {
        return post(url, token);
    }

    public String getApplicantList(String url, String token, String positionId, String state, String limit, String lastId) {
        return post(url, token, "positionId", positionId, "state", state, "limit", limit, "lastId", lastId);
    }

    /** 发送 offer 或拒绝通知, 服务器按当前状态决定是哪一种 */
    public String postOfferNotify(String url, String token, String applicationId, String currentState) {
        return post(url, token, "applicationId", applicationId, "currentState", currentState);
    }

    /** 加入或取消收藏: 响应按 Favorite 解析, Code 为 0 时返回 true */
    public boolean changeFavorite(String url, String applicationId, String token) {
        // A failed request gives a null body, for which Gson returns null and the method returns
        // false; malformed JSON throws and is caught below with the same result.
        String body = byApplication(url, applicationId, token);
        try {
            Favorite result = new Gson().fromJson(body, Favorite.class);
            return result != null && result.Code == 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static, so it can be used without building a client; postApplicationId, postCommentReply and
     * postInterviewSchedule are static too.
     */
    public static String fetchWithLimit(String url, String token, String limit, String lastId) {
        return post(url, token, "limit", limit, "lastId", lastId);
    }

    /**
     * requestDetail, requestRateAndTags, postApplicationId, fetchApplicationDetail and
     * fetchApplicationForm all send the same body; only the url decides what the server returns.
     */
    public String requestDetail(String url, String applicationId, String token) {
        return byApplication(url, applicationId, token);
    }

    public String requestRateAndTags(String url, String applicationId, String token) {
        return byApplication(url, applicationId, token);
    }

    /** tags: 评分项的 JSON 字符串 [{id,name,score}] */
    public String postTags(String url, String applicationId, String tags, String token) {
        return post(url, token, "applicationId", applicationId, "tags", tags);
    }

    /** 取消面试 */
    public String cancelInterview(String url, String applicationId, String interviewId, String token) {
        return post(url, token, "applicationId", applicationId, "interviewId", interviewId);
    }

    public static String postApplicationId(String url, String applicationId, String token) {
        return byApplication(url, applicationId, token);
    }

    public String fetchApplicationDetail(String url, String token, String applicationId) {
        return byApplication(url, applicationId, token);
    }

    /**
     * 发表评论或回复. content 是文字或语音秒数, messageType "0" 文字 / "1" 语音, commentType "0" 评论 /
     * "1" 回复, at 是 @ 的人的 JSON, audio 是语音 AMR 的 Base64.
     */
    public static String postCommentReply(String url, String applicationId, String replyId, String userId, String userName,
                                          String replyUserId, String replyUserName, String content, String messageType,
                                          String commentType, String at, String token, String audio) {
        return post(url, token, "applicationId", applicationId, "replyId", replyId, "userId", userId, "userName", userName,
                "replyUserId", replyUserId, "replyUserName", replyUserName, "content", content, "messageType", messageType,
                "commentType", commentType, "at", at, "audio", audio);
    }

    /** 改变申请状态或指定面试官 (interviewer 是面试官列表的 JSON 字符串) */
    public static String postInterviewSchedule(String url, String applicationId, String interviewTime, String state,
                                               String interviewPlace, String scheduleState, String interviewer,
                                               String currentState, String action, String token) {
        return post(url, token, "applicationId", applicationId, "interviewTime", interviewTime, "state", state,
                "interviewPlace", interviewPlace, "scheduleState", scheduleState, "interviewer", interviewer,
                "currentState", currentState, "action", action);
    }

    /** 申请人分享链接 */
    public String requestApplication(String url, String applicationId, String channel, String token) {
        return post(url, token, "applicationId", applicationId, "channel", channel);
    }

    /** 申请表 */
    public String fetchApplicationForm(String url, String applicationId, String token) {
        return byApplication(url, applicationId, token);
    }

    public String postByType(String url, String type, String token) {
        return post(url, token, "type", type);
    }

    /** 视频面试结束时间 */
    public String postLogDetails(String url, String token, String logId, String detailsId) {
        return post(url, token, "logId", logId, "detailsId", detailsId);
    }

    /**
     * Shared by every call whose body is only an applicationId.
     */
    private static String byApplication(String url, String applicationId, String token) {
        return post(url, token, "applicationId", applicationId);
    }

    /** keyValues: 键, 值, 键, 值 ...; 值为 null 时发 JSON null */
    private static String post(String url, String token, Object... keyValues) {
        HttpsURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            // Pairs are read two at a time: ("a", 1, "b", null) gives {"a":1,"b":null}; an odd
            // count or a non-String key throws inside the try, so the call returns null.
            for (int i = 0; i < keyValues.length; i += 2) {
                // org.json drops a key put with plain null; JSONObject.NULL keeps the key in the
                // body with a null value.
                body.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
            // The cast means the url must be https; any other scheme fails the cast and the call
            // returns null.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Calls made without a session pass null and send no Authorization header.
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // A read stalling for 10 s or a connect taking 15 s throws and returns null.
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(15 * 1000);
            // The request body is written and the stream closed before getResponseCode, which then
            // waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Every other status, including other 2xx codes, returns null without reading the
            // error body.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, after the response body has been
            // read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks and keeps the whole body in memory.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** 意见反馈 */
    public String postFeedback(String url, String content, String token) {
        return post(url, token, "content", content);
    }

    /** 找回密码: 服务器给该邮箱发重置密码的邮件, Data 为 true 表示已发出 */
    public String forgetPassword(String url, String email) {
        // No token, as this is used without a session.
        return post(url, null, "email", email);
    }

    /** 在职位的申请人里按姓名或邮箱搜索 (SearchApplicant) */
    public String searchApplicant(String url, String positionId, String keyword, String token) {
        return post(url, token, "positionId", positionId, "keyword", keyword);
    }

    /** 已购买的报告内容 (GetReport), Data 是报告的 HTML */
    public String requestReport(String url, String applicationId, String reportId, String token) {
        return post(url, token, "applicationId", applicationId, "reportId", reportId);
    }

    /** 点数够时购买报告 (IsEnoughReportPoints), 已购买的报告直接通过 */
    public String checkReportPoints(String url, String reportId, String token) {
        return post(url, token, "reportId", reportId);
    }

    /** 修改已安排的面试 (ChangeInterview); interviewTime 是 unix 秒, interviewer 是面试官列表的 JSON 字符串 */
    public String changeInterview(String url, String applicationId, String interviewId, String interviewTime, String title,
                                  String interviewAddress, String detailedAddress, String interviewer, String remark,
                                  String interviewType, String token) {
        // Every value here is a string, so interviewTime goes out as a JSON string of seconds.
        return post(url, token, "applicationId", applicationId, "interviewId", interviewId, "interviewTime", interviewTime,
                "title", title, "interviewAddress", interviewAddress, "detailedAddress", detailedAddress,
                "interviewer", interviewer, "remark", remark, "interviewType", interviewType);
    }
}
