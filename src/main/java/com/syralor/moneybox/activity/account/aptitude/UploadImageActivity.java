/*
 * Lets a merchant attach, preview and upload five certificate photos, held in slots 1 to 5 that
 * the server knows as pic_type 3 to 7. A tap on an empty slot opens the option dialog and stores
 * the slot in pendingPicType. The gallery or camera result then reaches onActivityResult, which
 * compresses the photo into the app's files directory, names it by its MD5 and shows a preview.
 * The slot's upload button sends that file, and only slots 1 and 2 must succeed before the next
 * button moves on. With intent type "1", the audit status is fetched first and the existing
 * pictures are loaded.
 */
package com.syralor.moneybox.activity.account.aptitude;

import okhttp3.Request;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.password.SetSuccessActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.KeyValueBean;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.callback.UploadCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.BitmapUtil;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.util.ToastUtil;
import com.syralor.moneybox.view.ListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every switch in this class uses the same slot order as the field groups: id card, bank card,
 * business license, opening license, shop photo. The picUrls keys, the upload pic_type and the
 * sample screen type are all computed from the slot number, so keep that order when adding or
 * moving a slot.
 */
public class UploadImageActivity extends BaseActivity {
    /**
     * Inflated layout root, also used as the anchor when optionDialog is shown.
     */
    private View rootView;
    private ImageView idCardImage;
    private ImageView bankCardImage;
    private ImageView businessLicenseImage;
    private ImageView openingLicenseImage;
    private ImageView shopPhotoImage;
    private ImageView idCardDeleteButton;
    private ImageView bankCardDeleteButton;
    private ImageView businessLicenseDeleteButton;
    private ImageView openingLicenseDeleteButton;
    private ImageView shopPhotoDeleteButton;
    private ImageView idCardResultImage;
    private ImageView bankCardResultImage;
    private ImageView businessLicenseResultImage;
    private ImageView openingLicenseResultImage;
    private ImageView shopPhotoResultImage;
    private TextView idCardResultText;
    private TextView bankCardResultText;
    private TextView businessLicenseResultText;
    private TextView openingLicenseResultText;
    private TextView shopPhotoResultText;
    private TextView idCardSampleButton;
    private TextView bankCardSampleButton;
    private TextView businessLicenseSampleButton;
    private TextView openingLicenseSampleButton;
    private TextView shopPhotoSampleButton;
    private Button idCardUploadButton;
    private Button bankCardUploadButton;
    private Button businessLicenseUploadButton;
    private Button openingLicenseUploadButton;
    private Button shopPhotoUploadButton;
    private Button nextButton;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Set true either by a server record of pic_type "3" or by a successful upload of slot 1, and
     * read only by the next button; nothing in this class sets it back to false.
     */
    private boolean idCardUploaded;
    /**
     * Same rule as idCardUploaded, for pic_type "4" and slot 2.
     */
    private boolean bankCardUploaded;
    /**
     * Directory on external storage for camera captures; onDestroy deletes every file directly
     * inside it.
     */
    private File photoDir;
    /**
     * Target of the most recent camera capture, chosen before the camera starts. onActivityResult
     * falls back to it when the result carries no URI, and it is saved in onSaveInstanceState.
     */
    private File cameraFile;
    /**
     * Created lazily by initPickerDialog and shared by all slots; only the item list passed to
     * setItems changes per slot.
     */
    private ListDialog<KeyValueBean> optionDialog;
    /**
     * Camera and cancel only, used for slots 1 and 2.
     */
    private List<KeyValueBean> cameraOptions;
    /**
     * Gallery, camera and cancel, used for slots 3 to 5.
     */
    private List<KeyValueBean> pickerOptions;
    private View businessLicenseContainer;
    private View openingLicenseContainer;
    private View shopPhotoContainer;
    private TextView tipsView;
    private TextView checkView;
    private Map<String, String> picUrls = new HashMap<>();
    /**
     * Merchant cert_audit value. It is -1 until getMerchant answers, and it stays -1 when the
     * screen is not started with type "1"; the value 2 makes every slot view-only.
     */
    private int certAuditStatus = -1;
    /**
     * Slot 1 to 5 whose dialog was opened last, read by onActivityResult to decide which slot to
     * fill; -1 means none, and then a result fills nothing.
     */
    private int pendingPicType = -1;
    /**
     * Compressed copies in the app's files directory waiting for upload. Each is null until picked
     * and again after the slot's delete button, which makes uploadPhoto show a toast instead of
     * sending.
     */
    private File idCardFile;
    private File bankCardFile;
    private File businessLicenseFile;
    private File openingLicenseFile;
    private File shopPhotoFile;
    /**
     * MD5 of the matching compressed file. With a .png suffix added, it serves as both the
     * file_name parameter and the multipart file name.
     */
    private String idCardFileName;
    private String bankCardFileName;
    private String businessLicenseFileName;
    private String openingLicenseFileName;
    private String shopPhotoFileName;
    /**
     * pic_rejuect text from the last profile_pic_query response, passed to
     * CheckFailReasonActivity; null before that response arrives.
     */
    private String rejectReason;

