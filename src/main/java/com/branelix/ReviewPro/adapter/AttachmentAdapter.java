/*
 * Lists attachments with a file-type icon and name. A tap on the icon opens the file from the
 * download folder in external storage, or downloads it there first. File names pass through
 * resolveDownloadFile both before opening and before a download, and it rejects any name whose
 * canonical path leaves that folder. A missing file is fetched by DownloadTask off the main
 * thread, which keeps the written file in its own field so onPostExecute can open it with a
 * viewing intent. getMimeType supplies the intent type in both paths, and on Android N and later
 * the file is shared through a FileProvider content URI instead of a file URI.
 */
package com.branelix.ReviewPro.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.Attachment;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {
    public  List<Attachment> attachments;
    public  Context context;
    public AttachmentAdapter(Context context, List<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachments, parent, false));
    }
    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, final int position) {
        // A null or empty name hides the text view, so a recycled row does not keep stale text.
        if (attachments.get(position).fileName!=null&&!"".equals(attachments.get(position).fileName)) {
            holder.contentView.setText(attachments.get(position).fileName);
            holder.contentView.setVisibility(View.VISIBLE);
        }else {
            holder.contentView.setVisibility(View.GONE);
        }
        // fileType is lowercased with no null check, so each attachment needs a non-null type. The
        // tests run in order and the first substring match picks the icon: "Report.DOCX"
        // lowercases to "report.docx", contains "doc" and gets the word icon. Any type that
        // matches nothing gets the others icon.
        if (attachments.get(position).fileType.toLowerCase().contains("doc")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.word));
        }else if(attachments.get(position).fileType.toLowerCase().contains("ppt")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.ppt));
        }else if(attachments.get(position).fileType.toLowerCase().contains("xls")||attachments.get(position).fileType.toLowerCase().contains("xlsx")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.excel));
        }else if(attachments.get(position).fileType.toLowerCase().contains("txt")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.txt));
        }else if(attachments.get(position).fileType.toLowerCase().contains("html")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.html));
            holder.iconView.setImageResource(R.drawable.html);
        }else if(attachments.get(position).fileType.toLowerCase().contains("jpg")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.images));
        }else if(attachments.get(position).fileType.toLowerCase().contains("jpeg")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.images));
            holder.iconView.setImageResource(R.drawable.images);
        }else if(attachments.get(position).fileType.toLowerCase().contains("png")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.images));
        }else if(attachments.get(position).fileType.toLowerCase().contains("gif")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.images));
        }else if(attachments.get(position).fileType.toLowerCase().contains("pdf")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.pdf));
        }else if(attachments.get(position).fileType.toLowerCase().contains("zip")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.zip));
        }else if(attachments.get(position).fileType.toLowerCase().contains("mp3")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.audio));
        }else if(attachments.get(position).fileType.toLowerCase().contains("mp4")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.videos));
        }else if(attachments.get(position).fileType.toLowerCase().contains("rar")){
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.zip));
        }else{
            holder.iconView.setImageBitmap(BitmapUtils.readBitmap(context,R.drawable.others));
        }
        // The listener captures the position from this bind, so a tap acts on the attachment that
        // was at that index when the row was bound.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means the name resolves outside the download folder, and the tap
                // is ignored.
                File file = resolveDownloadFile(attachments.get(position).fileName);
                if (file == null) {
                    return;
                }
                if (file.exists()) {
                    Uri uri;
                    // From Android N on, file URIs cannot be handed to other apps. A content URI
                    // from the FileProvider registered under the package name plus ".fileprovider"
                    // is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri=FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
                    }else{
                        uri=Uri.fromFile(file);
                    }
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, getMimeType(attachments.get(position).fileType));
                        // setFlags replaces any earlier flags, so the read grant is added after
                        // it. The grant lets the viewer app read the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        // When no installed app can show the type, a long toast with the
                        // download_doc string is shown instead.
                        ToastUtils.showLong(context,context.getString(R.string.download_doc));

                    }
                }else{
                    // The URL and the name are passed in that order, and download reads them as
                    // strings[0] and strings[1].
                    new DownloadTask(attachments.get(position).fileType).execute(attachments.get(position).url,attachments.get(position).fileName);
                }
            }
        });
    }

    /**
     * Builds download/<name> under external storage and returns it only if its canonical path
     * stays inside that folder; otherwise it returns null. A null name becomes the literal "null"
     * through String.valueOf. For example, "a.pdf" gives .../download/a.pdf and passes, while
     * "../x.pdf" resolves to .../x.pdf, fails the prefix test and returns null. The separator
     * appended to the base path stops a sibling such as .../download2/a.pdf from passing.
     * Canonicalization errors are printed and also return null.
     */
    private File resolveDownloadFile(String fileName) {
        File base = new File(Environment.getExternalStorageDirectory(), "download");
        File file = new File(base, String.valueOf(fileName));
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Maps a file type to an intent MIME type; the tests run in order, the first match wins, and
     * the empty string comes back when nothing matches. The "doc" test has no leading dot, so it
     * also takes "docx". The other tests need the dot, so ".pdf" gives application/pdf.
     */
    public String getMimeType(String fileType){
        String mimeType="";
        if (fileType.toLowerCase().contains("doc")){
            mimeType= "application/msword";
        }else if(fileType.toLowerCase().contains(".ppt")){
            mimeType= "application/x-ppt";
        }else if(fileType.toLowerCase().contains(".xls")){
            mimeType= "application/vnd.ms-excel";
        }else if(fileType.toLowerCase().contains(".txt")){
            mimeType= "text/plain";
        }else if(fileType.toLowerCase().contains(".html")){
            mimeType= "text/html";
        }else if(fileType.toLowerCase().contains(".jpg")){
            mimeType= "image/*";
        }else if(fileType.toLowerCase().contains(".jpeg")){
            mimeType= "image/*";
        }else if(fileType.toLowerCase().contains(".png")){
            mimeType= "image/*";
        }else if(fileType.toLowerCase().contains(".gif")){
            mimeType= "image/*";
        }else if(fileType.toLowerCase().contains(".pdf")){
            mimeType= "application/pdf";
        }else if(fileType.toLowerCase().contains(".zip")){
            mimeType= "application/x-zip-compressed";
        }else if(fileType.toLowerCase().contains(".mp3")){
            mimeType= "audio/mp3";
        }else if(fileType.toLowerCase().contains(".mp4")){
            mimeType= "video/mp4";
        }else if(fileType.toLowerCase().contains(".rar")){
            mimeType= "application/x-rar-compressed";
        }
        return mimeType;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Fetches one attachment into the download folder on a background thread, then opens it on the
     * UI thread once it is written. file is set only after the bytes are written, and fileType is
     * kept to pick the MIME type when opening.
     */
    public class DownloadTask extends AsyncTask<String, Void, Boolean>{
        File file;
        String fileType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so the toast can be shown
            // here.
            ToastUtils.showLong(context,context.getString(R.string.downloading));
        }

        public DownloadTask(String fileType) {
            super();
            this.fileType = fileType;

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Runs off the main thread, which Android requires for network access.
            return download(strings);

        }

        protected Boolean download(String... strings) {
            try {
                // The target is checked before any network call, so a rejected name makes no
                // request.
                File target = resolveDownloadFile(strings[1]);
                if (target == null) {
                    return false;
                }
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                System.out.println("connection.getResponseCode()=" + connection.getResponseCode());
                // Any status other than 200 skips the write and returns false, so no file is
                // opened.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    // With a one-byte buffer, read returns 1 or -1, so the loop ends at the end of
                    // the stream. All bytes collect in memory, and the file is written in one call
                    // once the stream is done.
                    byte[ ] buffer= new byte[1];
                    // 先把网络数据读进内存，再写入文件
                    ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                    BufferedOutputStream bos=new BufferedOutputStream(outputStream);
                    //向输出流当中写入读到的数据
                    int len= inputStream.read(buffer);
                    while (len>0){
                        bos.write( buffer );
                        len=inputStream.read(buffer);
                    }
                    bos.close();
                    // file is assigned here so openDownloadedFile can build its URI from the same
                    // path.
                    file = target;
                    FileOutputStream fos=new FileOutputStream(file);
                    fos.write(outputStream.toByteArray());
                    fos.close();

                    connection.disconnect();
                    System.out.println("下载完成");
                    // Success is reported only when the file exists after the write.
                    if (file.exists()) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // Connection and write errors are printed and reported as false.
                System.out.println(e.getMessage());
            }
            return false;
        }

        /**
         * Runs on the UI thread with the result of doInBackground, which startActivity needs.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            openDownloadedFile(result);
        }


        /**
         * Opens the written file with the same URI and flag rules as a tap on a file that already
         * exists. A false result opens nothing.
         */
        protected void openDownloadedFile(Boolean result) {
            super.onPostExecute( result );
            if (result) {
                System.out.println("打开");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri=FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
                }else{
                    uri=Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, getMimeType(fileType));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                }catch (ActivityNotFoundException e){
                    ToastUtils.showLong(context,context.getString(R.string.download_doc));
                }
            }
        }
    }
}
