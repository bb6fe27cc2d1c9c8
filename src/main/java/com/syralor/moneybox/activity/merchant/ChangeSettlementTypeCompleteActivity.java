/*
 * Shows the outcome of a settlement change, choosing the title and texts from the opt extra: 1 for
 * T1, 2 for D0 to balance and 3 for D0 to bank card. Any other value, including the -1 used when
 * the extra is missing, leaves the layout's default texts.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

public class ChangeSettlementTypeCompleteActivity extends BaseActivity {

    private int opt = -1;
    private TextView description;
    private TextView description2;
    private Button nextButton;

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // This screen does not call finish. CLEAR_TOP removes it only when a
                // MerchantSettlementActivity is already below it in the task.
                Intent nextIntent = new Intent(this, MerchantSettlementActivity.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//使其上的Activity出栈
                startActivity(nextIntent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_settlement_type_complete_layout);

        description = findViewById(R.id.description);
        description2 = findViewById(R.id.description2);
        nextButton = findViewById(R.id.next);

        nextButton.setOnClickListener(this);

        opt = getIntent().getIntExtra("opt", -1);

        if(opt == 1){//申请T1
            setTitleText("T+1结算申请");
            description.setText("您的T+1结算申请已提交，实时生效！");
            description2.setVisibility(View.GONE);
        }else if(opt == 2){//申请D0结算到余额
            setTitleText("D0结算申请");
            description.setText("您的D0结算申请已提交！");
            // Only the D0 to balance case keeps the second line visible, because that request
            // still waits for review.
            description2.setText("审核完成后，结算周期会更改，请关注！");
        }else if(opt == 3){//申请D0秒到银行卡
            setTitleText("D0秒到申请");
            description.setText("您的D0秒到申请已提交，实时生效！");
            description2.setVisibility(View.GONE);
        }

    }
}
