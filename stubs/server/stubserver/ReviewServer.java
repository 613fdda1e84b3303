// Stand-in for the app's back-end server: the JSON API, pictures, files, web pages and the socket.io "login" event.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves https://localhost:8443/ with the JDK's HttpsServer: the app's endpoints at /api/NAME (POST JSON, token in the
 * Authorization header, reply {Code, Error, Data}, HTTP 200 even for logical errors), pictures at
 * /api/GetPictureByUserIdCompany_url/ID and /api/GetPictureByCompanyCode/CODE, files at /files/NAME, web pages at
 * /assets/..., and socket.io at /socket.io/: the long-polling requests are passed on to a netty-socketio server on a
 * loopback port (the websocket upgrade is refused, so the client stays on polling). State lives in memory, loaded
 * from seed.json beside this file (directory: system property reviewserver.dir, default stubs/server/stubserver);
 * the key pair is target/server.jks (system property reviewserver.keystore), made by the build.
 */
public class ReviewServer {
    public static final int PORT = 8443;
    static final Gson GSON = new Gson();
    static final Type MAPS = new TypeToken<List<Map<String, String>>>() { }.getType();
    static final String[] STATES = {"0", "1", "2", "-1"};

    static HttpsServer https;
    static SocketIOServer socketIo;
    static int ioPort;
    static Path dir;

    static Seed db;
    static Map<String, Session> tokens;
    static Map<String, byte[]> avatars;
    static Map<String, String[]> calls;
    static Map<String, Session> scans;
    static int seq;

    static class Seed {
        Map<String, String> version;
        List<Company> companies;
        List<User> users;
        List<Position> positions;
        List<Map<String, String>> rateTags;
        JsonArray reportTypes;
        List<SysMessage> systemMessages;
        List<Application> applications;
        Bulk bulk;
    }

    /** count copies of one application, "#" in its text replaced by the copy's number (1..count), its interview on day #. */
    static class Bulk {
        int count;
        JsonObject application;
    }

    static class Company {
        String companyCode, companyName;
        int points;
        List<String> addresses = new ArrayList<>();
        Map<String, String> processState;
    }

    static class User {
        String userId, email, password, userName, languageCode;
        Map<String, String> companies;
    }

    static class Position {
        String _id, companyCode, position, deliveryTime, description;
        List<String> participants = new ArrayList<>();
    }

    static class SysMessage {
        String id, title, content, picture, time;
    }

    static class Application {
        String _id, positionId, applicantName, applicantEmail, applicantMobile, State, scheduleState = "", applyTime, formScore, resumeName;
        boolean notified;
        List<String> favoriteBy = new ArrayList<>();
        List<Map<String, String>> interviewers = new ArrayList<>();
        List<Map<String, String>> attachments = new ArrayList<>();
        List<Map<String, String>> applicantVideo = new ArrayList<>();
        JsonArray form = new JsonArray();
        Map<String, Map<String, String>> ratings = new LinkedHashMap<>();
        List<Rule> scoreArr = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
        List<Interview> interviews = new ArrayList<>();
        List<Info> timeline = new ArrayList<>();
        List<Comment> comment = new ArrayList<>();
    }

    static class Rule {
        String ruleId, title, itemsTotalScore;
        Map<String, String> scores = new LinkedHashMap<>();
    }

    static class Report {
        String _id, name, price;
        int type;
        boolean isBuy;
        List<String> interFaceName = new ArrayList<>();
    }

    static class Interview {
        String interviewId, title, interviewType, interviewPlace, interviewAddress, detailedAddress, remark, cancelTime = "";
        int day, hour;
        long time, created;
        List<Map<String, String>> interviewer = new ArrayList<>();
    }

    static class Info {
        String title, time, content = "", cancelTime = "", interviewId;
    }

    static class Comment {
        String commentId, commentType, commentTime, commentUserId, commentUserName, content, messageType, replyId, replyUserId, replyUserName;
        List<Map<String, String>> at = new ArrayList<>();
        transient String audio;
    }

    static class Session {
        User user;
        Company company;

        Session(User user, Company company) {
            this.user = user;
            this.company = company;
        }
    }

    /** A logical error: answered as {Code, Error} with HTTP 200. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Api {
        Object call(Call c) throws Exception;
    }

    /** One request: its JSON body (merged with the query string), token and base URL. */
    static class Call {
        final JsonObject body;
        final String token, host, base;

        Call(HttpExchange ex) throws IOException {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            token = ex.getRequestHeaders().getFirst("Authorization");
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost:" + PORT : h;
            base = "https://" + host + "/";
        }

        /** The value as a string, "" when missing or null; arrays and objects as their JSON. */
        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        Session session() throws Fail {
            Session s = token == null ? null : tokens.get(token);
            if (s == null) {
                throw new Fail(2, "登录已失效, 请重新登录");
            }
            return s;
        }

        String uid() throws Fail {
            return session().user.userId;
        }

        /** An application of the caller's company. */
        Application app() throws Fail {
            Application a = find(db.applications, x -> x._id, s("applicationId"));
            if (a == null || !ReviewServer.position(a.positionId).companyCode.equals(session().company.companyCode)) {
                throw new Fail(1, "申请不存在");
            }
            return a;
        }

        Position position() throws Fail {
            Position p = ReviewServer.position(s("positionId"));
            if (p == null || !p.companyCode.equals(session().company.companyCode)) {
                throw new Fail(1, "职位不存在");
            }
            return p;
        }

        String picture(String id) {
            return base + "api/GetPictureByUserIdCompany_url/" + id;
        }
    }

    static final Map<String, Api> APIS = new HashMap<>();

    static void on(String name, Api api) {
        APIS.put(name, api);
    }

