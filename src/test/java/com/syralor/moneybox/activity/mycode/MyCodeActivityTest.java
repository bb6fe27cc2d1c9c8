/*
 * Checks the merchant receive-code screen against the signed-in test server. The QR image the
 * screen writes to its files directory is decoded with ZXing, and the text must be a pay link for
 * the signed-in merchant. Saving then needs storage permission: a denial is told by toast. Once
 * granted, the picture goes under the public Pictures directory and the media scanner is notified.
 */
package com.syralor.moneybox.activity.mycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The receive code drawn from generate_recvcode, and the screen saved as a picture. */
@RunWith(RobolectricTestRunner.class)
public class MyCodeActivityTest extends ServerTest.SignedIn {
    @Test
    public void drawsTheReceiveCodeAndSavesIt() throws Exception {
        MyCodeActivity activity = TestSupport.launch(MyCodeActivity.class);
        ImageView code = activity.findViewById(R.id.twoDimenCode);
        File qrFile = new File(activity.getFilesDir(), "twoDimenCode.png");
        // The code is drawn asynchronously. Once the ImageView has a drawable, the PNG file in the
        // files directory can be read.
        TestSupport.waitFor(() -> code.getDrawable() != null);

        BufferedImage image = ImageIO.read(qrFile);
        // ZXing's RGBLuminanceSource takes packed ARGB ints, which getRGB returns row by row with
        // the image width as scan size.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The link is the server URL, then pay/, then the merchant id, then a code query
        // parameter.
        assertTrue(text, text.startsWith(AppConfig.serverUrl + "pay/" + AppConfig.currentAccount.getMch_id() + "?code="));

        // Without storage permission it asks; a refusal is told.
        TestSupport.click(activity, R.id.next);
        // Without storage permission, saving requests it with request code 200, the code the
        // result below must carry.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission result is delivered by hand, with both permissions denied.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，无法保存图片", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(activity, R.id.next);
        // Once permissions are granted, the same click saves straight away with no request.
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The file is named after the merchant id inside the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConfig.currentAccount.getMch_id() + ".png");
        assertTrue(saved.length() > 0);
        // The first broadcast sent by the app is expected to be the media scanner request for the
        // new picture.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }
}
