package com.syralor.moneybox.activity.account.aptitude;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * A sample picture and its caption. Extra "type": 1 the ID card photo for D0, 2 to 6 the upload
 * slots (hand-held ID card, hand-held bank card, business licence, opening licence, shop photo).
 */
public class PhotoSampleActivity extends BaseActivity {
    private static final String[] CAPTIONS = {
            "请手持身份证正面拍照，确保人脸和证件信息清晰可见",
            "请手持身份证正面拍照，确保人脸和证件信息清晰可见",
            "请手持结算银行卡正面拍照，确保人脸和卡号清晰可见",
            "请拍摄营业执照正本，确保信息清晰完整",
            "请拍摄开户许可证，确保信息清晰完整",
            "请拍摄经营店面门头照片，确保店名清晰可见"};

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_sample);
        setTitleText("照片示例");
        int type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.tv_sample_caption)).setText(CAPTIONS[type - 1]);
    }
}