    static {
        on("login_url", c -> {
            User u = find(db.users, x -> x.email.toLowerCase(Locale.ROOT), c.s("email").trim().toLowerCase(Locale.ROOT));
            if (u == null || !u.password.equals(c.s("password"))) {
                throw new Fail(1, "账号或密码错误");
            }
            return signIn(u, company(u.companies.keySet().iterator().next()));
        });
        on("GetCurrentVersion", c -> {
            Map<String, String> v = db.version;
            int severity = newer(v.get("Version"), c.s("version")) ? Integer.parseInt(v.get("Severity")) : 0;
            return obj("Severity", severity, "Message", v.get("Message"), "Version", v.get("Version"), "Size", v.get("Size"));
        });
        on("getPopSysMsg", c -> {
            c.session();
            long since = num(c.s("startDate"));
            List<SysMessage> fresh = new ArrayList<>();
            long latest = since;
            for (SysMessage m : sysMessages()) {
                if (num(m.time) > since) {
                    fresh.add(m);
                    latest = Math.max(latest, num(m.time));
                }
            }
            return obj("newMessageCount", String.valueOf(fresh.size()), "startDate", String.valueOf(latest),
                    "message", fresh.isEmpty() ? null : sysJson(c, fresh.get(0), since));
        });
        on("getSysMsgList", c -> {
            c.session();
            long since = num(c.s("startDate"));
            List<Object> list = new ArrayList<>();
            long latest = since;
            for (SysMessage m : sysMessages()) {
                list.add(sysJson(c, m, since));
                latest = Math.max(latest, num(m.time));
            }
            return obj("messageArr", list, "startDate", String.valueOf(latest));
        });
        on("getMessageUrl", c -> {
            String uid = c.uid();
            List<Object[]> all = new ArrayList<>();
            for (Application a : companyApps(c.session().company)) {
                for (Comment m : a.comment) {
                    if (!m.commentUserId.equals(uid)) {
                        all.add(new Object[]{a, m});
                    }
                }
            }
            Collections.sort(all, (x, y) -> Long.compare(num(((Comment) y[1]).commentTime), num(((Comment) x[1]).commentTime)));
            List<Object> out = new ArrayList<>();
            for (Object[] o : page(all, x -> ((Comment) x[1]).commentId, c.s("lastId"), num(c.s("limit")))) {
                Application a = (Application) o[0];
                Comment m = (Comment) o[1];
                List<String> at = new ArrayList<>();
                for (Map<String, String> u : m.at) {
                    at.add(u.get("userName"));
                }
                // the feed's commentType: "0" a reply to a comment of the signed-in user, "1" any other comment
                String type = "1".equals(m.commentType) && uid.equals(m.replyUserId) ? "0" : "1";
                out.add(obj("commentId", m.commentId, "commentTime", m.commentTime, "commentType", type, "messageType", m.messageType,
                        "commentUserId", m.commentUserId, "commentUserName", m.commentUserName, "applicationId", a._id,
                        "applicantName", a.applicantName, "at", at, "content", at.isEmpty() ? m.content : enc(m.content)));
            }
            return out;
        });
        on("getaudiofile", c -> {
            Comment m = find(c.app().comment, x -> x.commentId, c.s("commentId"));
            if (m == null || !"1".equals(m.messageType)) {
                throw new Fail(1, "语音不存在");
            }
            return m.audio != null ? m.audio : Base64.getEncoder().encodeToString(amr((int) num(m.content)));
        });
        on("GetInterviewList", c -> {
            long since = num(c.s("startDate").isEmpty() ? c.s("endDate") : c.s("startDate"));
            List<Object[]> all = interviews(c.session().company, today(0), Long.MAX_VALUE);
            int page = (int) Math.max(1, num(c.s("page")));
            List<Object> out = new ArrayList<>();
            for (Object[] o : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))) {
                Interview iv = (Interview) o[1];
                out.add(obj("applicantName", ((Application) o[0]).applicantName, "applicationId", ((Application) o[0])._id,
                        "positionName", position(((Application) o[0]).positionId).position, "title", iv.title,
                        "interviewPlace", iv.interviewPlace, "interviewTime", String.valueOf(iv.time), "interviewType", iv.interviewType,
                        "isNew", since > 0 && iv.created > since));
            }
            return obj("startDate", String.valueOf(now()), "endDate", "", "InterviewArr", out);
        });
        on("GetNewInterviewCount", c -> {
            long since = num(c.s("startDate"));
            int count = 0;
            for (Object[] o : interviews(c.session().company, today(0), Long.MAX_VALUE)) {
                count += since > 0 && ((Interview) o[1]).created > since ? 1 : 0;
            }
            return String.valueOf(count);
        });
        on("GetCalendarByMonth_url", c -> {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(num(c.s("date")) * 1000);
            Calendar from = Calendar.getInstance();
            from.clear();
            from.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
            long start = from.getTimeInMillis() / 1000;
            from.add(Calendar.MONTH, 1);
            List<Object> out = new ArrayList<>();
            for (Object[] o : interviews(c.session().company, start, from.getTimeInMillis() / 1000)) {
                Application a = (Application) o[0];
                Interview iv = (Interview) o[1];
                out.add(obj("applicationId", a._id, "applicantName", a.applicantName, "positionName", position(a.positionId).position,
                        "title", iv.title, "interviewPlace", iv.interviewPlace, "interviewTime", String.valueOf(iv.time), "fullTime", time(iv.time)));
            }
            return out;
        });
        on("getCompanyList", c -> {
            List<Object> out = new ArrayList<>();
            for (String code : c.session().user.companies.keySet()) {
                out.add(obj("companyCode", code, "companyName", company(code).companyName));
            }
            return out;
        });
        on("changeCompany", c -> {
            Session s = c.session();
            if (!s.user.companies.containsKey(c.s("companyCode"))) {
                throw new Fail(1, "不属于该公司");
            }
            tokens.remove(c.token);
            return signIn(s.user, company(c.s("companyCode")));
        });
        on("getposition_url", c -> {
            Session s = c.session();
            boolean admin = "1".equals(s.user.companies.get(s.company.companyCode));
            List<Position> mine = new ArrayList<>();
            for (Position p : db.positions) {
                if (p.companyCode.equals(s.company.companyCode) && (admin || p.participants.contains(s.user.userId))) {
                    mine.add(p);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Position p : page(mine, x -> x._id, c.s("lastId"), num(c.s("limit")))) {
                Map<String, String> labels = s.company.processState;
                String[] names = {labels.get("new"), labels.get("interviewNames"), labels.get("offer"), labels.get("reject")};
                List<Object> menu = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    int count = 0;
                    for (Application a : db.applications) {
                        count += a.positionId.equals(p._id) && a.State.equals(STATES[i]) ? 1 : 0;
                    }
                    menu.add(obj("count", String.valueOf(count), "name", names[i], "state", STATES[i]));
                }
                out.add(obj("_id", p._id, "position", p.position, "deliveryTime", p.deliveryTime, "participants", users(p.participants, false),
                        "menuItems", menu, "stateCounts", menu, "processState", labels));
            }
            return out;
        });
        on("GetPositionLinkByChannel", c -> {
            Position p = c.position();
            return share(c.base + "files/position-" + p._id + ".html?channel=" + enc(c.s("channel")),
                    c.session().company.companyName + " 招聘: " + p.position);
        });
        on("jobdescription_url", c -> {
            Position p = c.position();
            return obj("_id", p._id, "position", p.position, "description", p.description);
        });
        on("GetPositionUsers", c -> users(c.position().participants, true));
        on("UpdateUserPicture_url", c -> {
            byte[] picture = Base64.getDecoder().decode(c.s("picture"));
            if (picture.length == 0) {
                throw new Fail(1, "图片为空");
            }
            avatars.put(c.uid(), picture);
            return true;
        });
        on("LogOut_url", c -> {
            c.session();
            tokens.remove(c.token);
            return true;
        });
        on("ChangePassword_url", c -> {
            User u = c.session().user;
            if (!u.email.equalsIgnoreCase(c.s("email").trim()) || !u.password.equals(c.s("oldPassword"))) {
                throw new Fail(1, "原密码错误");
            }
            if (c.s("newPassword").length() < 6) {
                throw new Fail(1, "新密码至少6位");
            }
            u.password = c.s("newPassword");
            return true;
        });
        on("getAddress", c -> c.session().company.addresses);
        on("applicantlist_url", c -> {
            Position p = c.position();
            List<Application> list = new ArrayList<>();
            for (Application a : db.applications) {
                if (a.positionId.equals(p._id) && a.State.equals(c.s("state"))) {
                    list.add(a);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Application a : page(list, x -> x._id, c.s("lastId"), num(c.s("limit")))) {
                out.add(obj("_id", a._id, "State", a.State, "scheduleState", a.scheduleState, "applicantName", a.applicantName,
                        "resumeName", a.resumeName, "formScore", a.formScore, "pictureId", c.picture(a._id), "favorite", a.favoriteBy.contains(c.uid()),
                        "stateName", stateName(a), "notifyInfo", a.notified ? "1" : "0", "avgRate", avgRate(a)));
            }
            return out;
        });
        on("offer_notify", c -> {
            Application a = c.app();
            if (!"2".equals(a.State) && !"-1".equals(a.State)) {
                throw new Fail(1, "当前状态不能发送通知");
            }
            a.notified = true;
            info(a, "2".equals(a.State) ? "已发送录用通知" : "已发送拒绝通知", "", null);
            return obj("applicationId", a._id, "state", a.State, "stateName", stateName(a), "InterviewInfo", timeline(a));
        });
        on("addfavorite", c -> {
            Application a = c.app();
            if (!a.favoriteBy.contains(c.uid())) {
                a.favoriteBy.add(c.uid());
            }
            return true;
        });
        on("delfavorite", c -> c.app().favoriteBy.remove(c.uid()) || true);
        on("GetFavorite", c -> {
            List<Application> list = new ArrayList<>();
            for (Application a : companyApps(c.session().company)) {
                if (a.favoriteBy.contains(c.uid())) {
                    list.add(a);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Application a : page(list, x -> x._id, c.s("lastId"), num(c.s("limit")))) {
                out.add(obj("_id", a._id, "applicantName", a.applicantName, "pictureId", c.picture(a._id)));
            }
            return out;
        });
        on("GetApplictionDetail_url", ReviewServer::detail);
        on("GetRateAndTags", c -> {
            Map<String, String> mine = c.app().ratings.get(c.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : db.rateTags) {
                String score = mine == null ? null : mine.get(t.get("id"));
                out.add(obj("id", t.get("id"), "name", t.get("name"), "score", score == null ? "" : score));
            }
            return out;
        });
        on("AddRate_url", c -> {
            Application a = c.app();
            String tags = c.s("tags");
            List<Map<String, String>> list = tags.startsWith("[") ? GSON.<List<Map<String, String>>>fromJson(tags, MAPS) : null;
            if (list == null || list.isEmpty()) {
                throw new Fail(1, "没有评分");
            }
            Map<String, String> scores = new LinkedHashMap<>();
            for (Map<String, String> t : list) {
                if (find(db.rateTags, x -> x.get("id"), t.get("id")) == null || num(t.get("score")) < 1 || num(t.get("score")) > 5) {
                    throw new Fail(1, "评分无效");
                }
                scores.put(t.get("id"), String.valueOf(num(t.get("score"))));
            }
            a.ratings.put(c.uid(), scores);
            return obj("avgRate", avgRate(a), "rateCount", String.valueOf(a.ratings.size()), "tags", avgRateInfo(a));
        });
        on("CancelInterview_url", c -> {
            Application a = c.app();
            Interview iv = active(a);
            if (iv == null || !iv.interviewId.equals(c.s("interviewId"))) {
                throw new Fail(1, "面试不存在或已取消");
            }
            cancel(a, iv);
            return obj("applicationId", a._id, "InterviewInfo", timeline(a));
        });
        on("GetInterviewState_api", c -> {
            Application a = c.app();
            if (!"1".equals(a.State) || active(a) != null) {
                throw new Fail(1, active(a) != null ? "已经安排了面试" : "当前状态不能安排面试");
            }
            return obj("applicationId", a._id, "state", 0);
        });
        on("GetChannelId", c -> {
            Application a = c.app();
            String logId = "log" + (++seq);
            calls.put(logId, new String[]{"d" + seq, a._id, String.valueOf(now()), ""});
            return obj("logId", logId, "detailsId", "d" + seq, "channelId", "channel-" + a._id, "vendorKey", "stub-vendor-key",
                    "DynamicKey", "stub-key-" + logId);
        });
        on("UpdateEndTime", c -> {
            c.session();
            String[] call = calls.get(c.s("logId"));
            if (call == null || !call[0].equals(c.s("detailsId"))) {
                throw new Fail(1, "通话记录不存在");
            }
            call[3] = String.valueOf(now());
            return true;
        });
        on("CommentsInfo", c -> {
            Application a = c.app();
            User u = c.session().user;
            Comment m = new Comment();
            m.commentId = "c" + (++seq);
            m.commentType = "1".equals(c.s("commentType")) ? "1" : "0";
            m.messageType = "1".equals(c.s("messageType")) ? "1" : "0";
            m.commentTime = String.valueOf(now());
            m.commentUserId = u.userId;
            m.commentUserName = u.userName;
            m.content = c.s("content");
            if ("1".equals(m.commentType)) {
                m.replyId = c.s("replyId");
                m.replyUserId = c.s("replyUserId");
                m.replyUserName = c.s("replyUserName");
            }
            if (c.s("at").startsWith("[")) {
                for (Map<String, String> at : GSON.<List<Map<String, String>>>fromJson(c.s("at"), MAPS)) {
                    at.keySet().retainAll(Arrays.asList("userId", "userName"));
                    m.at.add(at);
                }
            }
            if ("1".equals(m.messageType)) {
                byte[] audio = Base64.getDecoder().decode(c.s("audio"));
                if (!new String(audio, 0, Math.min(5, audio.length), StandardCharsets.ISO_8859_1).equals("#!AMR") || num(m.content) <= 0) {
                    throw new Fail(1, "语音无效");
                }
                m.audio = c.s("audio");
                m.content = String.valueOf(num(m.content));
            } else if (m.content.trim().isEmpty()) {
                throw new Fail(1, "评论内容为空");
            }
            a.comment.add(m);
            return obj("_id", a._id, "comment", a.comment);
        });
        on("ChangeState_url", ReviewServer::changeState);
        on("ShareApplication", c -> {
            Application a = c.app();
            return share(c.base + "files/application-" + a._id + ".html?channel=" + enc(c.s("channel")),
                    a.applicantName + " - " + position(a.positionId).position);
        });
        on("GetApplictionForm", c -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : c.app().form) {
                JsonObject item = e.getAsJsonObject();
                JsonElement value = item.get("value").deepCopy();
                if ("attachment".equals(item.get("type").getAsString())) {
                    for (JsonElement f : value.getAsJsonArray()) {
                        f.getAsJsonObject().addProperty("url", c.base + "files/" + f.getAsJsonObject().get("fileName").getAsString());
                        f.getAsJsonObject().addProperty("fileType", "." + f.getAsJsonObject().get("fileType").getAsString());
                    }
                }
                out.add(obj("name", item.get("name").getAsString(), "type", item.get("type").getAsString(), "required", item.get("required").getAsString(),
                        "value", value.isJsonPrimitive() ? value.getAsString() : value.toString()));
            }
            return out;
        });
        on("GetReportInterFaceType", c -> {
            c.session();
            JsonArray out = new JsonArray();
            for (JsonElement t : db.reportTypes) {
                if (t.getAsJsonObject().get("type").getAsString().equals(String.valueOf(num(c.s("type"))))) {
                    out.add(t);
                }
            }
            return out;
        });
        on("InsertCustomReport", c -> {
            Application a = c.app();
            Report r = new Report();
            int points = 0;
            for (String id : c.s("interFaceIds").replaceAll("[\\[\\]\"]", "").split(",")) {
                for (JsonElement t : db.reportTypes) {
                    for (JsonElement i : t.getAsJsonObject().getAsJsonArray("interFaces")) {
                        if (i.getAsJsonObject().get("interFaceId").getAsString().equals(id.trim())) {
                            r.interFaceName.add(i.getAsJsonObject().get("name").getAsString());
                            points += i.getAsJsonObject().get("points").getAsInt();
                        }
                    }
                }
            }
            if (r.interFaceName.isEmpty() || c.s("reportName").trim().isEmpty()) {
                throw new Fail(1, "请填写报告名称并选择接口");
            }
            r._id = "r" + (++seq);
            r.name = c.s("reportName");
            r.price = String.valueOf(points);
            r.type = (int) num(c.s("type"));
            a.reports.add(r);
            return obj("cId", r._id, "points", points);
        });
        on("IsEnoughReportPoints", c -> {
            Company co = c.session().company;
            for (Application a : companyApps(co)) {
                Report r = find(a.reports, x -> x._id, c.s("reportId"));
                if (r != null) {
                    if (!r.isBuy && co.points < num(r.price)) {
                        throw new Fail(1, "报告点数不足");
                    }
                    if (!r.isBuy) {
                        co.points -= num(r.price);
                        r.isBuy = true;
                    }
                    return String.valueOf(co.points);
                }
            }
            throw new Fail(1, "报告不存在");
        });
        // endpoints of the web pages (assets/...)
        on("page/Register", c -> {
            if (c.s("email").trim().isEmpty() || c.s("password").length() < 6 || c.s("userName").trim().isEmpty() || c.s("companyName").trim().isEmpty()) {
                throw new Fail(1, "请填写完整, 密码至少6位");
            }
            if (find(db.users, x -> x.email.toLowerCase(Locale.ROOT), c.s("email").trim().toLowerCase(Locale.ROOT)) != null) {
                throw new Fail(1, "该邮箱已注册");
            }
            Company co = new Company();
            co.companyCode = "C" + (100 + ++seq);
            co.companyName = c.s("companyName").trim();
            co.processState = db.companies.get(0).processState;
            db.companies.add(co);
            User u = new User();
            u.userId = "u" + (++seq);
            u.email = c.s("email").trim();
            u.password = c.s("password");
            u.userName = c.s("userName").trim();
            u.languageCode = c.s("language").isEmpty() ? "zh-Hans" : c.s("language");
            u.companies = new LinkedHashMap<>();
            u.companies.put(co.companyCode, "1");
            db.users.add(u);
            return obj("userId", u.userId, "companyCode", co.companyCode);
        });
        on("page/RateRule", c -> {
            Rule r = find(c.app().scoreArr, x -> x.ruleId, c.s("ruleId"));
            if (r == null) {
                throw new Fail(1, "评分项不存在");
            }
            long score = num(c.s("score"));
            if (c.s("score").isEmpty() || score < 0 || score > num(r.itemsTotalScore)) {
                throw new Fail(1, "分数无效");
            }
            r.scores.put(c.uid(), String.valueOf(score));
            return obj("myScore", String.valueOf(score), "itemsScore", average(r.scores.values()));
        });
        on("page/Users", c -> {
            Company co = c.session().company;
            List<Object> out = new ArrayList<>();
            for (User u : db.users) {
                if (u.companies.containsKey(co.companyCode)) {
                    out.add(obj("userId", u.userId, "userName", u.userName, "email", u.email, "isAdmin", u.companies.get(co.companyCode)));
                }
            }
            return obj("companyName", co.companyName, "users", out);
        });
        on("page/CreateProject", c -> {
            Session s = c.session();
            if (c.s("position").trim().isEmpty()) {
                throw new Fail(1, "请填写职位名称");
            }
            Position p = new Position();
            p._id = "p" + (++seq);
            p.companyCode = s.company.companyCode;
            p.position = c.s("position").trim();
            p.description = c.s("description");
            p.deliveryTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            p.participants.add(s.user.userId);
            db.positions.add(0, p);
            return obj("_id", p._id);
        });
        on("page/ScanLogin", c -> {
            Session s = scans.get(c.s("scan"));
            if (s == null) {
                throw new Fail(1, "尚未扫码登录");
            }
            return obj("userId", s.user.userId, "userName", s.user.userName, "companyName", s.company.companyName);
        });
    }

    // ---------------------------------------------------------------- feedback (FeedbackActivity)

    /** Feedback by user id: content, company and time of each. */
    static final Map<String, List<Map<String, Object>>> feedback = new HashMap<>();

    static {
        on("AddFeedback", c -> {
            Session s = c.session();
            String content = c.s("content").trim();
            if (content.isEmpty()) {
                throw new Fail(1, "反馈内容不能为空");
            }
            feedback.computeIfAbsent(s.user.userId, k -> new ArrayList<>())
                    .add(obj("content", content, "companyCode", s.company.companyCode, "time", time(now())));
            return "感谢您的反馈, 我们会尽快处理";
        });
    }

    // ---------------------------------------------------------------- start and stop

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ReviewServer on https://localhost:" + PORT + "/ (socket.io relayed to 127.0.0.1:" + ioPort + ")");
    }

    /**
     * The copy of this class that runs the server: Robolectric loads test classes again in each of its sandboxes
     * (class loaders), and the server runs once per JVM.
     */
    static Class<?> owner() {
        return (Class<?>) System.getProperties().get("reviewserver.owner");
    }

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (owner() == null) {
                run();
                System.getProperties().put("reviewserver.owner", ReviewServer.class);
            }
        }
    }

    static synchronized void run() throws Exception {
        System.setProperty("java.awt.headless", "true");
        dir = Paths.get(System.getProperty("reviewserver.dir", "stubs/server/stubserver"));
        load();
        try (ServerSocket probe = new ServerSocket(0)) {
            ioPort = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(ioPort);
        socketIo = new SocketIOServer(config);
        socketIo.addMultiTypeEventListener("login", (MultiTypeEventListener) (client, args, ack) -> {
            synchronized (ReviewServer.class) {
                Session s = tokens.get(String.valueOf((Object) args.get(1)));
                if (s != null) {
                    scans.put(String.valueOf((Object) args.get(0)), s);
                }
            }
        }, String.class, String.class, String.class);
        socketIo.start();

        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("reviewserver.keystore", "target/server.jks"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", ex -> handle(ex, ReviewServer::api));
        server.createContext("/files/", ex -> handle(ex, ReviewServer::files));
        server.createContext("/assets/", ex -> handle(ex, ReviewServer::assets));
        server.createContext("/socket.io/", ex -> handle(ex, ReviewServer::relay));
        server.setExecutor(Executors.newCachedThreadPool());
        try {
            server.start();
        } catch (RuntimeException e) {
            socketIo.stop();
            throw e;
        }
        https = server;
    }

    public static void stop() throws Exception {
        synchronized (System.getProperties()) {
            if (owner() != null && owner() != ReviewServer.class) {
                owner().getMethod("stop").invoke(null);
            } else if (https != null) {
                https.stop(0);
                socketIo.stop();
                https = null;
                System.getProperties().remove("reviewserver.owner");
            }
        }
    }

    /** Grants report points to a company (for tests only; every company starts with 0). */
    public static void grantPoints(String companyCode, int points) throws Exception {
        if (owner() != null && owner() != ReviewServer.class) {
            owner().getMethod("grantPoints", String.class, int.class).invoke(null, companyCode, points);
            return;
        }
        synchronized (ReviewServer.class) {
            company(companyCode).points += points;
        }
    }

    /** Publishes a release (for tests only): GetCurrentVersion offers it, with this severity, to older versions. */
    public static void release(String version, int severity) throws Exception {
        if (owner() != null && owner() != ReviewServer.class) {
            owner().getMethod("release", String.class, int.class).invoke(null, version, severity);
            return;
        }
        synchronized (ReviewServer.class) {
            db.version.put("Version", version);
            db.version.put("Severity", String.valueOf(severity));
        }
    }

    /** Adds an application in the given state to a position, applicant named name (for tests only); returns its id. */
    public static String addApplication(String positionId, String state, String name) throws Exception {
        if (owner() != null && owner() != ReviewServer.class) {
            return (String) owner().getMethod("addApplication", String.class, String.class, String.class).invoke(null, positionId, state, name);
        }
        synchronized (ReviewServer.class) {
            Application a = new Application();
            a._id = "a" + (++seq);
            a.positionId = positionId;
            a.State = state;
            a.applicantName = name;
            a.applicantEmail = a._id + "@mail.test";
            a.applicantMobile = "";
            a.applyTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            a.formScore = "60";
            a.resumeName = name;
            db.applications.add(a);
            return a._id;
        }
    }

    /** Endpoints whose calls are closed with no answer, as a network failure leaves them (for tests only). */
    static final List<String> cut = new ArrayList<>();

    /** Cuts the endpoint's calls off (on) or lets them through again (for tests only). */
    public static void cut(String endpoint, boolean on) throws Exception {
        if (owner() != null && owner() != ReviewServer.class) {
            owner().getMethod("cut", String.class, boolean.class).invoke(null, endpoint, on);
            return;
        }
        synchronized (ReviewServer.class) {
            cut.remove(endpoint);
            if (on) {
                cut.add(endpoint);
            }
        }
    }

    /** The end time (unix seconds) UpdateEndTime reported for a video call's log id, "" before that (for tests). */
    public static String callEnd(String logId) throws Exception {
        if (owner() != null && owner() != ReviewServer.class) {
            return (String) owner().getMethod("callEnd", String.class).invoke(null, logId);
        }
        synchronized (ReviewServer.class) {
            return calls.get(logId)[3];
        }
    }

    static void load() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dir.resolve("seed.json").toFile()), StandardCharsets.UTF_8)) {
            db = GSON.fromJson(in, Seed.class);
        }
        tokens = new HashMap<>();
        avatars = new HashMap<>();
        calls = new HashMap<>();
        scans = new HashMap<>();
        seq = 1000;
        for (int i = 1; db.bulk != null && i <= db.bulk.count; i++) {
            Application a = GSON.fromJson(db.bulk.application.toString().replace("#", String.valueOf(i)), Application.class);
            a.interviews.get(0).day = i;
            db.applications.add(a);
        }
        for (SysMessage m : db.systemMessages) {
            m.time = String.valueOf(now() + num(m.time));
        }
        for (Application a : db.applications) {
            for (Comment m : a.comment) {
                m.commentTime = String.valueOf(now() + num(m.commentTime));
            }
            for (Interview iv : a.interviews) {
                iv.time = today(iv.day) + iv.hour * 3600L;
                iv.created = Math.min(iv.time, now()) - 86400;
                iv.interviewPlace = (iv.interviewAddress + " " + iv.detailedAddress).trim();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    static void handle(HttpExchange ex, Handler h) {
        try {
            h.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        int slash = name.indexOf('/');
        if (slash > 0 && (name.startsWith("GetPictureByUserIdCompany_url/") || name.startsWith("GetPictureByCompanyCode/"))) {
            byte[] uploaded;
            synchronized (ReviewServer.class) {
                uploaded = avatars.get(name.substring(slash + 1));
            }
            send(ex, 200, "image/png", uploaded != null ? uploaded : png(name));
            return;
        }
        Api api = APIS.get(name);
        if (api == null) {
            send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (ReviewServer.class) {
            if (cut.contains(name)) {
                return;   // closed with no answer
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Call c = new Call(ex);
            Object data;
            synchronized (ReviewServer.class) {
                data = api.call(c);
            }
            reply.put("Code", 0);
            reply.put("Error", "");
            reply.put("Data", data);
        } catch (Fail f) {
            reply.put("Code", f.code);
            reply.put("Error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("Code", 3);
            reply.put("Error", "请求无效: " + e);
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Files named in the data: pictures, audio, video, attachments and the small pages that links point to. */
    static void files(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        String id = name.replaceAll("^[a-z]+-|\\.[a-z0-9]+$", "");
        byte[] body;
        String type;
        synchronized (ReviewServer.class) {
            if (name.endsWith(".png")) {
                body = png(name);
                type = "image/png";
            } else if (name.endsWith(".amr")) {
                body = amr(3);
                type = "audio/amr";
            } else if (name.endsWith(".mp4")) {
                body = new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
                type = "video/mp4";
            } else if (name.endsWith(".apk")) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (name.endsWith(".pdf")) {
                body = pdf(name);
                type = "application/pdf";
            } else if (name.endsWith(".txt")) {
                body = ("文件 " + name).getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=UTF-8";
            } else {
                body = page(name, id);
                type = "text/html;charset=UTF-8";
            }
        }
        send(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
    }

    static byte[] page(String name, String id) {
        String title, text;
        SysMessage m = find(db.systemMessages, x -> x.id, id);
        Position p = find(db.positions, x -> x._id, id);
        Application a = find(db.applications, x -> x._id, id);
        if (name.startsWith("sysmsg-") && m != null) {
            title = m.title;
            text = m.content;
        } else if (name.startsWith("position-") && p != null) {
            title = p.position;
            text = p.description;
        } else if (name.startsWith("application-") && a != null) {
            title = a.applicantName;
            text = position(a.positionId).position + " · " + a.applyTime;
        } else {
            return null;
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>" + html(title)
                + "</h1><p>" + html(text) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The web pages under assets/; the three register pages are one page. */
    static void assets(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1).replaceAll("register_(en|hant)\\.html$", "register.html");
        Path file = dir.resolve(path).normalize();
        if (!file.startsWith(dir.resolve("assets")) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, path.endsWith(".js") ? "application/javascript;charset=UTF-8" : "text/html;charset=UTF-8", Files.readAllBytes(file));
    }

    /** Passes socket.io long-polling requests on to netty-socketio; the websocket upgrade is refused. */
    static void relay(HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null && query.contains("transport=websocket")) {
            send(ex, 400, "text/plain", "websocket not served here, use polling".getBytes(StandardCharsets.UTF_8));
            return;
        }
        HttpURLConnection to = (HttpURLConnection) new URL("http://127.0.0.1:" + ioPort + ex.getRequestURI()).openConnection();
        to.setRequestMethod(ex.getRequestMethod());
        for (String h : new String[]{"Content-Type", "Cookie"}) {
            if (ex.getRequestHeaders().getFirst(h) != null) {
                to.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            to.setDoOutput(true);
            try (OutputStream out = to.getOutputStream()) {
                out.write(body);
            }
        }
        int code = to.getResponseCode();
        InputStream in = code < 400 ? to.getInputStream() : to.getErrorStream();
        byte[] reply = in == null ? new byte[0] : readAll(in);
        if (to.getHeaderField("Set-Cookie") != null) {
            ex.getResponseHeaders().add("Set-Cookie", to.getHeaderField("Set-Cookie"));
        }
        send(ex, code, to.getContentType() == null ? "text/plain" : to.getContentType(), reply);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- answers built from the state

    static Map<String, Object> signIn(User u, Company co) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Session(u, co));
        return obj("token", token, "userId", u.userId, "userName", u.userName, "languageCode", u.languageCode,
                "companyCode", co.companyCode, "companyName", co.companyName, "isAdmin", "1".equals(u.companies.get(co.companyCode)) ? "1" : "0");
    }

    static Object detail(Call c) throws Fail {
        Application a = c.app();
        String uid = c.uid();
        Position p = position(a.positionId);
        Map<String, Object> labels = new LinkedHashMap<>(c.session().company.processState);
        List<Object> videos = new ArrayList<>();
        for (Map<String, String> v : a.applicantVideo) {
            videos.add(obj("id", v.get("id"), "quesitonId", v.get("quesitonId"), "questionDesc", v.get("questionDesc"),
                    "image", c.base + "files/" + v.get("image"), "videoUrl", c.host + "/files/" + v.get("videoUrl")));
        }
        List<Object> rules = new ArrayList<>();
        for (Rule r : a.scoreArr) {
            String avg = average(r.scores.values());
            rules.add(obj("ruleId", r.ruleId, "title", r.title, "itemsTotalScore", r.itemsTotalScore, "itemsScore", avg, "smallAvg", avg,
                    "myScore", r.scores.containsKey(uid) ? r.scores.get(uid) : ""));
        }
        List<Object> files = new ArrayList<>();
        for (Map<String, String> f : a.attachments) {
            files.add(obj("id", f.get("fileName"), "fileName", f.get("fileName"), "fileType", "." + f.get("fileType"), "url", c.base + "files/" + f.get("fileName")));
        }
        List<Report> person = new ArrayList<>(), company = new ArrayList<>();
        for (Report r : a.reports) {
            (r.type == 0 ? person : company).add(r);
        }
        Interview iv = active(a);
        return obj("_id", a._id, "State", a.State, "scheduleState", a.scheduleState, "stateName", stateName(a), "applicantName", a.applicantName,
                "applicantEmail", a.applicantEmail, "applicantMobile", a.applicantMobile, "pictureId", c.picture(a._id), "resumeName", a.resumeName,
                "applyTime", a.applyTime, "companyName", c.session().company.companyName, "companyCode", c.session().company.companyCode,
                "positionId", p._id, "positionName", p.position, "position", p.position, "favorite", a.favoriteBy.contains(uid),
                "formScore", a.formScore, "hasApplicationForm", a.form.size() > 0 ? "1" : "0", "processState", labels,
                "interviewState", iv == null ? 0 : 1, "interviewDetails", iv == null ? null : interviewDetails(iv),
                "applicantVideo", videos, "rateType", a.scoreArr.isEmpty() ? "0" : "1", "scoreArr", rules,
                "avgRate", avgRate(a), "rateCount", a.ratings.size(), "noScoreCount", String.valueOf(Math.max(0, p.participants.size() - a.ratings.size())),
                "rateUsers", users(new ArrayList<>(a.ratings.keySet()), false), "avgRateInfo", avgRateInfo(a),
                "regulators", users(p.participants, false), "comment", a.comment, "InterviewInfo", timeline(a), "attachments", files,
                "reportV2", obj("person", person, "company", company), "notifyInfo", new ArrayList<>(), "reader", new ArrayList<>());
    }

    /**
     * A state change. scheduleState "2" with an interviewTime schedules an interview (InterviewActivity); a non-empty
     * interviewer list assigns interviewers; otherwise the application moves to state (0, 1 interview, 2 offer, -1 reject).
     */
    static Object changeState(Call c) throws Fail {
        Application a = c.app();
        String state = c.s("state");
        if (!Arrays.asList(STATES).contains(state)) {
            throw new Fail(1, "状态无效");
        }
        String interviewer = c.s("interviewer");
        List<Map<String, String>> chosen = interviewer.startsWith("[") ? GSON.<List<Map<String, String>>>fromJson(interviewer, MAPS) : null;
        Map<String, String> labels = c.session().company.processState;
        if ("2".equals(c.s("scheduleState"))) {
            if (!c.s("interviewTime").matches("\\d+")) {
                throw new Fail(1, "面试时间无效");
            }
            Interview old = active(a);
            if (old != null) {
                cancel(a, old);
            }
            Interview iv = new Interview();
            iv.interviewId = "i" + (++seq);
            iv.time = num(c.s("interviewTime"));
            iv.created = now();
            iv.title = c.s("title");
            iv.interviewType = "1".equals(c.s("interviewType")) ? "1" : "0";
            iv.interviewAddress = c.s("interviewAddress");
            iv.detailedAddress = c.s("detailedAddress");
            iv.interviewPlace = (iv.interviewAddress + " " + iv.detailedAddress).trim();
            iv.remark = c.s("remark");
            iv.interviewer = chosen == null ? new ArrayList<>() : chosen;
            a.interviews.add(iv);
            a.State = "1";
            a.scheduleState = "2";
            info(a, labels.get("scheduleInterview"), (iv.title + " " + time(iv.time) + " " + iv.interviewPlace).trim(), iv.interviewId);
        } else if (chosen != null && !chosen.isEmpty()) {
            a.interviewers = chosen;
            a.State = "1";
            if (!"2".equals(a.scheduleState)) {
                a.scheduleState = "1";
            }
            StringBuilder names = new StringBuilder();
            for (Map<String, String> i : chosen) {
                names.append(names.length() == 0 ? "" : ", ").append(i.get("interviewerName"));
            }
            info(a, labels.get("offerInterview"), names.toString(), null);
        } else if (!state.equals(a.State)) {
            a.State = state;
            a.scheduleState = "";
            a.notified = false;
            info(a, labels.get(new String[]{"new", "shortList", "offer", "reject"}[Arrays.asList(STATES).indexOf(state)]), "", null);
        }
        Interview iv = active(a);
        return obj("applicationId", a._id, "state", a.State, "stateName", stateName(a), "scheduleState", a.scheduleState,
                "InterviewInfo", timeline(a), "interviewDetails", iv == null ? null : interviewDetails(iv));
    }

    static String stateName(Application a) {
        Map<String, String> p = company(position(a.positionId).companyCode).processState;
        switch (a.State) {
            case "1":
                return p.get("2".equals(a.scheduleState) ? "scheduleInterview" : "1".equals(a.scheduleState) ? "offerInterview" : "shortList");
            case "2":
                return p.get(a.notified ? "offerNotify" : "offerNotNotify");
            case "-1":
                return p.get(a.notified ? "rejectNotify" : "rejectNotNotify");
            default:
                return "";
        }
    }

    static Interview active(Application a) {
        for (int i = a.interviews.size() - 1; i >= 0; i--) {
            if (a.interviews.get(i).cancelTime.isEmpty()) {
                return a.interviews.get(i);
            }
        }
        return null;
    }

    static void cancel(Application a, Interview iv) {
        iv.cancelTime = time(now());
        for (Info i : a.timeline) {
            if (iv.interviewId.equals(i.interviewId)) {
                i.cancelTime = iv.cancelTime;
            }
        }
        a.scheduleState = a.interviewers.isEmpty() ? "" : "1";
    }

    static void info(Application a, String title, String content, String interviewId) {
        Info i = new Info();
        i.title = title;
        i.time = time(now());
        i.content = content;
        i.interviewId = interviewId;
        a.timeline.add(i);
    }

    /** The progress list; title and content URL-encoded, as the app decodes them. */
    static List<Object> timeline(Application a) {
        List<Object> out = new ArrayList<>();
        for (Info i : a.timeline) {
            out.add(obj("title", enc(i.title), "time", i.time, "content", enc(i.content), "cancelTime", i.cancelTime));
        }
        return out;
    }

    static Map<String, Object> interviewDetails(Interview iv) {
        return obj("interviewId", iv.interviewId, "title", iv.title, "interviewType", iv.interviewType, "interviewPlace", iv.interviewPlace,
                "interviewAddress", iv.interviewAddress, "detailedAddress", iv.detailedAddress, "interviewTime", time(iv.time),
                "remark", iv.remark, "isExpired", iv.time < now(), "interviewer", iv.interviewer);
    }

    /** Interviews not cancelled of a company's applications in [from, to), by time. */
    static List<Object[]> interviews(Company co, long from, long to) {
        List<Object[]> out = new ArrayList<>();
        for (Application a : companyApps(co)) {
            for (Interview iv : a.interviews) {
                if (iv.cancelTime.isEmpty() && iv.time >= from && iv.time < to) {
                    out.add(new Object[]{a, iv});
                }
            }
        }
        Collections.sort(out, (x, y) -> Long.compare(((Interview) x[1]).time, ((Interview) y[1]).time));
        return out;
    }

    static String avgRate(Application a) {
        if (a.ratings.isEmpty()) {
            return "";
        }
        List<String> perUser = new ArrayList<>();
        for (Map<String, String> scores : a.ratings.values()) {
            perUser.add(average(scores.values()));
        }
        return average(perUser);
    }

    static List<Object> avgRateInfo(Application a) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> t : db.rateTags) {
            List<String> scores = new ArrayList<>();
            for (Map<String, String> user : a.ratings.values()) {
                if (user.containsKey(t.get("id"))) {
                    scores.add(user.get(t.get("id")));
                }
            }
            out.add(obj("name", t.get("name"), "score", average(scores)));
        }
        return out;
    }

    static String average(java.util.Collection<String> values) {
        double sum = 0;
        for (String v : values) {
            sum += Double.parseDouble(v);
        }
        return values.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / values.size());
    }

    static List<Object> users(List<String> ids, boolean withEmail) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            User u = find(db.users, x -> x.userId, id);
            out.add(withEmail ? obj("userId", u.userId, "userName", u.userName, "email", u.email) : obj("userId", u.userId, "userName", u.userName));
        }
        return out;
    }

    static Map<String, Object> share(String link, String title) {
        return obj("link", link, "title", title, "content", "<p>" + html(title) + "</p><p><a href=\"" + html(link) + "\">" + html(link) + "</a></p>");
    }

    static List<SysMessage> sysMessages() {
        List<SysMessage> list = new ArrayList<>(db.systemMessages);
        Collections.sort(list, (x, y) -> Long.compare(num(y.time), num(x.time)));
        return list;
    }

    static Map<String, Object> sysJson(Call c, SysMessage m, long since) {
        return obj("title", m.title, "content", m.content, "pictureUrl", m.picture.isEmpty() ? "" : c.base + "files/" + m.picture,
                "htmlUrl", c.base + "files/sysmsg-" + m.id + ".html", "displayTime", time(num(m.time)), "isNew", num(m.time) > since);
    }

    static List<Application> companyApps(Company co) {
        List<Application> out = new ArrayList<>();
        for (Application a : db.applications) {
            if (position(a.positionId).companyCode.equals(co.companyCode)) {
                out.add(a);
            }
        }
        return out;
    }

    static Position position(String id) {
        return find(db.positions, x -> x._id, id);
    }

    static Company company(String code) {
        return find(db.companies, x -> x.companyCode, code);
    }

    // ---------------------------------------------------------------- helpers

    static <T> T find(List<T> list, Function<T, String> key, String value) {
        for (T t : list) {
            if (key.apply(t).equals(value)) {
                return t;
            }
        }
        return null;
    }

    /** The items after the one with lastId ("" = from the start), at most limit (20 when not given) of them. */
    static <T> List<T> page(List<T> list, Function<T, String> key, String lastId, long limit) {
        int from = 0;
        if (!lastId.isEmpty()) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                from = key.apply(list.get(i)).equals(lastId) ? i + 1 : from;
            }
        }
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + (limit > 0 ? limit : 20))));
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A whole number in text, 0 when there is none. */
    static long num(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean newer(String latest, String current) {
        String[] l = latest.split("\\."), c = current.split("\\.");
        for (int i = 0; i < l.length; i++) {
            long a = num(l[i]), b = i < c.length ? num(c[i].replaceAll("\\D.*", "")) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Local midnight, days from today, in unix seconds. */
    static long today(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis() / 1000;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static String enc(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x64 picture in a colour of its own name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, (i % 64 - 32) * (i % 64 - 32) + (i / 64 - 32) * (i / 64 - 32) < 600 ? colour : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update package of the latest version (files/app.apk): a file of 256 KB named by the version, not a real APK. */
    static byte[] apk() {
        return Arrays.copyOf(("ReviewPro " + db.version.get("Version")).getBytes(StandardCharsets.UTF_8), 256 * 1024);
    }

    /** An AMR-NB file: the magic "#!AMR\n" and 50 frames (12.2 kbit/s, 32 bytes each) a second. */
    static byte[] amr(int seconds) {
        byte[] magic = "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = new byte[magic.length + Math.max(1, seconds) * 50 * 32];
        System.arraycopy(magic, 0, file, 0, magic.length);
        for (int i = magic.length; i < file.length; i += 32) {
            file[i] = 0x3C;
        }
        return file;
    }

    /** A one-page PDF that shows its file name. */
    static byte[] pdf(String name) {
        String text = "BT /F1 14 Tf 40 100 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- forgotten password (ForgetPasswordActivity)

    /** The e-mails that asked for a password reset, in order; no mail is sent. */
    static final List<String> resets = new ArrayList<>();

    static {
        on("ForgetPassword", c -> {
            User u = find(db.users, x -> x.email.toLowerCase(Locale.ROOT), c.s("email").trim().toLowerCase(Locale.ROOT));
            if (u == null) {
                throw new Fail(1, "该邮箱尚未注册");
            }
            resets.add(u.email);
            return true;
        });
    }

    // ---------------------------------------------------------------- search, report page, interview change (SearchActivity, ReportActivity, ChangeInterviewActivity)

    static {
        on("SearchApplicant", c -> {
            Position p = c.position();
            String key = c.s("keyword").trim().toLowerCase(Locale.ROOT);
            if (key.isEmpty()) {
                throw new Fail(1, "请输入搜索关键字");
            }
            List<Object> out = new ArrayList<>();
            for (Application a : db.applications) {
                if (a.positionId.equals(p._id) && (a.applicantName.toLowerCase(Locale.ROOT).contains(key)
                        || a.applicantEmail.toLowerCase(Locale.ROOT).contains(key))) {
                    out.add(obj("applicantName", a.applicantName, "applicationId", a._id, "pictureId", c.picture(a._id),
                            "applicantEmail", a.applicantEmail));
                }
            }
            return out;
        });
        on("GetReport", c -> {
            Application a = c.app();
            Report r = find(a.reports, x -> x._id, c.s("reportId"));
            if (r == null) {
                throw new Fail(1, "报告不存在");
            }
            if (!r.isBuy) {
                throw new Fail(1, "报告尚未购买");
            }
            StringBuilder items = new StringBuilder();
            for (String name : r.interFaceName) {
                items.append("<li>").append(html(name)).append("</li>");
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(r.name) + "</title></head><body><h1>" + html(r.name)
                    + "</h1><p>" + html(a.applicantName + " · " + position(a.positionId).position) + "</p><ul>" + items + "</ul></body></html>";
        });
        on("ChangeInterview", c -> {
            Application a = c.app();
            Interview iv = active(a);
            if (iv == null || !iv.interviewId.equals(c.s("interviewId"))) {
                throw new Fail(1, "面试不存在或已取消");
            }
            if (!c.s("interviewTime").matches("\\d+")) {
                throw new Fail(1, "面试时间无效");
            }
            String interviewer = c.s("interviewer");
            List<Map<String, String>> chosen = interviewer.startsWith("[") ? GSON.<List<Map<String, String>>>fromJson(interviewer, MAPS) : null;
            if (chosen == null || chosen.isEmpty()) {
                throw new Fail(1, "请选择面试官");
            }
            iv.time = num(c.s("interviewTime"));
            iv.title = c.s("title");
            iv.interviewType = "1".equals(c.s("interviewType")) ? "1" : "0";
            iv.interviewAddress = c.s("interviewAddress");
            iv.detailedAddress = c.s("detailedAddress");
            iv.interviewPlace = (iv.interviewAddress + " " + iv.detailedAddress).trim();
            iv.remark = c.s("remark");
            iv.interviewer = chosen;
            String content = (iv.title + " " + time(iv.time) + " " + iv.interviewPlace).trim();
            Info scheduled = find(a.timeline, x -> String.valueOf(x.interviewId), iv.interviewId);
            if (scheduled != null) {
                scheduled.content = content;
            } else {
                info(a, c.session().company.processState.get("scheduleInterview"), content, iv.interviewId);
            }
            return obj("applicationId", a._id, "InterviewInfo", timeline(a), "interviewDetails", interviewDetails(iv));
        });
    }
}
