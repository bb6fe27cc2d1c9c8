/*
 * Shows the merchant's settlement card and settlement mode, and sends taps to the card,
 * mode-change and rate-description screens. onCreate only binds views and builds the logo image
 * options. onResume loads card info through CardInfoHelper and the merchant through MerchantApi
 * each time the screen comes back to the front, so changes made on the child screens show up here.
 * The d0Flag field carries the loaded mode code to the mode-change screen.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.DrawCard;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MerchantSettlementActivity extends BaseActivity {
	private RelativeLayout bankCardLayout;
	private RelativeLayout rateExplainLayout;
	
	private ImageView bankLogo;
	private TextView bankNameView;
    private TextView bankCardNumView;
    private TextView nameView;
    private TextView settlementTypeView;
    private TextView changeSettlementButton;
    private TextView rightArrows;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Empty until the merchant loads. The change button that forwards it stays invisible until a
     * known code arrives, so the empty value is not sent.
     */
    private String d0Flag = "";// 商户结算类型
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			// The card row gets this activity as its click listener only after card info has
			// arrived, so this case cannot fire before then.
			case R.id.bankCardInfo:
				startActivity(new Intent(this, SettlementCardActivity.class));
				break;
			case R.id.changeSettlementType://修改结算方式
				Intent intent = new Intent(this, ChangeSettlementTypeActivity.class);
				intent.putExtra("d0_flag",d0Flag);
				startActivity(intent);
				break;
			case R.id.rateExplain_layout:
				startActivity(new Intent(this, SettlementDescriptionActivity.class));
				break;
            default:
                break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.merchant_settlement_layout);
		setTitleText("结算信息");
		
		bankCardLayout = (RelativeLayout) findViewById(R.id.bankCardInfo);
		rateExplainLayout = (RelativeLayout) findViewById(R.id.rateExplain_layout);
		rateExplainLayout.setOnClickListener(this);
		
		bankLogo = (ImageView) findViewById(R.id.bankLogo);
		bankNameView = (TextView) findViewById(R.id.bankName);
        bankCardNumView = (TextView) findViewById(R.id.bankCardNum);
        nameView = (TextView) findViewById(R.id.name);
        settlementTypeView = (TextView) findViewById(R.id.settlementType);
        changeSettlementButton = (TextView) findViewById(R.id.changeSettlementType);
        rightArrows = (TextView) findViewById(R.id.rightArrows);
        // INVISIBLE rather than GONE keeps the button's space in the layout while the settlement
        // mode is still unknown.
        changeSettlementButton.setVisibility(View.INVISIBLE);
        changeSettlementButton.setOnClickListener(this);
		
		imageLoader = ImageLoader.getInstance();
		// No placeholder drawables for loading, empty or failed images, and decoded logos are
		// cached in memory.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.build();
	}
	
	/**
	 * Runs on every return to this screen, so both requests repeat and overwrite the views with
	 * fresh values.
	 */
	@Override
	protected void onResume() {
        super.onResume();
        // 结算卡信息
		CardInfoHelper.loadCardInfo(this, new CardInfoHelper.CardInfoListener() {
                @Override
                public void onCardInfo(DrawCard card) {
                	// 卡信息 - 卡号
                	String value = card.getCardid();
                	if (StringUtils.isNotEmpty(value)) {
                		try {
							// Keeps the first and last four digits, so 6222021234567890 becomes
							// 6222****7890. A number under four characters makes substring throw,
							// and the catch then shows it unmasked.
							value = value.substring(0, 4) + "****" + value.substring(value.length() - 4);
							bankCardNumView.setText(value);
						} catch (Exception e) {
							bankCardNumView.setText(card.getCardid());
						}
					}
					// 卡信息 - 姓名
					value = card.getTruename();
					if (StringUtils.isNotEmpty(value)) {
						try {
							// Only the last character of the name remains, so a three-character
							// name shows as an asterisk plus its final character.
							value = "*" + value.substring(value.length() - 1);
							nameView.setText(value);
						} catch (Exception e) {
							nameView.setText(card.getTruename());
						}
					}
					// 卡信息 - 银行名称
					bankNameView.setText(card.getBank_name());
                    // The arrow and the card-row tap are enabled only now that there is a card to
                    // open. The logo URL is bankImageUrl + "b" + segment + ".png", so segment 12
                    // gives ...b12.png.
                    rightArrows.setVisibility(View.VISIBLE);
                    bankCardLayout.setOnClickListener(MerchantSettlementActivity.this);
					// 卡信息 - 银行LOGO
					imageLoader.displayImage(AppConfig.bankImageUrl + "b" + card.getBank_segment() + ".png", bankLogo, displayOptions);
				}
			});
        // 商户结算类型
        MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
        	@Override
        	public void onMerchant(Merchant merchant) {
        	    // Stored before the switch so that a later tap on the change button forwards the
        	    // current code.
        	    d0Flag = merchant.getD0_flag();
				// Codes 0 and 2 both show the T1 label, while 1 and 3 show the two D0 labels. Any
				// other code hides the change button with GONE, removing its space.
				switch (d0Flag) {
                    case "0":
                        settlementTypeView.setText("T1结算");
                        changeSettlementButton.setVisibility(View.VISIBLE);
                        break;
					case "1":
						settlementTypeView.setText("D0秒到");
                        changeSettlementButton.setVisibility(View.VISIBLE);
                        break;
					case "2":
						settlementTypeView.setText("T1结算");
                        changeSettlementButton.setVisibility(View.VISIBLE);
                        break;
					case "3":
						settlementTypeView.setText("D0结算");
                        changeSettlementButton.setVisibility(View.VISIBLE);
                        break;
					default:
                        changeSettlementButton.setVisibility(View.GONE);
						break;
				}
        	}
        });
	}
}