    private void onPhotoClick(int type) {
        // the server's pic_type is the slot number plus 2
        String photoUrl = picUrls.get("" + (type + 2));
        // Editing is allowed only while the slot is empty and the audit status is not 2.
        if (StringUtils.isEmpty(photoUrl) && certAuditStatus != 2) {
            // Slots 1 and 2 get cameraOptions, so those photos can only be taken with the camera;
            // slots 3 to 5 also offer the gallery. initPickerDialog must run before setItems
            // because it builds both lists as well as the dialog.
            switch (type) {
                case 1:
                    initPickerDialog();
                    optionDialog.setItems(cameraOptions);
                    // Recorded before the dialog opens so the later activity result knows which
                    // slot to fill.
                    pendingPicType = 1;
                    optionDialog.show(rootView);
                    break;
                case 2:
                    initPickerDialog();
                    optionDialog.setItems(cameraOptions);
                    pendingPicType = 2;
                    optionDialog.show(rootView);
                    break;
                case 3:
                    initPickerDialog();
                    optionDialog.setItems(pickerOptions);
                    pendingPicType = 3;
                    optionDialog.show(rootView);
                    break;
                case 4:
                    initPickerDialog();
                    optionDialog.setItems(pickerOptions);
                    pendingPicType = 4;
                    optionDialog.show(rootView);
                    break;
                case 5:
                    initPickerDialog();
                    optionDialog.setItems(pickerOptions);
                    pendingPicType = 5;
                    optionDialog.show(rootView);
                    break;
            }
        } else if (StringUtils.isNotEmpty(photoUrl)) {
            Intent intent = new Intent(UploadImageActivity.this, ShowBigImageActivity.class);
            intent.putExtra("img_uri", photoUrl);
            startActivity(intent);
        }
    }

