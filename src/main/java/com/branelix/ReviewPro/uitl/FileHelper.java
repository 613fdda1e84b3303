/*
 * Saves bitmaps as JPEG files in an icon folder under app-private storage, and converts files to
 * and from Base64 strings. The folder path is a static field set by the constructor. Every
 * instance and caller therefore shares the value from the most recent construction.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.branelix.ReviewPro.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
    private static String externalPath = Environment.getExternalStorageDirectory().getPath();
    private static String iconFolder = null;

    public FileHelper(Context context) {
        // The two parts are joined without a separator, so the icon_folder resource has to begin
        // with one for the path to land inside the files directory.
        iconFolder = context.getFilesDir().getAbsolutePath() + context.getString(R.string.icon_folder);
    }

    public String getIconFolder() {
        return iconFolder;
    }

    public void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        String path = getIconFolder();
        File folder = new File(path);
        if (folder.exists() == false) {
            // mkdir creates only the last path level; the app's files directory above it already
            // exists.
            folder.mkdir();
        }
        File file = new File(path + File.separator + fileName);
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        // Quality 100 is the maximum JPEG quality; an existing file with the same name is
        // overwritten.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
    }

    /**
     * encode file to base64
     */
    public static String encodeFileToBase64(String imagePath) throws IOException {
        File file = new File(imagePath);
        InputStream inputStream = new FileInputStream(file);
        byte[] buff = new byte[1024];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads the whole file into memory in 1024-byte chunks before encoding.
        while ((len = inputStream.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }
        // NO_WRAP leaves out line breaks; every 3 input bytes become 4 characters, so a 3000-byte
        // file gives 4000 characters.
        String photoBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        baos.flush();
        baos.close();
        inputStream.close();
        return photoBase64;
    }

    /**
     * decode base64 to file
     */
    public static void decodeBase64ToFile(String base64, String path) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        // Decoding runs outside the try, so an invalid Base64 string throws to the caller instead
        // of being printed.
        byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
        try {
            File dir = new File(path);
            if (!dir.exists()) {//判断文件是否存在
                dir.createNewFile();
            }
            file = new File(path);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so that its buffer is flushed into fos before
            // fos is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
