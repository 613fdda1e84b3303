package com.branelix.ReviewPro.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.FileInfoAdapter;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.StatusBarUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 附件
 */

public class AttachmentsActivity extends BaseActivity {
    /**
     * Positions in this list match the adapter's positions, so a click position indexes it
     * directly.
     */
    private List<ApplicantDetail.FileInfo> fileInfos;
    /**
     * Shown before and dismissed after each download.
     */
    public LoadingHelper loadingDialog;
    public static String[] requiredPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);

        Intent intent = getIntent();

        // The cast is unchecked; the sender must have put a Serializable List of FileInfo under
        // "fileInfo".
        fileInfos = (List<ApplicantDetail.FileInfo>) intent.getSerializableExtra("fileInfo");
        RelativeLayout fileListLayout = (RelativeLayout) findViewById(R.id.rel_fileList);
        RelativeLayout noFileLayout = (RelativeLayout) findViewById(R.id.rl_noFile);
        RecyclerView fileListView = (RecyclerView) findViewById(R.id.ry_file_list);
        fileListView.setLayoutManager(new LinearLayoutManager(this));
        // An empty list shows the no-file panel instead of the list; the adapter is still attached
        // below.
        if (fileInfos.size() == 0) {
            noFileLayout.setVisibility(View.VISIBLE);
            fileListLayout.setVisibility(View.GONE);
        } else {
            noFileLayout.setVisibility(View.GONE);
            fileListLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FileInfoAdapter adapter = new FileInfoAdapter(this, fileInfos);
        fileListView.setAdapter(adapter);

        adapter.setOnItemClickListener(new FileInfoAdapter.FileClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final File file;
                try {
                    // If the name resolves outside the download folder, the tap only prints the
                    // error and returns, with no download and no viewer.
                    file = resolveDownloadFile(fileInfos.get(position).fileName);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    return;
                }
                // Any file already at that path is opened without a network request, even one left
                // by an earlier download.
                if (file.exists()) {
                    Uri path;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                        path = FileProvider.getUriForFile(AttachmentsActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                        requiredPermissions = new String[]{
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                        };
                    } else {
                        //如果SDK版本<24，即：Build.VERSION.SDK_INT < 24
                        path = Uri.fromFile(file);
                    }
                    // Here the type is matched from the file name; after a download it is matched
                    // from fileType instead.
                    intent.setDataAndType(path, getMimeType(fileInfos.get(position).fileName));
                    // setFlags replaces all flags, so it must come before addFlags, or the read
                    // permission grant would be wiped out.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // If no installed app handles the type, or the type is "", the exception
                        // is caught and the download_doc message is shown.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showShortToast(getString(R.string.download_doc));
                    }
                } else {
                    // The type is matched from fileType after the download.
                    DownloadFileTask downloadFileTask = new DownloadFileTask(fileInfos.get(position).fileType);
                    // The order matters: downloadFile reads the URL from params[0] and the target
                    // name from params[1].
                    downloadFileTask.execute(new String[]{fileInfos.get(position).url, fileInfos.get(position).fileName});
                }
            }
        });
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private File resolveDownloadFile(String fileName) throws IOException {
        // Built by string concatenation, so the folder is "download" directly under the external
        // storage root.
        File baseDir = new File(Environment.getExternalStorageDirectory() + "/download/");
        File file = new File(baseDir, fileName);
        // The trailing separator stops a sibling folder such as "download2" from passing the
        // prefix test. For example, "docs/a.pdf" stays inside and passes, while "../a.pdf"
        // resolves next to the folder, fails the test and throws.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

     //    下载
    public class DownloadFileTask extends AsyncTask {
        /**
         * Set in doInBackground and read by openDownloadedFile, which AsyncTask runs after it on
         * the main thread.
         */
        File downloadedFile;
        /**
         * Passed to getMimeType when the file is opened, so it is matched by the same substring
         * rules as a name.
         */
        String fileType;

        public DownloadFileTask(String fileType) {
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
            showShortToast(getString(R.string.downloading));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because execute receives a String[], which becomes the params
            // array itself.
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            openDownloadedFile((Boolean) o);
        }


        protected Boolean downloadFile(final String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                System.out.println("connection.getResponseCode()=" + connection.getResponseCode());
                // Only a 200 reply writes the file; any other status falls through and returns
                // false.
                if (connection.getResponseCode() == 200) {
                    InputStream is = connection.getInputStream();
                    //相当于一个过滤后的byte数组的缓存区，读写的临时存储区域
                    byte[] buffer = new byte[1];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedOutputStream bufferedOut = new BufferedOutputStream(baos);
                    int hasRead = 0;
                    while ((hasRead = is.read(buffer)) > 0) {
                        bufferedOut.write(buffer);
                    }
                    // Closing flushes the BufferedOutputStream into baos; without it, bytes still
                    // buffered would be missing from toByteArray.
                    bufferedOut.close();
                    //保存到本地
                    final String fileName = params[1];
                    // The same folder check as a tap; a name that escapes throws IOException and
                    // the task returns false.
                    downloadedFile = resolveDownloadFile(fileName);
                    // An existing file at this path is overwritten.
                    FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                    //把相当于一个过滤后的byte数组的缓存区，读写的临时存储区域，数据写入到输出流里
                    fileOutputStream.write(baos.toByteArray());
                    fileOutputStream.close();
                    connection.disconnect();
                    //从次以后文件就已经是我们想要的文件了
                    System.out.println("下载完成");
                    // True is returned only when the file exists after writing.
                    if (downloadedFile.exists()) {
                        return true;
                    }
                }
            } catch (IOException e) {
                System.out.println(e.getMessage());
            } finally {
                // Also closes the response stream when the download fails part way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached for non-200 replies and for any IOException.
            return false;
        }

        protected void openDownloadedFile(Boolean result) {
            // The result is always a non-null Boolean from downloadFile, so unboxing it below
            // cannot fail.
            super.onPostExecute(result);
            // The loading dialog closes on every result; on false nothing is opened and a network
            // error is shown.
            loadingDialog.dismiss();
            if (result) {
                System.out.println("打开");

                Uri path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                    path = FileProvider.getUriForFile(AttachmentsActivity.this, getApplicationContext().getPackageName() + ".fileprovider", downloadedFile);
                } else {
                    //如果SDK版本<24，即：Build.VERSION.SDK_INT < 24
                    path = Uri.fromFile(downloadedFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // fileType is matched by the same substring rules as a file name.
                intent.setDataAndType(path, AttachmentsActivity.this.getMimeType(fileType));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showShortToast(getString(R.string.download_doc));
                }

            } else {
                // The same message covers a non-200 status, a rejected name and an I/O failure.
                showShortToast(getString(R.string.internet_error));
            }
        }
    }
    /**
     * Lower-cases the name and returns the type of the first substring that matches, or "" if none
     * does. ".doc" is tested first, so a name containing it (.doc, .docx) is taken as a Word file.
     */
    public String getMimeType(String fileName) {
        String mimetype = "";
        // Lower-casing lets upper-case names such as "A.PDF" match the tests below.
        fileName = fileName.toLowerCase();

        // Tests run in order and the first match wins. For example, "a.pdf.zip" gives
        // application/pdf because ".pdf" is tested before ".zip". Only ".xlsx" is listed, so
        // "a.xls" gets "". Names ending in ".png" or ".htm" also get "".
        if (fileName.contains(".doc")) {
            //doc/docx
            mimetype = "application/msword";
        } else if (fileName.contains(".ppt")) {
            //.ppt/.pptx
            mimetype = "application/x-ppt";
        } else if (fileName.contains(".xlsx")) {
            //.xlsx
            mimetype = "application/vnd.ms-excel";
        }  else if (fileName.contains(".txt")) {
            //.txt
            mimetype = "text/plain";
        }  else if (fileName.contains(".html")) {
            //.html
            mimetype = "text/html";
        }  else if (fileName.contains(".jpg")) {
            //.jpg
            mimetype = "image/*";
        }  else if (fileName.contains(".jpeg")) {
            //.jpeg
            mimetype = "image/*";
        }  else if (fileName.contains(".pdf")) {
            //.pdf
            mimetype = "application/pdf";
        }  else if (fileName.contains(".zip")) {
            //.zip
            mimetype = "application/x-zip-compressed";
        }  else if (fileName.contains(".mp3")) {
            //.mp3
            mimetype = "audio/mp3";
        }  else if (fileName.contains(".mp4")) {
            //.mp4
            mimetype = "audio/mpeg4";
        }  else if (fileName.contains(".rar")) {
            //.rar
            mimetype = "application/x-rar-compressed";
        }
        // "" is returned when no test matches.
        return mimetype;
    }
}
