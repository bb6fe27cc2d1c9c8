/*
 * Shows the settlement card read-only with a masked number and name, plus a modify link added to
 * the title bar. The card loads in onResume, so returning here after SettlementCardChangeActivity
 * reloads it; that screen sets CardInfoHelper.refreshRequired before coming back. Tapping modify
 * first checks whether the account has a payment password. Without one it starts password setup,
 * and with one it opens withdraw-password validation.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.activity.account.password.PwdSetActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.DrawCard;
import com.syralor.moneybox.util.DensityUtil;
import com.syralor.moneybox.util.StringUtils;

public class SettlementCardActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private EditText nameEdit;
    private EditText cardNumEdit;
    private EditText bankNameEdit;
    private TextView modifyView;

    @Override
    protected void onViewClick(View v) {
        // Only the modify link is registered. It is matched by reference because it is created in
        // code without an id.
        if(v.equals(modifyView)){
            // Any value other than 1 counts as having no payment password. Setup is started with
            // the arguments 2 and 3 and this class, passed to PwdSetActivity as given.
            if(1 != AppConfig.currentAccount.getHasPayPass()){
                PwdSetActivity.startPwdSet(SettlementCardActivity.this, 2,3,SettlementCardActivity.class);
            }else{
                Intent intent = new Intent(this, ValidateWithdrawPwdActivity.class);
                // Type 1 is passed to the validation screen as given.
                intent.putExtra("type",1);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settlement_card_layout);
        setTitleText("结算卡信息");
        
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        nameEdit = (EditText) findViewById(R.id.name);
        cardNumEdit = (EditText) findViewById(R.id.cardNum);
        bankNameEdit = (EditText) findViewById(R.id.bankName);

        // 添加修改按钮
        modifyView = new TextView(SettlementCardActivity.this);
        // The link is built in code and pinned to the right of the title bar at full height, with
        // 15dp horizontal padding.
        modifyView.setText(R.string.modify);
        modifyView.setTextColor(getResources().getColorStateList(R.color.textview_status));
        modifyView.setPadding(DensityUtil.dp2px(SettlementCardActivity.this, 15), 0, DensityUtil.dp2px(SettlementCardActivity.this, 15), 0);
        modifyView.setGravity(Gravity.CENTER);
        modifyView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayout.addView(modifyView, layoutParams);
    }
    
    @Override
    protected void onResume() {
        // Reloaded on every resume, so a changed card shows after returning here.
        super.onResume();
        // 加载卡信息
        CardInfoHelper.loadCardInfo(this, new CardInfoHelper.CardInfoListener() {
                @Override
                public void onCardInfo(DrawCard card) {
                    // 卡信息 - 卡号
                    String value = card.getCardid();
                    if (StringUtils.isNotEmpty(value)) {
                        try {
                            // Same masking as the settlement screen: the first and last four
                            // digits are kept. Under four characters, substring throws and the
                            // catch shows the raw number.
                            value = value.substring(0, 4) + "****" + value.substring(value.length() - 4);
                            cardNumEdit.setText(value);
                        } catch (Exception e) {
                            cardNumEdit.setText(card.getCardid());
                        }
                    }
                    // 卡信息 - 姓名
                    value = card.getTruename();
                    if (StringUtils.isNotEmpty(value)) {
                        try {
                            // The name is reduced to an asterisk plus its last character.
                            value = "*" + value.substring(value.length() - 1);
                            nameEdit.setText(value);
                        } catch (Exception e) {
                            nameEdit.setText(card.getTruename());
                        }
                    }
                    // 卡信息 - 银行名称
                    bankNameEdit.setText(card.getBank_name());
                }
            }
        );
    }
}
