/*
 * Lets the merchant take a photo of an ID card, shrinks and rotates it into a new file, uploads
 * it, and then confirms the settlement change with the server. A click on the image or add button
 * opens a picker dialog, and its camera entry launches the camera with a target from
 * createImageUri. onActivityResult compresses that photo, hashes the compressed file into fileMd5
 * and shows it as a preview. The next button uploads imageFile, and only a reply with err_code "0"
 * leads to confirmOpen, which sends fileMd5, so a photo must return before the upload can work.
 * The camera target is kept across process death via onSaveInstanceState, and onDestroy empties
 * the image directory.
 */
package com.syralor.moneybox.activity.merchant;

import okhttp3.Request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.account.aptitude.PhotoSampleActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.KeyValueBean;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.callback.UploadCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.BitmapUtil;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.JsonUtil;
import com.syralor.moneybox.util.ToastUtil;
import com.syralor.moneybox.view.ListDialog;
import com.syralor.moneybox.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadIdCardImageActivity extends BaseActivity {
    /**
     * Kept as a field because pickerDialog.show anchors the dialog to this view.
     */
    private View rootView;
    private ImageView idCardImageView;
    private ImageView addImageView;
    private Button nextButton;

    /**
     * Shows upload progress in kilobytes and is driven by the UploadCallback in onViewClick.
     */
    private LoadingDialog progressDialog;

    private ListDialog pickerDialog;//图片上传选择器

    /**
     * Holds both the camera output and the compressed copies; onDestroy deletes its files.
     */
    private File imageDir;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * First points at the camera target, then onActivityResult replaces it with the compressed
     * file, which is what gets uploaded.
     */
    private File imageFile;
    /**
     * Hash of the compressed file, set in onActivityResult and sent by confirmOpen; null until a
     * photo comes back.
     */
    private String fileMd5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_aptitude_upload_idcard_image, null);

        setContentView(rootView);
        setTitleText(getString(R.string.title_activity_aptitude_upload));

        // Photos go to a shared folder on external storage, not to app-private storage.
        imageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/moneybox/img/");
        // The camera's target outlives a process that dies while the camera is open.
        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        }

        // Created up front so that the camera and compressImage can write into it.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        idCardImageView = (ImageView) findViewById(R.id.idCardImage);
        addImageView = (ImageView) findViewById(R.id.addImage);
        nextButton = (Button) findViewById(R.id.next);

        findViewById(R.id.sample).setOnClickListener(this);
        idCardImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        progressDialog = new LoadingDialog(this);

        imageLoader = ImageLoader.getInstance();
        // No placeholder images and no memory cache, so each preview is decoded from its file.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(false).build();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the camera target after the activity is recreated.
        outState.putSerializable("imageFile", imageFile);
    }

    /**
     * Each call makes a new millisecond-timestamped .png path and stores it in imageFile as a side
     * effect, which drops the reference to any earlier compressed photo.
     */
    private Uri createImageUri() {
        imageFile = new File(imageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png");
        return Uri.fromFile(imageFile);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.idCardImage:
            case R.id.addImage:
                // The dialog is built once on first click and reused afterwards.
                if (pickerDialog == null) {
                    pickerDialog = new ListDialog<>(this, new ListDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelect(KeyValueBean keyValue) {

                            // Key 1 is the camera entry; any other key, here the -1 cancel entry,
                            // only dismisses the dialog.
                            switch (keyValue.getKey_int()) {
                                case 1:
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
                                    // onActivityResult does not check request code 0; it only
                                    // checks the result code.
                                    startActivityForResult(intent, 0);
                                    break;
                                default:
                                    pickerDialog.dismiss();
                                    break;
                            }

                        }
                    });

                    pickerDialog.setShowTitle(false);

                    List<KeyValueBean> list = new ArrayList<>();
                    list.add(new KeyValueBean(1, "拍照"));
                    list.add(new KeyValueBean(-1, "取消"));

                    pickerDialog.setItems(list);
                }

                pickerDialog.show(rootView);
                break;
            case R.id.next:
                // imageFile is set when the camera is launched, so a cancelled camera leaves no
                // file there.
                if (null == imageFile || !imageFile.exists()) {
                    ToastUtil.show(this, "请先选择照片");
                    return;
                }

                // The name is the merchant id plus "_1.png", so an id of 123 gives "123_1.png",
                // used both as the file_name field and as the multipart file name.
                String fileName = AppConfig.currentAccount.getMch_id() + "_1.png";

                ApiRequest.upload(this)
                        .url(AppConfig.uploadFilesUrl).param("file_name", fileName).file("upload_file", fileName, imageFile).showLoading(true).build()
                        .execute(new UploadCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Only the string "0" counts as success; any other value, or a
                                // missing err_code, ends in the failure toast.
                                if ("0".equals(JsonUtil.toMap(result).get("err_code"))) {
                                    confirmOpen();
                                } else {
                                    ToastUtil.show(UploadIdCardImageActivity.this, "文件上传失败");
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                                // The maximum is set once, from the first progress callback, and
                                // sizes are divided by 1024, so a 150000-byte upload gives a
                                // maximum of 146.
                                if (progressDialog.getMax() == 0) {
                                    progressDialog.setMax(totalSize / 1024);
                                }

                                progressDialog.setProgress(currentSize / 1024);
                            }

                            @Override
                            public void onStart(Request request) {
                                super.onStart(request);
                                // The dialog is shown in onStart and closed in onFinish, so it is
                                // dismissed whether the upload succeeds or not.
                                progressDialog.show();
                            }
                        });
                break;
            case R.id.sample:
                Intent intent = new Intent(this, PhotoSampleActivity.class);
                // Passes type 1 to the sample screen.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes each entry in imageDir, including photos from earlier visits; listFiles returns
        // null when the directory is missing or can't be read.
        File[] files = imageDir.listFiles();

        //清空目录
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the previous preview and file unchanged.
        if (resultCode == RESULT_OK) {
            Uri resultUri;
            // 拍照
            if (null == data || null == data.getData()) {
                // When the result carries no Uri, the camera target saved in imageFile is used
                // instead.
                resultUri = Uri.fromFile(imageFile);
            } else {
                // 相册
                resultUri = data.getData();
            }

            addImageView.setVisibility(View.GONE);
            idCardImageView.setVisibility(View.VISIBLE);

            // AccountManager.getRealPath turns the Uri into the file path that compressImage
            // reads.
            String imagePath = AccountManager.getRealPath(this, resultUri);

            // The photo is compressed before hashing, so fileMd5 matches the bytes that the next
            // button uploads.
            imageFile = compressImage(imagePath);
            fileMd5 = CryptoUtil.md5File(imageFile);

            imageLoader.displayImage(Uri.fromFile(imageFile).toString(), idCardImageView, imageOptions);

        }
    }


    /**
     * 压缩图片，防止OOM
     */
    private File compressImage(String imagePath) {
        // Decodes the photo sampled toward 600x600 and rotates it by the angle that
        // BitmapUtil.readPictureDegree reports. It then writes JPEG bytes at quality 50 into a new
        // timestamped file that has a .png name.
        File file = null;

        try {
            file = new File(imageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png");

            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(imagePath, 600, 600);
            int angle = BitmapUtil.readPictureDegree(imagePath);

            bitmap = BitmapUtil.rotateBitmap(bitmap, angle);

            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            }

            // Frees the pixel memory once the bytes are on disk.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the original, uncompressed photo is returned, so the caller always
            // gets a File.
            file = new File(imagePath);
        }

        return file;
    }

    /**
     * 确认开通D0结算
     */
    private void confirmOpen() {
        // On success it sets MerchantApi.needRefresh and opens the completion screen. It passes on
        // the opt extra this activity was started with (-1 if there is none), then finishes so
        // Back skips this screen.
        ApiRequest.with(this)
                .service("tfb_user").method("D0_open_confirm").param("mchid", AppConfig.currentAccount.getMch_id()).param("file_md5", fileMd5).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String result, JSONObject data) {
                MerchantApi.needRefresh = true;
                Intent intent = new Intent(UploadIdCardImageActivity.this, ChangeSettlementTypeCompleteActivity.class);
                intent.putExtra("opt", getIntent().getIntExtra("opt", -1));
                startActivity(intent);
                finish();
            }
        });
    }

}
