/*
 * Shows the merchant's payment QR code and can save a picture of it to the public Pictures folder.
 * onCreate asks the server for the code. On success, a background thread draws it into the private
 * file qrFile and posts message 1, and the handler on the main thread decodes that file into the
 * ImageView. The save button checks the storage permission first. When that permission is missing
 * it is requested, and onRequestPermissionsResult does the save once it is granted.
 */
package com.syralor.moneybox.activity.mycode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.DensityUtil;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.ToastUtil;
import com.syralor.moneybox.util.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class MyCodeActivity extends BaseActivity {
    private ImageView qrImageView;
    private Button nextButton;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch the
     * ImageView.
     */
    private Handler handler;

    private File qrFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycode_layout);

        setTitleText("我的收款码");
        qrImageView = (ImageView) findViewById(R.id.twoDimenCode);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // Lives in app-private storage under a fixed name, so each visit overwrites it.
        qrFile = new File(getFilesDir() + File.separator + "twoDimenCode.png");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFile.getAbsolutePath()));
                        break;
                }
            }
        };

        ApiRequest.with(this)
                .service("tfb_user").method("generate_recvcode").param("mchid", AppConfig.currentAccount.getMch_id()).showLoading(true).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String result, JSONObject data) {
                final String recvCode = data.optString("recvcode");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawn at the ImageView's layout-param width and height; if createQrImage
                        // returns false, no message is sent and the view stays empty.
                        if (QrCodeUtil.createQrImage(recvCode, qrImageView.getLayoutParams().width, qrImageView.getLayoutParams().height, null, qrFile)) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                checkStoragePermissionAndSave();
                break;
        }
    }

    public void checkStoragePermissionAndSave() {
        // Runtime permission checks only run on API 23 and above; older versions save straight
        // away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean permission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);

            if (permission) {
                saveQrImage();
            } else {
                Logger.error("没有存储卡的写权限");
                // Code 200 is the one matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MyCodeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        } else {
            saveQrImage();
        }
    }

    private void saveQrImage() {
        // The saved picture is a screen capture of the window, not qrFile, so it holds whatever is
        // drawn in the cropped area.
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();

        // Crops from 48dp below the top, at full screen width and 405dp tall; on a 3x-density
        // screen that is y=144px and a height of 1215px.
        bitmap = Bitmap.createBitmap(bitmap, 0, DensityUtil.dp2px(this, 48), AppConfig.screenWidth, DensityUtil.dp2px(this, 405));
        decorView.destroyDrawingCache();

        try {
            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Named by merchant id, so each new save replaces the earlier one.
            File file = new File(fileDir, AppConfig.currentAccount.getMch_id() + ".png");

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtil.show(MyCodeActivity.this, "图片保存成功");
        } catch (Exception e) {
            Logger.error(e.getMessage());
            ToastUtil.show(MyCodeActivity.this, "图片保存失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Only grantResults[0] is checked, and it belongs to READ_EXTERNAL_STORAGE, the
                // first permission in the request array.
                if (!(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ToastUtil.show(MyCodeActivity.this, "权限被拒绝，无法保存图片");
                } else {
                    saveQrImage();
                }
                break;
        }
    }
}
