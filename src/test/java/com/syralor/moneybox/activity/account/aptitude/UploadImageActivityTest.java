/*
 * Exercises UploadImageActivity's picture slots for the signed-in demo merchant. It covers viewing
 * rejected pictures with their reason, sample and full-size image; retaking them with the camera;
 * picking from the gallery behind the storage-read permission; uploading; and keeping a camera
 * photo across process death. Camera and gallery replies go through Robolectric's result delivery,
 * using JPEGs this class writes, and the Media provider answers the app's media-store calls.
 * Options are chosen by text in the latest list dialog. captureAcrossProcessDeath and capture are
 * public static so other tests can drive other screens' pickers the same way.
 */
package com.syralor.moneybox.activity.account.aptitude;

import static com.syralor.moneybox.TestSupport.assertStarted;
import static com.syralor.moneybox.TestSupport.click;
import static com.syralor.moneybox.TestSupport.launch;
import static com.syralor.moneybox.TestSupport.nextStarted;
import static com.syralor.moneybox.TestSupport.settle;
import static com.syralor.moneybox.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.activity.account.password.SetSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest extends ServerTest.SignedIn {
    /**
     * Compared with the permission the activity requests before it opens the gallery.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    @Before
    public void setUp() {
        // Runs after SignedIn's sign-in, because JUnit runs superclass @Before methods first. It
        // registers Media under MediaStore.AUTHORITY so that media queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Rejected pictures, their reason, sample and big image; retaken, compressed, uploaded; audit again. */
    @Test
    public void rejectedPicturesRetakenAndUploaded() throws Exception {
        // With type "1" the screen loads the merchant's stored pictures and audit result, so the
        // rejection tips show at once.
        UploadImageActivity upload = launch(UploadImageActivity.class, new Intent().putExtra("type", "1"));
        assertEquals("*您上传的手持身份证、手持银行卡照片未通过审核，请重新上传", text(upload, R.id.tips));
        // Launching the started intent proves the reason screen gets what it needs from its extras
        // and the server.
        click(upload, R.id.btn_check);
        assertEquals("手持身份证照片模糊，请重新拍摄上传",
                text(launch(CheckFailReasonActivity.class, nextStarted(upload)), R.id.tv_reason));
        View idCard = upload.findViewById(R.id.idCard);
        idCard.findViewById(R.id.sample).performClick();
        assertEquals("请手持身份证正面拍照，确保人脸和证件信息清晰可见",
                text(launch(PhotoSampleActivity.class, nextStarted(upload)), R.id.tv_sample_caption));
        idCard.findViewById(R.id.image).performClick();
        Intent big = nextStarted(upload);
        // The stored picture is served from the server's files, so the big-image intent must carry
        // that URL.
        assertTrue(big.getStringExtra("img_uri").endsWith("/files/pic_3.png"));
        ShowBigImageActivity viewer = launch(ShowBigImageActivity.class, big);
        ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());

        // For each rejected slot, delete empties it and hides delete, a camera capture refills it
        // and shows delete again, and upload leaves result_tv INVISIBLE rather than GONE.
        for (int slot : new int[] {R.id.idCard, R.id.bankCard}) {
            View item = upload.findViewById(slot);
            item.findViewById(R.id.delete).performClick();
            assertEquals(View.GONE, item.findViewById(R.id.delete).getVisibility());
            item.findViewById(R.id.image).performClick();
            capture(upload);
            assertEquals(View.VISIBLE, item.findViewById(R.id.delete).getVisibility());
            item.findViewById(R.id.upload_btn).performClick();
            settle();
            assertEquals(View.INVISIBLE, item.findViewById(R.id.result_tv).getVisibility());
        }
        // Next must go to the success screen once both required slots are uploaded.
        click(upload, R.id.next);
        assertStarted(upload, SetSuccessActivity.class);

        // A reopened screen must now show the under-review tips.
        UploadImageActivity again = launch(UploadImageActivity.class, new Intent().putExtra("type", "1"));
        assertEquals("审核中", text(again, R.id.tips));
        again.findViewById(R.id.idCard).findViewById(R.id.image).performClick();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads the uploaded picture back from the server URL. Only its bounds are decoded, to get
        // the width without loading the pixels.
        try (InputStream in = new URL(nextStarted(again).getStringExtra("img_uri")).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // writeJpeg made 2400 × 1800, so a stored width of 1200 shows the app halved the picture
        // before uploading.
        assertEquals(1200, bounds.outWidth);
    }

    /** Nothing picked: upload and next refused; the gallery waits for its permission, then a pick uploads. */
    @Test
    public void uploadRefusedUntilPicked() throws Exception {
        // Without the type extra the screen opens with no stored pictures, so every slot starts
        // empty.
        UploadImageActivity upload = launch(UploadImageActivity.class);
        View licence = upload.findViewById(R.id.businessLicense);
        // Upload on an empty slot and next with nothing uploaded must both be refused with toasts.
        // Next names the ID-card picture, the first required slot.
        licence.findViewById(R.id.upload_btn).performClick();
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.next);
        assertEquals("请上传手持身份证照片", ShadowToast.getTextOfLatestToast());

        licence.findViewById(R.id.image).performClick();
        choose("从相册选取");
        // Choosing the gallery without the permission must request it and start nothing yet.
        assertEquals(READ, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        // The result callback is invoked by hand with request code 0 and a denial, and the
        // activity must answer with the denial toast.
        upload.onRequestPermissionsResult(0, new String[] {READ}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，无法读取相册", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the same choice goes straight to an ACTION_GET_CONTENT
        // intent.
        shadowOf(upload.getApplication()).grantPermissions(READ);
        licence.findViewById(R.id.image).performClick();
        choose("从相册选取");
        Intent gallery = nextStarted(upload);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(upload.getCacheDir(), "licence.jpg");
        writeJpeg(photo);
        // Set before the result arrives, so that Media.query returns this file's path for the
        // picked content Uri.
        Media.path = photo.getPath();
        // The content Uri is resolved through Media to the JPEG just written, which then fills the
        // licence slot.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        licence.findViewById(R.id.upload_btn).performClick();
        settle();
        assertEquals(View.INVISIBLE, licence.findViewById(R.id.result_tv).getVisibility());

        // After the upload, a reopened screen with type "1" must show the licence slot filled,
        // with delete visible.
        UploadImageActivity again = launch(UploadImageActivity.class, new Intent().putExtra("type", "1"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.businessLicense).findViewById(R.id.delete).getVisibility());
    }

    /** The process dies while the camera is open: the screen made again puts the photo in its slot. */
    @Test
    public void photoKeptWhenTheProcessDiesDuringCapture() throws Exception {
        // The tap opens the business licence slot's picker before the process dies.
        UploadImageActivity upload = captureAcrossProcessDeath(UploadImageActivity.class,
                a -> a.findViewById(R.id.businessLicense).findViewById(R.id.image).performClick());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.businessLicense).findViewById(R.id.delete).getVisibility());
    }

    /**
     * Opens the camera on a new screen of this type (the tap given), lets the process die with the
     * screen's state saved, then answers the camera on the screen made again from that state.
     */
    public static <T extends Activity> T captureAcrossProcessDeath(Class<T> type, Consumer<T> openPicker) throws IOException {
        // setup() creates, starts and resumes the activity; settle() lets its loading calls answer
        // before the tap.
        ActivityController<T> before = Robolectric.buildActivity(type).setup();
        settle();
        openPicker.accept(before.get());
        // The camera intent is taken from the first instance, because the output Uri it names is
        // where the photo must land.
        choose("拍照");
        Intent camera = nextStarted(before.get());
        Bundle state = new Bundle();
        // pause, saveInstanceState, stop follows the lifecycle order. The bundle is all that
        // reaches the new instance, so the pending output path and slot must be in it.
        before.pause().saveInstanceState(state).stop();
        // setup(state) hands the saved bundle to the new instance's creation, as a restart after
        // process death would.
        T after = Robolectric.buildActivity(type).setup(state).get();
        settle();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written at the path chosen by the dead instance, so the new one can find it
        // only through its restored state.
        writeJpeg(new File(output.getPath()));
        // The result carries no data Intent, as with a camera given EXTRA_OUTPUT; the photo is
        // found only at that path.
        shadowOf(after).receiveResult(camera, Activity.RESULT_OK, null);
        return after;
    }

    /** Taps the option with this text in the open picker. */
    private static void choose(String option) {
        // Every item whose toString equals the option is clicked. When none matches, nothing
        // happens and no error is raised.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Picks "拍照" in the open picker and answers the camera with a real JPEG written where the app asked. */
    public static void capture(Activity activity) throws IOException {
        choose("拍照");
        Intent camera = nextStarted(activity);
        // Fails early if the picker started anything other than the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void writeJpeg(File file) throws IOException {
        // 2400 × 1800 makes the app's downscaling measurable: the upload test expects half the
        // width. The solid colour gives a valid JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media store as far as the app needs it: a scanned file keeps its file Uri; an image gives its path. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can set it and the provider instance Robolectric builds can read it;
         * the value must be set before the gallery result is delivered.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name gets the same answer; arg must be a file path, which comes back as
            // a file Uri.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the Uri or selection, the answer is one row whose single value is path. The
            // projection must have exactly one column, or MatrixCursor.addRow rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