    /**
     * Fetches the merchant's stored pictures with profile_pic_query and fills the matching slots.
     * The parameter shadows the field but carries the same cert_audit value, passed in from
     * onCreate.
     */
    private void loadPictures(final int certAuditStatus) {
        ApiRequest.with(this).service("tfb_user").method("profile_pic_query")
                .param("mch_id", AppConfig.currentAccount.getMch_id())
                .build()
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String response, JSONObject responseBody) {
                        // optJSONArray returns null when the key is missing or not an array, and
                        // in that case every slot stays as it was.
                        JSONArray picRecords = responseBody.optJSONArray("pic_records");
                        // optString yields an empty string, not null, when the key is absent.
                        rejectReason = responseBody.optString("pic_rejuect");
                        if (picRecords != null) {
                            for (int i = 0; i < picRecords.length(); i++) {
                                JSONObject pic = picRecords.optJSONObject(i);
                                String picType = pic.optString("pic_type");
                                String picUrl = pic.optString("pic_url");
                                // Every record is stored, including types outside 3 to 7, and a
                                // later record with the same type overwrites an earlier one.
                                picUrls.put(picType, picUrl);
                                // Only types 3 and 4 set the uploaded flags. An account that
                                // already has both required photos on the server can therefore
                                // pass the next button without uploading again.
                                switch (picType) {
                                    case "3":
                                        imageLoader.displayImage(picUrl, idCardImage, displayOptions);
                                        idCardUploaded = true;
                                        // With status 2 no delete button is shown, which keeps the
                                        // slot view-only.
                                        if (2 != certAuditStatus) {
                                            showDeleteButtons(1);
                                        }
                                        break;
                                    case "4":
                                        imageLoader.displayImage(picUrl, bankCardImage, displayOptions);
                                        bankCardUploaded = true;
                                        if (2 != certAuditStatus) {
                                            showDeleteButtons(2);
                                        }
                                        break;
                                    case "5":
                                        imageLoader.displayImage(picUrl, businessLicenseImage, displayOptions);
                                        if (2 != certAuditStatus) {
                                            showDeleteButtons(3);
                                        }
                                        break;
                                    case "6":
                                        imageLoader.displayImage(picUrl, openingLicenseImage, displayOptions);
                                        if (2 != certAuditStatus) {
                                            showDeleteButtons(4);
                                        }
                                        break;
                                    case "7":
                                        imageLoader.displayImage(picUrl, shopPhotoImage, displayOptions);
                                        if (2 != certAuditStatus) {
                                            showDeleteButtons(5);
                                        }
                                        break;
                                }
                            }
                            // Runs after the loop so all records are known. In the locked state,
                            // optional slots with no picture are removed from the layout; slots 1
                            // and 2 are not touched here.
                            if (certAuditStatus == 2) {
                                if (StringUtils.isEmpty(picUrls.get("5"))) {
                                    businessLicenseContainer.setVisibility(View.GONE);
                                }
                                if (StringUtils.isEmpty(picUrls.get("6"))) {
                                    openingLicenseContainer.setVisibility(View.GONE);
                                }
                                if (StringUtils.isEmpty(picUrls.get("7"))) {
                                    shopPhotoContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Runtime permission is checked only above API 22 (SDK_INT greater than LOLLIPOP_MR1). On
     * older versions the permission is granted at install, so the gallery opens at once.
     */
    private void checkPermissionAndPick() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean perm = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
            if (perm) {
                openGallery();
            } else {
                Logger.log("没有相册的读权限");
                // Asks for read and write with request code 0. The answer arrives in
                // onRequestPermissionsResult, which opens the gallery if the first entry, read, is
                // granted.
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, 0);
            }
        } else {
            openGallery();
        }
    }

    /**
     * Uses request code 0, the same as the camera. onActivityResult does not look at the code; it
     * tells the two apart only by whether the result Intent carries a data URI.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the dialog and both option lists once; later calls do nothing. The item key, not its
     * label, decides the action: 0 checks permission and opens the gallery, 1 starts the camera,
     * and any other key, such as -1, dismisses the dialog.
     */
    private void initPickerDialog() {
        if (optionDialog == null) {
            optionDialog = new ListDialog<>(this, new ListDialog.OnItemSelectListener<KeyValueBean>() {
                @Override
                public void onItemSelect(KeyValueBean item) {
                    switch (item.getKey_int()) {
                        case 0:
                            checkPermissionAndPick();
                            break;
                        case 1:
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // createCameraUri also stores the target in cameraFile, because the
                            // camera writes the photo to that file instead of returning it.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
                            startActivityForResult(cameraIntent, 0);
                            break;
                        default:
                            optionDialog.dismiss();
                            break;
                    }
                }
            });
            // Not cancelable, so the user leaves the dialog through one of its items; the cancel
            // item is key -1.
            optionDialog.setCancelable(false);

            pickerOptions = new ArrayList<>();
            pickerOptions.add(new KeyValueBean(0, "从相册选取"));
            pickerOptions.add(new KeyValueBean(1, "拍照"));
            pickerOptions.add(new KeyValueBean(-1, "取消"));
            cameraOptions = new ArrayList<>();
            cameraOptions.add(new KeyValueBean(1, "拍照"));
            cameraOptions.add(new KeyValueBean(-1, "取消"));

        }

    }


    /**
     * Ignores requestCode and checks only the first result, which is READ_EXTERNAL_STORAGE as
     * requested in checkPermissionAndPick. A denied or empty result shows a toast and the pick is
     * dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            ToastUtil.show(this, "权限被拒绝，无法读取相册");
        }
    }

    /**
     * Keeps the camera target and the pending slot so that a result arriving after the activity is
     * recreated can still be matched; onCreate reads both back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
        outState.putInt("pendingPicType", pendingPicType);
    }

    private Uri createCameraUri() {
        cameraFile = new File(photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png");
        return Uri.fromFile(cameraFile);
    }

    /**
     * Handles both gallery and camera results. Only RESULT_OK is acted on, so a cancelled pick
     * leaves the slot and its file untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // A gallery pick returns a content URI in data. The camera was given EXTRA_OUTPUT, so
            // its photo is read from cameraFile.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            switch (pendingPicType) {
                case 1:
                    idCardFile = compressImage(AccountManager.getRealPath(this, uri), 1);
                    idCardFileName = CryptoUtil.md5File(idCardFile);
                    imageLoader.displayImage(Uri.fromFile(idCardFile).toString(), idCardImage, displayOptions);
                    picUrls.put("3", Uri.fromFile(idCardFile).toString());
                    break;
                case 2:
                    bankCardFile = compressImage(AccountManager.getRealPath(this, uri), 2);
                    bankCardFileName = CryptoUtil.md5File(bankCardFile);
                    imageLoader.displayImage(Uri.fromFile(bankCardFile).toString(), bankCardImage, displayOptions);
                    picUrls.put("4", Uri.fromFile(bankCardFile).toString());
                    break;
                case 3:
                    businessLicenseFile = compressImage(AccountManager.getRealPath(this, uri), 3);
                    businessLicenseFileName = CryptoUtil.md5File(businessLicenseFile);
                    imageLoader.displayImage(Uri.fromFile(businessLicenseFile).toString(), businessLicenseImage, displayOptions);
                    picUrls.put("5", Uri.fromFile(businessLicenseFile).toString());
                    break;
                case 4:
                    openingLicenseFile = compressImage(AccountManager.getRealPath(this, uri), 4);
                    openingLicenseFileName = CryptoUtil.md5File(openingLicenseFile);
                    imageLoader.displayImage(Uri.fromFile(openingLicenseFile).toString(), openingLicenseImage, displayOptions);
                    picUrls.put("6", Uri.fromFile(openingLicenseFile).toString());
                    break;
                case 5:
                    shopPhotoFile = compressImage(AccountManager.getRealPath(this, uri), 5);
                    shopPhotoFileName = CryptoUtil.md5File(shopPhotoFile);
                    imageLoader.displayImage(Uri.fromFile(shopPhotoFile).toString(), shopPhotoImage, displayOptions);
                    picUrls.put("7", Uri.fromFile(shopPhotoFile).toString());
                    break;
            }
            // Called for any pendingPicType; a value outside 1 to 5 matches no case in
            // showDeleteButtons and changes nothing.
            showDeleteButtons(pendingPicType);
        }
    }

    /**
     * Position 0 shows all five delete buttons, 1 to 5 shows one slot's button, and any other
     * value shows none.
     */
    private void showDeleteButtons(int position) {
        switch (position) {
            case 0:
                idCardDeleteButton.setVisibility(View.VISIBLE);
                bankCardDeleteButton.setVisibility(View.VISIBLE);
                businessLicenseDeleteButton.setVisibility(View.VISIBLE);
                openingLicenseDeleteButton.setVisibility(View.VISIBLE);
                shopPhotoDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                idCardDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                bankCardDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                businessLicenseDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                openingLicenseDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                shopPhotoDeleteButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors showDeleteButtons but uses GONE, so a hidden button also gives up its layout space.
     */
    private void hideDeleteButtons(int position) {
        switch (position) {
            case 0:
                idCardDeleteButton.setVisibility(View.GONE);
                bankCardDeleteButton.setVisibility(View.GONE);
                businessLicenseDeleteButton.setVisibility(View.GONE);
                openingLicenseDeleteButton.setVisibility(View.GONE);
                shopPhotoDeleteButton.setVisibility(View.GONE);
                break;
            case 1:
                idCardDeleteButton.setVisibility(View.GONE);
                break;
            case 2:
                bankCardDeleteButton.setVisibility(View.GONE);
                break;
            case 3:
                businessLicenseDeleteButton.setVisibility(View.GONE);
                break;
            case 4:
                openingLicenseDeleteButton.setVisibility(View.GONE);
                break;
            case 5:
                shopPhotoDeleteButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the slot's compressed file as a multipart upload to uploadCertUrl, with the merchant
     * id, pic_type as slot plus 2 and the MD5-based name. Example: slot 2 sends pic_type "4" and
     * file_name "<md5>.png". With no file, only a toast is shown.
     */
    private void uploadPhoto(final int type) {
        File file = null;
        String fileName = "";
        switch (type) {
            case 1:
                file = idCardFile;
                fileName = idCardFileName + ".png";
                break;
            case 2:
                file = bankCardFile;
                fileName = bankCardFileName + ".png";
                break;
            case 3:
                file = businessLicenseFile;
                fileName = businessLicenseFileName + ".png";
                break;
            case 4:
                file = openingLicenseFile;
                fileName = openingLicenseFileName + ".png";
                break;
            case 5:
                file = shopPhotoFile;
                fileName = shopPhotoFileName + ".png";
                break;
        }
        // file is null when the slot was never picked in this session or was deleted. That
        // includes a slot whose picture was only loaded from the server.
        if (file != null) {
            ApiRequest.upload(this)
                    .url(AppConfig.uploadCertUrl)
                    .param("mch_id", AppConfig.currentAccount.getMch_id())
                    .param("pic_type", "" + (type + 2))
                    .param("file_name", fileName)
                    .file("upload_file", fileName, file)
                    .build()
                    .execute(new UploadCallback() {
                        // Chosen in onStart and used by onError and onSuccess, so those callbacks
                        // rely on onStart having run first.
                        ImageView resultImage = null;
                        TextView resultText = null;

                        // Stops the spinner, shows the slot's failure text and hides the result
                        // image while keeping its space.
                        private void showFailed() {
                            resultImage.clearAnimation();
                            resultText.setVisibility(View.VISIBLE);
                            resultImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onStart(Request request) {

                            // Maps the slot to its result views, then hides any earlier failure
                            // text and shows the loading image with its animation.
                            switch (type) {
                                case 1:
                                    resultImage = idCardResultImage;
                                    resultText = idCardResultText;
                                    break;
                                case 2:
                                    resultImage = bankCardResultImage;
                                    resultText = bankCardResultText;
                                    break;
                                case 3:
                                    resultImage = businessLicenseResultImage;
                                    resultText = businessLicenseResultText;
                                    break;
                                case 4:
                                    resultImage = openingLicenseResultImage;
                                    resultText = openingLicenseResultText;
                                    break;
                                case 5:
                                    resultImage = shopPhotoResultImage;
                                    resultText = shopPhotoResultText;
                                    break;
                            }
                            resultText.setVisibility(View.INVISIBLE);
                            resultImage.setVisibility(View.VISIBLE);
                            resultImage.setImageResource(R.mipmap.loading);
                            Animation loadingAnim = AnimationUtils.loadAnimation(UploadImageActivity.this, R.anim.loading);
                            resultImage.startAnimation(loadingAnim);
                            resultImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            showFailed();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Success is decided by a text search for an err_code of 0 in the
                            // response body. Any other body, including one with a different
                            // err_code, counts as a failure.
                            if (response.contains("<err_code>0</err_code>")) {
                                resultImage.clearAnimation();
                                resultImage.setImageResource(R.mipmap.ok);
                                MerchantApi.needRefresh = true;
                                // Only slots 1 and 2 set the flags that the next button checks.
                                // Slots 3 to 5 are optional and show the tick without changing either
                                // flag.
                                if (1 == type) {
                                    idCardUploaded = true;
                                } else if (2 == type) {
                                    bankCardUploaded = true;
                                }
                            } else {
                                showFailed();
                            }
                        }
                    });
        } else {
            ToastUtil.show(UploadImageActivity.this, "请先选择照片");
        }
    }

    /**
     * Builds the screen and restores any camera state. Only when the intent extra type is "1" does
     * it ask MerchantApi for the merchant and configure the screen from its cert_audit value.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.upload_image_layout, null);
        setContentView(rootView);
        setTitleText("证件上传");

        // Camera captures go to a moneybox/img folder on external storage, apart from the app's
        // files directory that holds the compressed copies.
        photoDir = new File(Environment.getExternalStorageDirectory().getPath() + "/moneybox/img/");
        // The camera's target and slot outlive a process that dies while the camera is open.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            pendingPicType = savedInstanceState.getInt("pendingPicType", -1);
        }
        // Created up front because createCameraUri builds paths inside it without checking that it
        // exists.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        initViews();
        // No image is set for the loading, empty-URI or failure states, and decoded images are
        // cached in memory.
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
                .cacheInMemory(true).build();
        // Without this extra the status stays -1, nothing is loaded, and every slot starts empty
        // and editable.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
                @Override
                public void onMerchant(Merchant merchant) {
                    certAuditStatus = merchant.getCert_audit();
                    // Each known status sets the tips line and then loads the pictures. Any status
                    // other than 1, 2 or 3 leaves the tips hidden and loads nothing.
                    switch (certAuditStatus) {
                        case 1:
                            Drawable reviewIcon = getResources().getDrawable(R.mipmap.under_review);
                            // setCompoundDrawables draws nothing without explicit bounds, so they
                            // are taken here from the drawable's own minimum size.
                            reviewIcon.setBounds(0, 0, reviewIcon.getMinimumWidth(), reviewIcon.getMinimumHeight());
                            tipsView.setCompoundDrawables(reviewIcon, null, null, null);
                            tipsView.setText("审核中");
                            tipsView.setTextColor(getResources().getColor(R.color.blue3));
                            tipsView.setVisibility(View.VISIBLE);
                            loadPictures(merchant.getCert_audit());
                            break;
                        case 2:
                            Drawable passIcon = getResources().getDrawable(R.mipmap.pass);
                            passIcon.setBounds(0, 0, passIcon.getMinimumWidth(), passIcon.getMinimumHeight());
                            tipsView.setCompoundDrawables(passIcon, null, null, null);
                            tipsView.setText("审核通过");
                            tipsView.setTextColor(getResources().getColor(R.color.green));
                            tipsView.setVisibility(View.VISIBLE);
                            // Status 2 removes every way of changing the photos. The upload
                            // buttons keep their space but are invisible, the next button is gone,
                            // and loadPictures skips the delete buttons.
                            idCardUploadButton.setVisibility(View.INVISIBLE);
                            bankCardUploadButton.setVisibility(View.INVISIBLE);
                            businessLicenseUploadButton.setVisibility(View.INVISIBLE);
                            openingLicenseUploadButton.setVisibility(View.INVISIBLE);
                            shopPhotoUploadButton.setVisibility(View.INVISIBLE);
                            nextButton.setVisibility(View.GONE);
                            loadPictures(merchant.getCert_audit());
                            break;
                        case 3:
                            Drawable failIcon = getResources().getDrawable(R.mipmap.fail);
                            failIcon.setBounds(0, 0, failIcon.getMinimumWidth(), failIcon.getMinimumHeight());
                            tipsView.setCompoundDrawables(failIcon, null, null, null);
                            tipsView.setText("*您上传的手持身份证、手持银行卡照片未通过审核，请重新上传");
                            tipsView.setTextColor(getResources().getColor(R.color.red1));
                            tipsView.setVisibility(View.VISIBLE);
                            // Only status 3 shows the check button, which opens
                            // CheckFailReasonActivity with rejectReason.
                            checkView.setVisibility(View.VISIBLE);
                            loadPictures(merchant.getCert_audit());
                            break;
                    }
                }
            });
        }

    }


    /**
     * Deletes every file directly in photoDir, which covers camera captures from any session, then
     * the current compressed copies. deleteFile resolves a bare name in the app's files directory,
     * which is where compressImage writes them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listFiles returns null when the directory does not exist or cannot be read, hence the
        // check.
        File[] files = photoDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        if (idCardFile != null) {
            deleteFile(idCardFile.getName());
        }
        if (bankCardFile != null) {
            deleteFile(bankCardFile.getName());
        }
        if (businessLicenseFile != null) {
            deleteFile(businessLicenseFile.getName());
        }
        if (openingLicenseFile != null) {
            deleteFile(openingLicenseFile.getName());
        }
        if (shopPhotoFile != null) {
            deleteFile(shopPhotoFile.getName());
        }
    }

    /**
     * Routes every click registered in initViews by comparing the view with each field in turn;
     * only the first match acts.
     */
    @Override
    protected void onViewClick(View v) {
        if (v.equals(idCardImage)) {
            onPhotoClick(1);
        } else if (v.equals(bankCardImage)) {
            onPhotoClick(2);
        } else if (v.equals(businessLicenseImage)) {
            onPhotoClick(3);
        } else if (v.equals(openingLicenseImage)) {
            onPhotoClick(4);
        } else if (v.equals(shopPhotoImage)) {
            onPhotoClick(5);
        } else if (v.equals(idCardDeleteButton)) {
            picUrls.put("3", "");
            hideDeleteButtons(1);
            idCardFile = null;
            idCardImage.setImageResource(R.mipmap.img_bg_1);
        } else if (v.equals(bankCardDeleteButton)) {
            picUrls.put("4", "");
            hideDeleteButtons(2);
            bankCardFile = null;
            bankCardImage.setImageResource(R.mipmap.img_bg_2);
        } else if (v.equals(businessLicenseDeleteButton)) {
            picUrls.put("5", "");
            hideDeleteButtons(3);
            businessLicenseFile = null;
            businessLicenseImage.setImageResource(R.mipmap.img_bg_3);
        } else if (v.equals(openingLicenseDeleteButton)) {
            picUrls.put("6", "");
            hideDeleteButtons(4);
            openingLicenseFile = null;
            openingLicenseImage.setImageResource(R.mipmap.img_bg_4);
        } else if (v.equals(shopPhotoDeleteButton)) {
            picUrls.put("7", "");
            hideDeleteButtons(5);
            shopPhotoFile = null;
            shopPhotoImage.setImageResource(R.mipmap.img_bg_5);
        } else if (v.equals(idCardUploadButton)) {
            uploadPhoto(1);
        } else if (v.equals(bankCardUploadButton)) {
            uploadPhoto(2);
        } else if (v.equals(businessLicenseUploadButton)) {
            uploadPhoto(3);
        } else if (v.equals(openingLicenseUploadButton)) {
            uploadPhoto(4);
        } else if (v.equals(shopPhotoUploadButton)) {
            uploadPhoto(5);
        } else if (v.equals(idCardSampleButton)) {
            Intent intent = new Intent(this, PhotoSampleActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (v.equals(bankCardSampleButton)) {
            Intent intent = new Intent(this, PhotoSampleActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (v.equals(businessLicenseSampleButton)) {
            Intent intent = new Intent(this, PhotoSampleActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        } else if (v.equals(openingLicenseSampleButton)) {
            Intent intent = new Intent(this, PhotoSampleActivity.class);
            intent.putExtra("type", 5);
            startActivity(intent);
        } else if (v.equals(shopPhotoSampleButton)) {
            Intent intent = new Intent(this, PhotoSampleActivity.class);
            intent.putExtra("type", 6);
            startActivity(intent);
        } else if (v.equals(nextButton)) {
            // Checks the required slots in order, so with both missing only the id card message
            // appears.
            if (!idCardUploaded) {
                ToastUtil.show(this, "请上传手持身份证照片");
            } else if (!bankCardUploaded) {
                ToastUtil.show(this, "请上传手持银行卡照片");
            } else {
                // Opens the success screen with result type "2" and MainTabActivity as its target,
                // then closes this screen.
                SetSuccessActivity.startWithResultType(this, "2", MainTabActivity.class);
                finish();
            }
        } else if (v.equals(checkView)) {
            // rejectReason is still null if the pictures query has not answered yet.
            Intent intent = new Intent(this, CheckFailReasonActivity.class);
            intent.putExtra("reason", rejectReason);
            startActivity(intent);
        }
    }

    /**
     * Each slot is an included layout whose children share the same ids, so every child is found
     * through its container. The container lookup is repeated for each child.
     */
    private void initViews() {
        tipsView = (TextView) findViewById(R.id.tips);
        tipsView.setVisibility(View.INVISIBLE);
        checkView = (TextView) findViewById(R.id.btn_check);
        checkView.setOnClickListener(this);
        businessLicenseContainer = findViewById(R.id.businessLicense);
        openingLicenseContainer = findViewById(R.id.openingLicense);
        shopPhotoContainer = findViewById(R.id.shopPhoto);
        idCardImage = (ImageView) findViewById(R.id.idCard).findViewById(R.id.image);
        bankCardImage = (ImageView) findViewById(R.id.bankCard).findViewById(R.id.image);
        businessLicenseImage = (ImageView) findViewById(R.id.businessLicense).findViewById(R.id.image);
        openingLicenseImage = (ImageView) findViewById(R.id.openingLicense).findViewById(R.id.image);
        shopPhotoImage = (ImageView) findViewById(R.id.shopPhoto).findViewById(R.id.image);
        idCardDeleteButton = (ImageView) findViewById(R.id.idCard).findViewById(R.id.delete);
        bankCardDeleteButton = (ImageView) findViewById(R.id.bankCard).findViewById(R.id.delete);
        businessLicenseDeleteButton = (ImageView) findViewById(R.id.businessLicense).findViewById(R.id.delete);
        openingLicenseDeleteButton = (ImageView) findViewById(R.id.openingLicense).findViewById(R.id.delete);
        shopPhotoDeleteButton = (ImageView) findViewById(R.id.shopPhoto).findViewById(R.id.delete);
        idCardResultImage = (ImageView) findViewById(R.id.idCard).findViewById(R.id.result_iv);
        bankCardResultImage = (ImageView) findViewById(R.id.bankCard).findViewById(R.id.result_iv);
        businessLicenseResultImage = (ImageView) findViewById(R.id.businessLicense).findViewById(R.id.result_iv);
        openingLicenseResultImage = (ImageView) findViewById(R.id.openingLicense).findViewById(R.id.result_iv);
        shopPhotoResultImage = (ImageView) findViewById(R.id.shopPhoto).findViewById(R.id.result_iv);
        idCardResultText = (TextView) findViewById(R.id.idCard).findViewById(R.id.result_tv);
        bankCardResultText = (TextView) findViewById(R.id.bankCard).findViewById(R.id.result_tv);
        businessLicenseResultText = (TextView) findViewById(R.id.businessLicense).findViewById(R.id.result_tv);
        openingLicenseResultText = (TextView) findViewById(R.id.openingLicense).findViewById(R.id.result_tv);
        shopPhotoResultText = (TextView) findViewById(R.id.shopPhoto).findViewById(R.id.result_tv);
        idCardUploadButton = (Button) findViewById(R.id.idCard).findViewById(R.id.upload_btn);
        bankCardUploadButton = (Button) findViewById(R.id.bankCard).findViewById(R.id.upload_btn);
        businessLicenseUploadButton = (Button) findViewById(R.id.businessLicense).findViewById(R.id.upload_btn);
        openingLicenseUploadButton = (Button) findViewById(R.id.openingLicense).findViewById(R.id.upload_btn);
        shopPhotoUploadButton = (Button) findViewById(R.id.shopPhoto).findViewById(R.id.upload_btn);
        idCardSampleButton = (TextView) findViewById(R.id.idCard).findViewById(R.id.sample);
        bankCardSampleButton = (TextView) findViewById(R.id.bankCard).findViewById(R.id.sample);
        businessLicenseSampleButton = (TextView) findViewById(R.id.businessLicense).findViewById(R.id.sample);
        openingLicenseSampleButton = (TextView) findViewById(R.id.openingLicense).findViewById(R.id.sample);
        shopPhotoSampleButton = (TextView) findViewById(R.id.shopPhoto).findViewById(R.id.sample);

        ((TextView) findViewById(R.id.idCard).findViewById(R.id.itemTitle)).setText("手持身份证");
        ((TextView) findViewById(R.id.bankCard).findViewById(R.id.itemTitle)).setText("手持银行卡");
        ((TextView) findViewById(R.id.businessLicense).findViewById(R.id.itemTitle)).setText("营业执照");
        ((TextView) findViewById(R.id.openingLicense).findViewById(R.id.itemTitle)).setText("开户许可证");
        ((TextView) findViewById(R.id.shopPhoto).findViewById(R.id.itemTitle)).setText("经营店面照片");

        // The requisite marker is shown on slots 1 and 2 only, the same two slots the next button
        // checks.
        findViewById(R.id.idCard).findViewById(R.id.requisite).setVisibility(View.VISIBLE);
        findViewById(R.id.bankCard).findViewById(R.id.requisite).setVisibility(View.VISIBLE);
        findViewById(R.id.businessLicense).findViewById(R.id.requisite).setVisibility(View.GONE);
        findViewById(R.id.openingLicense).findViewById(R.id.requisite).setVisibility(View.GONE);
        findViewById(R.id.shopPhoto).findViewById(R.id.requisite).setVisibility(View.GONE);

        nextButton = (Button) findViewById(R.id.next);

        nextButton.setOnClickListener(this);
        idCardImage.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        businessLicenseImage.setOnClickListener(this);
        openingLicenseImage.setOnClickListener(this);
        shopPhotoImage.setOnClickListener(this);

        idCardImage.setImageResource(R.mipmap.img_bg_1);
        bankCardImage.setImageResource(R.mipmap.img_bg_2);
        businessLicenseImage.setImageResource(R.mipmap.img_bg_3);
        openingLicenseImage.setImageResource(R.mipmap.img_bg_4);
        shopPhotoImage.setImageResource(R.mipmap.img_bg_5);

        idCardDeleteButton.setOnClickListener(this);
        bankCardDeleteButton.setOnClickListener(this);
        businessLicenseDeleteButton.setOnClickListener(this);
        openingLicenseDeleteButton.setOnClickListener(this);
        shopPhotoDeleteButton.setOnClickListener(this);

        // Delete buttons start GONE and appear once a slot has a picture. Result views start
        // INVISIBLE so their space is kept for the upload spinner.
        idCardDeleteButton.setVisibility(View.GONE);
        bankCardDeleteButton.setVisibility(View.GONE);
        businessLicenseDeleteButton.setVisibility(View.GONE);
        openingLicenseDeleteButton.setVisibility(View.GONE);
        shopPhotoDeleteButton.setVisibility(View.GONE);

        idCardResultImage.setVisibility(View.INVISIBLE);
        bankCardResultImage.setVisibility(View.INVISIBLE);
        businessLicenseResultImage.setVisibility(View.INVISIBLE);
        openingLicenseResultImage.setVisibility(View.INVISIBLE);
        shopPhotoResultImage.setVisibility(View.INVISIBLE);
        idCardResultText.setVisibility(View.INVISIBLE);
        bankCardResultText.setVisibility(View.INVISIBLE);
        businessLicenseResultText.setVisibility(View.INVISIBLE);
        openingLicenseResultText.setVisibility(View.INVISIBLE);
        shopPhotoResultText.setVisibility(View.INVISIBLE);

        idCardUploadButton.setOnClickListener(this);
        bankCardUploadButton.setOnClickListener(this);
        businessLicenseUploadButton.setOnClickListener(this);
        openingLicenseUploadButton.setOnClickListener(this);
        shopPhotoUploadButton.setOnClickListener(this);

        idCardSampleButton.setOnClickListener(this);
        bankCardSampleButton.setOnClickListener(this);
        businessLicenseSampleButton.setOnClickListener(this);
        openingLicenseSampleButton.setOnClickListener(this);
        shopPhotoSampleButton.setOnClickListener(this);
    }

    /**
     * Returns a processed copy of the photo in the app's files directory, or the original file if
     * any step throws. The bitmap is decoded through decodeSampledBitmap with 600 by 600 as its
     * target and rotated by the angle readPictureDegree reports. It is then written as JPEG at
     * quality 50, although the name ends in .png.
     */
    private File compressImage(String photoPath, int type) {
        File file;
        try {
            file = new File(this.getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".png");
            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(photoPath, 600, 600);
            int degree = BitmapUtil.readPictureDegree(photoPath);
            bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
            // try-with-resources closes the stream before the bitmap is recycled.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = new File(photoPath);
        }
        return file;
    }

}
