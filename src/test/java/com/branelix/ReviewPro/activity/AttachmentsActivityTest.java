/*
 * Exercises the attachment list and the application form against the test server, using
 * ServerTest's signIn and waitUntil. Two tests start from the applicant detail and replay the
 * intent it starts to build AttachmentsActivity or MoreInformationActivity. They lay out the list
 * by hand, click a row and wait for the download to end in a view intent, which assertPdfOpened
 * checks together with the saved bytes. clickFile builds the attachment screen from a hand-made
 * FileInfo list for the error and saved-file cases. The last test calls AttachmentAdapter's
 * getMimeType on its own.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.adapter.AttachmentAdapter;
import com.branelix.ReviewPro.bean.ApplicantDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** J85, J108-J111: a13's files and its application form, opened from the detail and downloaded from the server. */
public class AttachmentsActivityTest extends ServerTest {

    /** The viewer started for a downloaded file: a PDF given through the FileProvider; the file holds the server's PDF. */
    private static void assertPdfOpened(Intent view, String name) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The content URI and the file read next must both name the same file under the external
        // download folder, so a download saved anywhere else fails here.
        assertEquals("content://com.branelix.ReviewPro.fileprovider/external/download/" + name, view.getDataString());
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + name);
        // ISO-8859-1 maps each byte to exactly one char, so the first four bytes compare exactly
        // against the PDF header whatever binary data follows.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    /**
     * Signs in and opens a13's detail. The device has its download folder.
     */
    private ApplicantDetailActivity openDetail() throws Exception {
        // The download folder is created before any screen exists, because assertPdfOpened reads
        // the saved file from there.
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        signIn(ApplicantDetailActivityTest.ADMIN);
        return ApplicantDetailActivityTest.open("a13");
    }

    @Test
    public void attachmentIsDownloadedThenOpened() throws Exception {
        ApplicantDetailActivity detail = openDetail();
        detail.findViewById(R.id.rel_doc).performClick();
        // The intent the detail actually started is replayed, so the attachment screen receives
        // the same extras its real caller sends.
        AttachmentsActivity files = Robolectric.buildActivity(AttachmentsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, files.findViewById(R.id.rl_noFile).getVisibility());
        RecyclerView list = files.findViewById(R.id.ry_file_list);
        // The list is laid out so that findViewHolderForAdapterPosition below finds a holder at
        // position 0 instead of null.
        ApplicantDetailActivityTest.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The download finishes off the click, so the test polls; peek leaves the queued intent in
        // place for getNextStartedActivity to take.
        waitUntil(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertPdfOpened(view, "linqing-resume.pdf");
        // the second time the saved file opens at once
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // There is no wait here: the file saved by the first click already exists, so the second
        // click must start the viewer at once with the same content URI.
        assertEquals(view.getData(), shadowOf(files).getNextStartedActivity().getData());
    }

    /** The screen with one file of the given name, type and served name; the row is clicked. */
    private AttachmentsActivity clickFile(String name, String type, String served) {
        ApplicantDetail.FileInfo file = new ApplicantDetail.FileInfo();
        file.fileName = name;
        file.fileType = type;
        // The URL is the app's server URL plus "files/" and the served name, so served alone
        // decides what the server is asked for, whatever name is shown.
        file.url = app.getString(R.string.sever_url) + "files/" + served;
        AttachmentsActivity files = Robolectric.buildActivity(AttachmentsActivity.class, new Intent(app, AttachmentsActivity.class)
                .putExtra("fileInfo", new ArrayList<>(Collections.singletonList(file)))).setup().get();
        RecyclerView list = files.findViewById(R.id.ry_file_list);
        ApplicantDetailActivityTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return files;
    }

    @Test
    public void fileGoneFromTheServerEndsTheWaitWithAnError() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        // The served name differs from the shown one and is expected to be missing on the server,
        // which must end in the internet error toast.
        AttachmentsActivity files = clickFile("offer.docx", ".docx", "removed-offer.docx");
        waitUntil(() -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the error the loading dialog must be closed too; otherwise the screen would stay
        // blocked behind it.
        assertFalse(files.loadingDialog.dialog.isShowing());
    }

    @Test
    public void savedPdfNamedDocumentOpensAsAPdf() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "download/document.pdf");
        saved.getParentFile().mkdirs();
        // Only a PDF header is written, just enough for the file to exist before the click, so no
        // download is needed.
        Files.write(saved.toPath(), "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
        AttachmentsActivity files = clickFile("document.pdf", ".pdf", "document.pdf");
        // No wait is needed because the saved file opens at once, and its type must be the PDF
        // MIME type.
        assertEquals("application/pdf", shadowOf(files).getNextStartedActivity().getType());
    }

    @Test
    public void applicationFormIsShownAndItsFileOpened() throws Exception {
        ApplicantDetailActivity detail = openDetail();
        detail.findViewById(R.id.rel_more).performClick();
        MoreInformationActivity form = Robolectric.buildActivity(MoreInformationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewGroup rows = form.findViewById(R.id.layout_content);
        // Rows are added only after the form data arrives, so the test waits for exactly three.
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("18k", ApplicantDetailActivityTest.text(form, R.id.tv_content));
        // The second row's two values are joined by a newline in one text view.
        assertEquals("Java\nPython", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

        RecyclerView grid = rows.getChildAt(2).findViewById(R.id.recy);
        ApplicantDetailActivityTest.layout(grid);
        // The click goes to the image inside the grid cell, not to the cell itself.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_shenfen).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertPdfOpened(shadowOf(form).getNextStartedActivity(), "linqing-portfolio.pdf");
    }

    @Test
    public void anOlderSpreadsheetOfTheFormGetsTheSpreadsheetType() {
        // An empty list is enough because getMimeType only takes the extension, leading dot
        // included.
        assertEquals("application/vnd.ms-excel", new AttachmentAdapter(app, Collections.emptyList()).getMimeType(".xls"));
    }
}
