/*
 * Builds the account page: it shows the user's name, initials, company and app version, loads the
 * portrait from the server with Picasso, and sends each row tap to another activity or dialog.
 * Changing the portrait is a chain of activity results. A pick (1000) or a capture (1001) leads to
 * a crop (1002), whose bitmap is saved to external storage, uploaded by UploadAvatarTask, then
 * cached and shown. Logout goes through a confirm dialog and LogoutTask, and the session is
 * cleared only when the server answers with code 0. The fields photoUri, avatarBitmap and
 * avatarPath carry state from one step to the next, so the order of these steps matters.
 */
package com.branelix.ReviewPro.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.AboutUsActivity;
import com.branelix.ReviewPro.activity.ChangeCompanyActivity;
import com.branelix.ReviewPro.activity.ChangepasswordActivity;
import com.branelix.ReviewPro.activity.FavoriteActivity;
import com.branelix.ReviewPro.activity.FeedbackActivity;
import com.branelix.ReviewPro.activity.LoginActivity;
import com.branelix.ReviewPro.activity.SettingsActivity;
import com.branelix.ReviewPro.bean.Changepassword;
import com.branelix.ReviewPro.calendar.CalendarTestActivity;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.FileHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.MyDialogForDelect;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MineFragment extends Fragment implements View.OnClickListener{
    /**
     * Request codes for the two photo sources; the crop uses the literal 1002 and the company
     * change uses 10000, and onActivityResult tells the flows apart only by these values.
     */
    private final int REQUEST_PICK_PHOTO = 1000;
    private final int REQUEST_TAKE_PHOTO = 1001;
    private ImageView portraitView;
    private RelativeLayout calendarLayout,favoriteLayout,settingLayout,feedbackLayout,changeCompanyLayout;
    public AlertDialog photoDialog;
    /**
     * Set from the crop result, and read again in UploadAvatarTask's post-execute step to cache
     * and display it.
     */
    Bitmap avatarBitmap;
    private TextView userNameText,picUserNameText,companyNameText;
    private ReviewApiClient httpApi;
    /**
     * Assigned only by saveAvatar, and only when external storage is mounted; the upload sends
     * whatever path it holds at that moment.
     */
    private String avatarPath;
    /**
     * First holds the camera output file, then startCrop overwrites it with the crop output file;
     * the 1002 branch decodes from it when the crop returns no inline bitmap.
     */
    Uri photoUri;
    private UserSession accountInfo; //配置类
    private RelativeLayout changePasswordLayout, logoutLayout, aboutLayout;

    /**
     * Read once in onActivityCreated and passed with the token to the logout request.
     */
    private String channelId;
    private AppPrefs userPrefs;
    private LogoutTask logoutTask;
    /**
     * Kept so onDestroyView can cancel an upload that is still pending.
     */
    private UploadAvatarTask uploadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the client cannot be built, the exception is only printed and httpApi stays null.
        if (httpApi == null) {
            try {
                httpApi = new ReviewApiClient(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userPrefs == null) {
            userPrefs = new AppPrefs(getActivity());
        }
        // Taken from preferences after the view exists, because onActivityCreated runs after
        // onCreateView; only logout uses it.
        channelId = userPrefs.getString("channelId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.fragment_mine, container,false );
        // Created before initViews, which reads the user name, id and company from this session.
        if (accountInfo == null) {
            accountInfo = new UserSession(getActivity());
        }
        // Must run before bindClickListeners, because the listeners are set on the views found
        // here.
        initViews(view);
        bindClickListeners();

        return view;
    }

    private void bindClickListeners() {
        userNameText.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        changeCompanyLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    private void initViews(View view) {

        TextView aboutTextView = (TextView) view.findViewById(R.id.tv_about);
        userNameText=(TextView) view.findViewById(R.id.tv_mime_usename);
        picUserNameText=(TextView) view.findViewById(R.id.tv_pic_username);
        userNameText.setText(accountInfo.getUserName().toString());
        portraitView=(ImageView) view.findViewById(R.id.iv_mime_portrait);
        // The initials sit over the portrait as a fallback; the Picasso callback below hides them
        // once a real image loads.
        picUserNameText.setText(getInitials(accountInfo.getUserName().toString()));
        // The URL is the server base, then the picture path, then the user id; the grey head shows
        // while loading and on failure, and the callback shows or hides the initials to match.
        Picasso.with(getActivity())
                .load(getString(R.string.sever_url)
                        + getString(R.string.GetPictureByUserIdCompany_url)+accountInfo.getUserId())
                .placeholder(R.drawable.haed_gray)
                .error(R.drawable.haed_gray)
                .into(portraitView, new Callback() {
                    @Override
                    public void onSuccess() {
                        picUserNameText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        picUserNameText.setVisibility(View.VISIBLE);
                    }
                });

        calendarLayout= (RelativeLayout) view.findViewById(R.id.rel_mine_calendar);
        favoriteLayout= (RelativeLayout) view.findViewById(R.id.rel_mine_favorite);
        settingLayout= (RelativeLayout) view.findViewById(R.id.rel_mine_setting);
        feedbackLayout= (RelativeLayout) view.findViewById(R.id.rel_mine_feedback);
        changeCompanyLayout=(RelativeLayout) view.findViewById(R.id.rel_mine_changecompany);
        changePasswordLayout = (RelativeLayout)view.findViewById(R.id.rel_setting_changepassword);
        logoutLayout = (RelativeLayout) view.findViewById(R.id.rel_setting_logout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rel_setting_about);

        companyNameText=(TextView) view.findViewById(R.id.iv_changecompanyname);
        // Initial company name from the session; a ChangeCompanyActivity result later replaces it.
        companyNameText.setText(accountInfo.getCompanyName());


        /**
         * 获取版本号
         */
        PackageManager manager = getActivity().getPackageManager();

        String versionName = null;
        try {
            // If the package lookup fails, the exception is printed and the about label keeps its
            // layout text.
            versionName = manager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
            aboutTextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the first letter of the first and last space-separated words, upper-cased. Examples:
     * "ada byron king" gives "AK", "  bob " gives "B", and a blank name gives "". Because the name
     * is trimmed first, the first and last pieces are never empty, so substring(0,1) stays in
     * range, and empty pieces from double spaces only ever fall in the middle.
     */
    private String getInitials(String userName){
        String initials ="";
        String trimmedName = userName.trim();
        if (!trimmedName.isEmpty()){
            String [] words= trimmedName.split(" ");
            if(words.length==1){
                initials= words[0].substring(0,1).toUpperCase();
            }else if (words.length>1){
                initials= words[0].substring(0,1).toUpperCase()+
                        words[words.length-1].substring(0,1).toUpperCase();
            }
        }
        return initials;
    }

    /**
     * Opens a bottom-anchored dialog with three choices: camera, gallery or cancel. Each choice
     * dismisses the dialog after it acts.
     */
    protected void showAvatarDialog() {
        LayoutInflater inflater =  LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_avatar, null);
        TextView tvTakePhoto = (TextView) view.findViewById(R.id.me_takephoto);
        TextView tvPick = (TextView) view.findViewById(R.id.me_pickphoto);
        TextView photoAbort = (TextView) view.findViewById(R.id.me_cancelphoto);

        photoDialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        photoDialog.getWindow().setGravity(Gravity.BOTTOM);
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        photoDialog.show();

        tvPick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery result arrives under REQUEST_PICK_PHOTO, and its URI goes to
                // cropImage.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                photoDialog.dismiss();
            }
        });

        /**
         * 拍照
         */
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera writes into a fresh head.jpg in the external cache; deleting the file
                // and creating it again means no earlier capture is left in it.
                File file = new File(getActivity().getExternalCacheDir(), "head.jpg");
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //兼容7.0
                if (Build.VERSION.SDK_INT >= 24) {
                    photoUri = FileProvider.getUriForFile(getActivity(), "com.branelix.ReviewPro.fileprovider",
                            file);
                }else {
                    photoUri = Uri.fromFile(file);
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);

                photoDialog.dismiss();
            }
        });

        photoAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });

    }
    @Override
    public void onClick(View v) {
        // Routes taps by view id. The user name also has this listener but has no case, so tapping
        // it reaches default and does nothing.
        switch (v.getId()) {
            case R.id.iv_mime_portrait:
                //调用相机或者相册
                showAvatarDialog();
                break;
            //跳转到日历
            case R.id.rel_mine_calendar:
                startActivity(new Intent(getActivity(),CalendarTestActivity.class));
                break;
            case R.id.rel_mine_favorite:
                startActivity(new Intent(getActivity(),FavoriteActivity.class));
                break;
            case R.id.rel_mine_setting:
                startActivity(new Intent(getActivity(),SettingsActivity.class));
                break;
            case R.id.rel_mine_feedback:
                startActivity(new Intent(getActivity(),FeedbackActivity.class));
                break;
            case R.id.rel_mine_changecompany:
                // Started for a result, which is read at the end of onActivityResult: result code
                // 1003 carries the new name in the "name" extra.
                startActivityForResult(new Intent(getActivity(),ChangeCompanyActivity.class),10000);
                break;
            case R.id.rel_setting_changepassword:
                startActivity(new Intent(getActivity(), ChangepasswordActivity.class));
                break;
            case R.id.rel_setting_logout:
                showLogoutDialog();
                break;
            case R.id.rel_setting_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;

            default:
                break;
        }
    }
    public void showLogoutDialog() {
        // Confirming starts LogoutTask with the current token and channelId, then closes the
        // dialog; cancelling only closes it.
        final MyDialogForDelect dialog = new MyDialogForDelect(getActivity());
        dialog.setDialogInfo(getResources().getString(R.string.Are_you_sure_to_Logout));
        dialog.dialogSureListener(new View.OnClickListener() {  //确定响应
            @Override
            public void onClick(View v) {
                //退出账户
                logoutTask = new LogoutTask();
                logoutTask.execute(accountInfo.getToken(), channelId);
                dialog.dismiss();
            }
        });
        dialog.dialogCancleListener(new View.OnClickListener() {  //取消响应
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Runs only after the server confirms logout. Stored preferences are cleared and all tracked
     * activities finished only if the session clear succeeds, but the login screen opens either
     * way, with CLEAR_TOP.
     */
    private void logout() {
        boolean isClear = accountInfo.clear(getContext());
        if (isClear) {
            userPrefs.clearAll();
            ExitApplication.getInstance().removeActivity(getActivity());
            ExitApplication.getInstance().finishAll(getActivity());
        }
        Intent intent = new Intent(getActivity(),LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, capture or crop, ends here
        // with nothing changed; the company change answers 1003.
        if (resultCode != FragmentActivity.RESULT_OK && resultCode != 1003) {
            return;
        }
        // A pick goes to cropImage with the gallery URI, and a capture goes to startCrop with the
        // camera file's URI; both come back under 1002.
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                cropImage(data.getData());
                break;
            case REQUEST_TAKE_PHOTO:
                startCrop(photoUri);
                break;
            // The crop either returns a bitmap in the "data" extra, because of return-data, or the
            // bitmap is decoded from photoUri, which startCrop points at Crop.jpg. A bitmap is
            // saved to disk before the upload starts, because the upload reads the file at
            // avatarPath.
            case 1002:
                if (data != null) {
                    if (data.hasExtra("data")) {
                        avatarBitmap = data.getParcelableExtra("data");

                    } else {
                        try {
                            avatarBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                    if (avatarBitmap != null) {
                        saveAvatar(avatarBitmap);
                        //如果头像文件保存到本地后，上传服务器  在显示头像
                        (uploadTask = new UploadAvatarTask()).execute();
                    }
                }else{
                    // With no result intent, the bitmap is decoded from photoUri; saveAvatar
                    // returns at once if the decode gave null.
                    try {
                        avatarBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    saveAvatar(avatarBitmap);
                    (uploadTask = new UploadAvatarTask()).execute();
                }

                break;
        }
        //拿到返回过来的公司名称并显示在textview
        if (requestCode == 10000)
        {
            // 1003 passes the result filter at the top only for this case; it carries the chosen
            // company's name.
            if (resultCode == 1003) {
                companyNameText.setText(data.getStringExtra("name"));
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An upload still queued or running would reach a detached fragment.
        if (uploadTask != null) {
            uploadTask.cancel(false);
        }
    }

    private void showAvatar(Bitmap bitmap) {
        // The initials are hidden because a real image now fills the portrait.
        picUserNameText.setVisibility(View.GONE);
        portraitView.setImageBitmap(bitmap);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri) {
        // Crops a gallery image to a 1:1 square scaled to 150×150. return-data asks for the bitmap
        // in the result's "data" extra, which the 1002 branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1002);
    }



    private void startCrop(Uri uri){

        // Camera path: the crop output goes to a fresh Crop.jpg in the external cache, and
        // photoUri is repointed there so the 1002 branch can decode from it.
        File file =new File(getActivity().getExternalCacheDir(), "Crop.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        photoUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");//系统裁剪图片的action
        intent.setDataAndType(uri,"image/*");// uri 就是图片路径

        if (Build.VERSION.SDK_INT >= 24) {
        //赋予临时的读权限

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        //设置裁剪参数/设置裁剪图片的宽高
        intent.putExtra("crop","true");
        intent.putExtra("scale",true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        // Asks for both an inline bitmap and a written file; the 1002 branch prefers the inline
        // "data" extra and falls back to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 1002);

    }





    /**
     * 保存头像
     */
    private void saveAvatar(Bitmap avatar) {
        if (avatar == null) {
            return;
        }
        // 存储卡状态
        String status = Environment.getExternalStorageState();
        // 如果存储卡可读写
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Writes the avatar as a JPEG at quality 50 to a fixed path, overwriting the previous
            // avatar. Nothing is written, and avatarPath is not updated, unless storage is
            // mounted.
            File dir = new File("/sdcard/upload/");
            dir.mkdirs();
            avatarPath = "/sdcard/upload/" + "head.jpg";
            // 把图像保持到SD卡中
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(avatarPath);
                avatar.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally, so the file handle is released even
                // when opening or compressing fails.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 异步上传头像到服务器
     */
    public class UploadAvatarTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs the upload off the main thread. execute is called with no arguments, so params
            // is empty and unused.
            return uploadAvatar(params);

        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);

        }

        /**
         * 与服务器交互，上传头像
         */
        protected String uploadAvatar(String... params) {
            // The token and the URL are read when the task runs, and the file at avatarPath is
            // sent. The server's response string is handed to onPostExecute.
            String token = accountInfo.getToken();
            String url = getString(R.string.sever_url)
                    +getString(R.string.UpdateUserPicture_url);
            return httpApi.uploadPicture(url,avatarPath,token);
        }

        /**
         * 处理上传头像服务器返回的数据
         */
        protected void handleUploadResult(String result) {
            super.onPostExecute(result);
            // The server reply is only logged and not checked; the local bitmap is cached and
            // shown regardless.
            Log.i("TAG", "strRresult>>>>>" + result);
            FileHelper fileHelper = new FileHelper(getActivity());
            String cacheKey = getString(R.string.sever_url)+ getString(R.string.GetApplictionDetail_url);
            // Non-word characters are stripped so the URL can serve as a cache key. For example,
            // "srv:8080/get-pic" becomes "srv8080getpic".
            cacheKey = cacheKey.replaceAll("[^\\w]", "");
            try {
                fileHelper.saveBitmap(cacheKey, avatarBitmap);
                // Display happens only after the save succeeds; an IOException skips showing the
                // new avatar.
                showAvatar(avatarBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
}
    /**
     * 注销账号
     */
    public class LogoutTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestLogout(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLogoutResult(result);
        }

        protected String requestLogout(String... params) {
            String url = getString(R.string.sever_url)+ getString(R.string.LogOut_url);
            // Arguments arrive in the order showLogoutDialog passes them: the token first, then
            // channelId.
            String token = params[0];
            String channelId = params[1];

            // Sends the token and channel id to the logout endpoint; the returned string is the
            // raw JSON reply.
            return httpApi.sendDeviceId(url, token, channelId);
        }

        protected void handleLogoutResult(String result) {
            // A null reply does nothing. Otherwise the JSON is read as a Changepassword: Code 0
            // triggers logout, and any other code shows the server's Error text.
            if (result != null) {
                Gson gson = new Gson();
                Changepassword response = gson.fromJson(result, Changepassword.class);
                if (response.Code==0) {
                    logout();
                } else {
                    ToastUtils.showShort(getContext(), response.Error);
                }
            }
        }

}

}
