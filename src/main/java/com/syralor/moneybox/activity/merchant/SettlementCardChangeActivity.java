/*
 * Form for replacing the settlement card: it shows the current card masked, takes a new number and
 * a mobile number, and submits a signed settle_modify request. The serialno and verifytoken come
 * from the starting intent and are forwarded unchanged. Card info is loaded once in onCreate, and
 * the full number is kept in cardId so that an unedited masked field can still be submitted. On
 * success the card cache is flagged for refresh and the card screen is brought back with
 * CLEAR_TOP.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.common.CardNumWatcher;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.DrawCard;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.FormHelper;
import com.syralor.moneybox.util.KeyboardUtils;
import com.syralor.moneybox.util.StringUtils;

import org.json.JSONObject;

public class SettlementCardChangeActivity extends BaseActivity {
	private EditText nameEdit;
	private EditText cardNumEdit;
	private EditText mobileEdit;
	private Button nextButton;
	
	/**
	 * Full card number from the load. The edit field only holds its masked form.
	 */
	private String cardId;
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.next:
				// If the field still contains an asterisk, the masked prefill was not replaced, so
				// the stored full cardId is sent instead. Otherwise the typed text is sent as is.
				final String cardNumStr = cardNumEdit.getText().toString();
				ApiRequest.with(this)
						.service("tfb_user")
						.method("settle_modify")
						.signed(true)
						.param("mchid", AppConfig.currentAccount.getMch_id())
						.param("serialno", getIntent().getStringExtra("serialno"))
						.param("verifytoken", getIntent().getStringExtra("verifytoken"))
						.param("cardid", cardNumStr.contains("*") ? cardId : cardNumStr)
						.param("mobile", mobileEdit.getText().toString())
						.build()
						.execute(new ApiCallback() {
							@Override
							public void onSuccess(String body, JSONObject result) {
								// Set before leaving, so that the card screen's next load sees it.
								CardInfoHelper.refreshRequired = true;
								Intent intent = new Intent(SettlementCardChangeActivity.this, SettlementCardActivity.class);
								// CLEAR_TOP removes this form and the screens between it and an
								// existing SettlementCardActivity from the task, instead of
								// stacking a new copy on top.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
				break;
            default:
                break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settlement_card_change_layout);
		setTitleText("结算卡修改");
		
		nameEdit = (EditText) findViewById(R.id.name);
		cardNumEdit = (EditText) findViewById(R.id.cardNum);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		// 加载卡信息
		CardInfoHelper.loadCardInfo(this, new CardInfoHelper.CardInfoListener() {
			@Override
			public void onCardInfo(DrawCard card) {
				// 卡信息 - 卡号
				cardId = card.getCardid();
				if (StringUtils.isNotEmpty(cardId)) {
					try {
						String value = cardId.substring(0, 4) + "****" + cardId.substring(cardId.length() - 4);
						cardNumEdit.setText(value);
					} catch (Exception e) {
						cardNumEdit.setText(card.getCardid());
					}
				}
				// 卡信息 - 姓名
				String value = card.getTruename();
				if (StringUtils.isNotEmpty(value)) {
					try {
						value = "*" + value.substring(value.length() - 1);
						nameEdit.setText(value);
					} catch (Exception e) {
						nameEdit.setText(card.getTruename());
					}
				}
				// The watcher is attached after the masked text is set, so it reacts only to the
				// user's edits, not to the prefill.
				cardNumEdit.addTextChangedListener(new CardNumWatcher(cardNumEdit));
				cardNumEdit.requestFocus();
				// Puts the cursor at the end of the prefilled text, so typing continues from
				// there.
				cardNumEdit.setSelection(cardNumEdit.getText().toString().length());
				// 弹出输入法
				KeyboardUtils.showKeyboard(SettlementCardChangeActivity.this, cardNumEdit);
			}
		});
		
		// 下一步按钮
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		new FormHelper().bind(nextButton, nameEdit, cardNumEdit, mobileEdit);
	}
}
