/*
 * Collects filters for a reward detail query and opens the result list. onCreate sets a seven-day
 * default range and fills the status, level and sub-merchant option lists, each headed by an "all"
 * entry. It also builds one ListDialog and one DatePickerDialog that all the fields share. The
 * shared field pickerTarget records which field opened a dialog, so the dialog callbacks know
 * which selection to update. On next, the date order is checked and a page-1 parameter map is
 * built and sent; on success the map, total and first records go to RebateDetailActivity.
 */
package com.syralor.moneybox.activity.rebate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.model.ParamMap;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.KeyValueBean;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.util.ToastUtil;
import com.syralor.moneybox.view.DatePickerDialog;
import com.syralor.moneybox.view.ListDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 奖励明细查询
 */

public class RebateQueryActivity extends BaseActivity {

    private ListDialog optionPicker;
    private DatePickerDialog datePicker;
    private View contentView;

    private LinearLayout merchantLevelLayout;
    private LinearLayout merchantNameLayout;
    private LinearLayout statusLayout;
    private TextView merchantLevelText;
    private TextView merchantNameText;
    private TextView statusText;

    private TextView beginDateText;
    private TextView endDateText;

    private Button nextButton;

    /**
     * Used both to write the default dates and to parse both date fields back for the order check,
     * so picked date strings must follow this pattern to be compared.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Which field opened the shared dialog: 1 level, 2 merchant, 3 begin date, 4 end date, 5
     * status. It is set before each show and read in the selection callbacks.
     */
    private int pickerTarget;
    private Date minDate;
    private Date maxDate;

    private List<KeyValueBean> statusOptions = new ArrayList<>();
    private List<KeyValueBean> levelOptions = new ArrayList<>();
    /**
     * Each merchant list starts with an "all" placeholder whose id is empty. Parsed merchants are
     * added to allMerchants and, when level_n is 1 or 2, to the matching level list.
     */
    private List<RebateMerchant> allMerchants = new ArrayList<>();
    private List<RebateMerchant> level1Merchants = new ArrayList<>();
    private List<RebateMerchant> level2Merchants = new ArrayList<>();
    /**
     * Not null after onCreate. When no merchant is picked, the placeholder's empty id is what is
     * sent as mchid_n.
     */
    private RebateMerchant selectedMerchant;
    /**
     * Key -1 means all levels and is sent as a null level_n.
     */
    private KeyValueBean selectedLevel;

    @Override
    protected void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.status:

                pickerTarget = 5;
                optionPicker.setItems(statusOptions);
                optionPicker.show(contentView);
                break;
            case R.id.merchantName:
                pickerTarget = 2;

                //按所选级别显示对应的下属商户，未选级别时显示全部下属商户
                if (1 == selectedLevel.getKey_int()) {
                    optionPicker.setItems(level1Merchants);
                } else if (2 == selectedLevel.getKey_int()) {
                    optionPicker.setItems(level2Merchants);
                } else {
                    optionPicker.setItems(allMerchants);
                }
                optionPicker.show(contentView);
                break;
            case R.id.merchantLevel:
                pickerTarget = 1;
                optionPicker.setItems(levelOptions);
                optionPicker.show(contentView);
                break;
            case R.id.beginDate:
                pickerTarget = 3;
                datePicker.show(contentView);
                break;
            case R.id.endDate:
                pickerTarget = 4;
                datePicker.show(contentView);
                break;
            case R.id.next:

                try {
                    // Compares the parsed times in milliseconds, so equal begin and end dates
                    // pass. If either text fails to parse, the exception is printed and the query
                    // goes ahead without the check.
                    if (dateFormat.parse(beginDateText.getText().toString()).getTime() > dateFormat.parse(endDateText.getText().toString()).getTime()) {
                        ToastUtil.show(RebateQueryActivity.this, "日期选择错误");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Declared final so the success callback can put this same map into the bundle.
                // ParamMap travels as a Serializable extra, which RebateDetailActivity reads back
                // as dataMap and reuses for later pages.
                final ParamMap params = new ParamMap();
                params.getParams().put("mchid", AppConfig.currentAccount.getMch_id());
                params.getParams().put("level_n", selectedLevel.getKey_int() == -1 ? null : selectedLevel.getKey_int());
                params.getParams().put("mchid_n", selectedMerchant.getMchid_n());
                // The status field's tag holds the chosen KeyValueBean, set to the "all" entry in
                // onCreate. Key -1 becomes null, while 0 and 1 are passed as they are.
                params.getParams().put("account_flag",((KeyValueBean)statusText.getTag()).getKey_int() != -1?((KeyValueBean)statusText.getTag()).getKey_int():null);
                params.getParams().put("start_date",beginDateText.getText().toString());
                params.getParams().put("end_date",endDateText.getText().toString());
                // Page 1 of 20 rows. The detail screen keeps this map and only overwrites page
                // when it fetches more.
                params.getParams().put("page",1);
                params.getParams().put("limit",20);

                ApiRequest.with(this)
                        .service("tfb_user")
                        .method("shareprofit_list_qry2")
                        .cache(true)
                        .params(params.getParams())
                        .build()
                        .execute(new ApiCallback(){
                    @Override
                    public void onSuccess(String message, JSONObject data) {
                        Intent intent=new Intent(RebateQueryActivity.this,RebateDetailActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("dataMap",params);
                        // total and the first page's records let the detail screen show rows
                        // without another request and know when to stop paging.
                        bundle.putInt("total",data.optInt("total"));
                        bundle.putString("records",data.optString("records"));
                        intent.putExtras(bundle);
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
        // Inflated by hand so the same root view can be passed to both dialogs' show calls.
        contentView = View.inflate(this, R.layout.rebate_query_layout, null);
        setContentView(contentView);
        setTitleText("奖励明细查询");

        merchantLevelLayout = (LinearLayout) findViewById(R.id.merchantLevel);
        merchantNameLayout = (LinearLayout) findViewById(R.id.merchantName);
        statusLayout = (LinearLayout) findViewById(R.id.status);
        merchantLevelText = (TextView) findViewById(R.id.merchantLevel_tv);
        merchantNameText = (TextView) findViewById(R.id.merchantName_tv);
        statusText = (TextView) findViewById(R.id.status_tv);
        beginDateText = (TextView) findViewById(R.id.beginDate);
        endDateText = (TextView) findViewById(R.id.endDate);

        //默认查询最近7天，日期范围为向前100年至向后100年
        Date now = new Date();
        // Each offset starts from a fresh Calendar set to now, so the offsets do not add up. Begin
        // is seven days before today, which makes an eight-day inclusive range.
        endDateText.setText(dateFormat.format(now));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, -7);
        beginDateText.setText(dateFormat.format(calendar.getTime()));
        calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.YEAR, -100);
        minDate = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.YEAR, 100);
        maxDate = calendar.getTime();

        nextButton = (Button) findViewById(R.id.next);

        //添加监听器
        merchantLevelLayout.setOnClickListener(this);
        // All five clickable views use this activity as their listener, and their ids are the
        // cases handled in onViewClick.
        merchantNameLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        beginDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        //初始化入账状态
        statusOptions.add(new KeyValueBean(-1, getString(R.string.all)));
        statusOptions.add(new KeyValueBean(0, "未入账"));
        statusOptions.add(new KeyValueBean(1, "已入账"));
        // The submit step reads the tag, not the text, so the tag must always hold a KeyValueBean.
        statusText.setTag(statusOptions.get(0));

        //初始化下属商户级别选择
        levelOptions.add(new KeyValueBean(-1, getString(R.string.all)));
        levelOptions.add(new KeyValueBean(1, "一级"));
        levelOptions.add(new KeyValueBean(2, "二级"));
        selectedLevel = levelOptions.get(0);

        //初始化选择窗口
        optionPicker = new ListDialog<Object>(this, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(Object item) {

                //商户级别选择器
                if (pickerTarget == 1) {
                    selectedLevel = (KeyValueBean) item;
                    merchantLevelText.setText(selectedLevel.getValue());

                    //重置下属商户信息
                    selectedMerchant = new RebateMerchant("", getString(R.string.all));
                    merchantNameText.setText(getString(R.string.all));
                } else if (pickerTarget == 2) {
                    //商户选择器
                    selectedMerchant = (RebateMerchant) item;
                    merchantNameText.setText(selectedMerchant.getMchname_n());
                }else if(pickerTarget==5){
                    //入账类型选择器
                    statusText.setText(((KeyValueBean)item).getValue());
                    statusText.setTag(item);
                }
            }
        });

        //时间选择
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                // Codes 3 and 4 pick the target text view. The date string is shown as given and
                // is only parsed at submit.
                if (pickerTarget == 3) {
                    //开始日期选择
                    beginDateText.setText(date);
                } else if (pickerTarget == 4) {
                    //结束日期选择
                    endDateText.setText(date);
                }
            }
        });

        //初始化下属商户选择项
        selectedMerchant = new RebateMerchant("", getString(R.string.all));
        allMerchants.add(new RebateMerchant("", getString(R.string.all)));
        level1Merchants.add(new RebateMerchant("", getString(R.string.all)));
        level2Merchants.add(new RebateMerchant("", getString(R.string.all)));

        //获取下属商户信息
        String records = getIntent().getStringExtra("records");
        // Skips parsing for empty text or the literal "null", in which case the lists hold only
        // their placeholders.
        if (StringUtils.isNotEmpty(records) && !"null".equalsIgnoreCase(records)) {
            try {
                RebateMerchant[] merchants = AppConfig.jsonMapper.readValue(records, RebateMerchant[].class);
                for (RebateMerchant merchant : merchants) {
                    allMerchants.add(merchant);//添加所有下属商户
                    // Merchants with any other level_n stay only in allMerchants, which is offered
                    // when no level is chosen.
                    if (1 == merchant.getLevel_n()) {
                        level1Merchants.add(merchant);//添加一级商户
                    } else if (2 == merchant.getLevel_n()) {
                        level2Merchants.add(merchant);//添加二级商户
                    }
                }
            } catch (Exception e) {
                // readValue either returns the whole array or throws before the loop runs, so on
                // bad JSON every list keeps only its placeholder.
                e.printStackTrace();
            }
        }

    }

}
