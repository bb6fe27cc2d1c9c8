/*
 * Asks the server for the VIP upgrade with the pay type the screen was started with, then turns
 * the answer's pay_url into a QR image in the view. Callers use start, which puts the type in the
 * Intent, and onCreate reads it back. onCreate fires MemberUpgradeApi.requestUpgrade at once, so
 * each onCreate sends one request. The answer arrives through ApiCallback.onSuccess, which renders
 * the code to a file and decodes that file into the ImageView.
 */
package com.syralor.moneybox.activity.twocodepay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.member.MemberUpgradeApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.QrCodeUtil;
import com.syralor.moneybox.util.ToastUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Requests the VIP upgrade and shows its pay_url as a QR code to scan and pay. Once asked,
 * AppConfig.networkBusy marks the payment as under way for the apply screen.
 */
public class PayRequestActivity extends BaseActivity {
    private ImageView qrImageView;
    private int payType;

    public static void start(Activity activity, int payType) {
        Intent starter = new Intent();
        starter.putExtra("pay_type", payType);
        starter.setClass(activity, PayRequestActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_request);
        setTitleText("扫码支付");
        qrImageView = (ImageView) findViewById(R.id.iv_pay_qr);
        // A missing pay_type extra falls back to 1, the same default TwoCodePayDialogActivity
        // uses.
        payType = getIntent().getIntExtra("pay_type", 1);

        MemberUpgradeApi.requestUpgrade(this, payType, new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                AppConfig.networkBusy = true;
                // The QR image is written to pay_qr.png in the app's files directory, so each
                // success overwrites the previous image; it is drawn at the width and height held
                // in the view's layout params.
                File qrFile = new File(getFilesDir(), "pay_qr.png");
                if (QrCodeUtil.createQrImage(json.optString("pay_url"), qrImageView.getLayoutParams().width,
                        qrImageView.getLayoutParams().height, null, qrFile)) {
                    qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFile.getAbsolutePath()));
                } else {
                    ToastUtil.show(PayRequestActivity.this, "二维码生成失败");
                }
            }
        });
    }
}
