/*
 * Runs ReviewApiClient against a ReviewServer started in this JVM and parses each JSON reply with
 * Gson into the app's bean classes. It covers sign-in, token checks, position paging, voice
 * comments, avatar upload and QR-scan login. Every request URL comes from url(), and most tests
 * first get a token from login(). A reply Code of 0 counts as success and any other value as
 * refusal. The voice-comment and QR tests chain calls across two accounts, so one user's action
 * must become visible to another.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.util.Base64;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.AudioJsonNew;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.bean.CommentFrist;
import com.branelix.ReviewPro.bean.MessageDetails;
import com.branelix.ReviewPro.bean.MessageJson;
import com.branelix.ReviewPro.bean.PositionModel;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import stubserver.ReviewServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ReviewApiClient against the stand-in server (stubs/server), started in this JVM; its seeded accounts are in seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewApiClientTest {
    private final Gson gson = new Gson();
    private Context context;
    private ReviewApiClient client;

    @Before
    public void setUp() throws Exception {
        ReviewServer.start();
        context = RuntimeEnvironment.getApplication();
        client = new ReviewApiClient(context);
    }

    private String url(int endpoint) {
        return context.getString(R.string.sever_url) + context.getString(endpoint);
    }

    private ChangeCompanyJson login(String email, String password) {
        // Returns the parsed reply even when sign-in is refused, so callers check Code themselves.
        return gson.fromJson(client.login(url(R.string.login_url), email, password, null, "zh-Hans"), ChangeCompanyJson.class);
    }

    private String token(String email) {
        // Every account signs in with the same password. A refused login leaves Data null, so this
        // throws NullPointerException instead of failing an assertion.
        return login(email, "123456").Data.token;
    }

    @Test
    public void signInAcceptedAndRefused() {
        ChangeCompanyJson ok = login("admin@branelix.test", "123456");
        // A successful sign-in gives Code 0, a non-empty token, and the admin flag and company
        // code as strings.
        assertEquals(0, ok.Code);
        assertFalse(ok.Data.token.isEmpty());
        assertEquals("1", ok.Data.isAdmin);
        assertEquals("C001", ok.Data.companyCode);

        ChangeCompanyJson refused = login("admin@branelix.test", "wrong");
        // A wrong password and an unknown account must both give a non-zero Code, and the wrong
        // password must also give no Data.
        assertNotEquals(0, refused.Code);
        assertNull(refused.Data);
        assertNotEquals(0, login("nobody@branelix.test", "123456").Code);
    }

    @Test
    public void callWithBadTokenIsRefused() {
        // A bad token must give a non-zero Code plus a non-empty Error text, not an empty position
        // list.
        PositionModel reply = gson.fromJson(client.postPositionQuery(url(R.string.getposition_url), 20, "", "not-a-token"), PositionModel.class);
        assertNotEquals(0, reply.Code);
        assertFalse(reply.Error.isEmpty());
        // changeFavorite reports refusal by returning false, not by throwing.
        assertFalse(client.changeFavorite(url(R.string.addfavorite), "a1", "not-a-token"));
        // An unknown endpoint makes requestWithAuth return null even with a valid token.
        assertNull(client.requestWithAuth("https://localhost:8443/api/noSuchEndpoint", token("hr@branelix.test")));
    }

    @Test
    public void positionPagingStops() {
        String token = token("admin@branelix.test");
        List<String> ids = new ArrayList<>();
        String lastId = "";
        // Asks for one position per page and passes the last _id seen as lastId. The cap of 10
        // pages makes a server that never sends an empty page fail the final check instead of
        // looping forever.
        for (int page = 0; page < 10; page++) {
            PositionModel reply = gson.fromJson(client.postPositionQuery(url(R.string.getposition_url), 1, lastId, token), PositionModel.class);
            assertEquals(0, reply.Code);
            // An empty Data list ends paging; with the three expected positions that happens on
            // the fourth call.
            if (reply.Data.isEmpty()) {
                break;
            }
            assertEquals(1, reply.Data.size());
            assertEquals(4, reply.Data.get(0).menuItems.size());
            lastId = reply.Data.get(0)._id;
            ids.add(lastId);
        }
        // Order and count both matter, so a page that repeats or skips an id fails here.
        assertEquals(Arrays.asList("p1", "p2", "p3"), ids);
    }

    @Test
    public void voiceCommentReachesAnotherUser() {
        // 38 bytes in all: the six-byte header text, one set byte and 31 zero bytes. The decoded
        // reply must match every one of them.
        byte[] amr = new byte[6 + 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        amr[6] = 0x3C;
        String audio = Base64.encodeToString(amr, Base64.NO_WRAP);
        // postCommentReply is called statically, unlike the other client calls. The hr account
        // posts it on application a2.
        CommentFrist posted = gson.fromJson(ReviewApiClient.postCommentReply(url(R.string.CommentsInfo), "a2", "", "u2", "李明", "", "",
                "1", "1", "0", "", token("hr@branelix.test"), audio), CommentFrist.class);
        assertEquals(0, posted.Code);
        // Takes the new comment to be the last entry of the reply's comment list.
        String commentId = posted.Data.comment.get(posted.Data.comment.size() - 1).commentId;

        String admin = token("admin@branelix.test");
        // Another account reads its messages, and index 0 must be the comment just posted, so the
        // list is expected newest first.
        MessageJson messages = gson.fromJson(client.fetchCommentPage(url(R.string.getMessageUrl), admin, "20", "", ""), MessageJson.class);
        MessageDetails newest = messages.Data.get(0);
        assertEquals(commentId, newest.commentId);
        assertEquals("1", newest.messageType);
        assertEquals("a2", newest.applicationId);
        // The audio fetched by application and comment id must equal the uploaded bytes after the
        // Base64 round trip.
        AudioJsonNew heard = gson.fromJson(client.requestComment(url(R.string.getaudiofile), "a2", commentId, admin), AudioJsonNew.class);
        assertEquals(0, heard.Code);
        assertArrayEquals(amr, Base64.decode(heard.Data, Base64.NO_WRAP));
    }

    @Test
    public void uploadedAvatarIsServed() throws Exception {
        ChangeCompanyJson user = login("lead@branelix.test", "123456");
        // Eight fixed bytes go into a temporary .jpg file. The served picture must match them byte
        // for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File file = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // A successful upload returns non-null; a null path returns null instead of throwing.
        assertNotNull(client.uploadPicture(url(R.string.UpdateUserPicture_url), file.getPath(), user.Data.token));
        assertNull(client.uploadPicture(url(R.string.UpdateUserPicture_url), null, user.Data.token));
        assertArrayEquals(picture, get(url(R.string.GetPictureByUserIdCompany_url) + user.Data.userId));
    }

    @Test
    public void qrScanLoginSignsInWebConsole() throws Exception {
        String token = token("hr@branelix.test");
        String check = context.getString(R.string.sever_url) + "api/page/ScanLogin?scan=scan-42";
        // Before the scan is confirmed the check must be refused, so a later Code of 0 can only
        // come from the emit below.
        assertNotEquals(0, gson.fromJson(client.requestWithAuth(check, token), ChangeCompanyJson.class).Code);
        Socket socket = IO.socket(context.getString(R.string.sever_url));
        socket.connect();
        // The socket.io emit is asynchronous, so the check is polled rather than asserted once.
        socket.emit("login", "scan-42", token, "2");
        int code = -1;
        // Up to 100 polls 100 ms apart, about ten seconds in all. The loop ends early once Code is
        // 0.
        for (int i = 0; i < 100 && code != 0; i++) {
            Thread.sleep(100);
            code = gson.fromJson(client.requestWithAuth(check, token), ChangeCompanyJson.class).Code;
        }
        // Closed before the assertion, so the connection is released even when the check fails.
        socket.close();
        assertEquals(0, code);
    }

    /**
     * Reads the raw served bytes through a plain HttpsURLConnection, bypassing ReviewApiClient.
     * The cast throws ClassCastException for a non-https URL.
     */
    private static byte[] get(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at end of stream, writing only the n
            // bytes actually read.
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
