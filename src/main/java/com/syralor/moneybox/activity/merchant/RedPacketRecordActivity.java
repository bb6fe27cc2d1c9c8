/*
 * Lists the red-packet records passed by RedPacketActivity under the extra key RedPacketRecord,
 * marking each row as income or withdrawal. onCreate reads the list from the extras and hides the
 * empty-state text when the list has rows. It then hands the list to an anonymous BaseListAdapter,
 * whose view holder finds three text views per row and fills them in bindData.
 */
package com.syralor.moneybox.activity.merchant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.BaseListAdapter;
import com.syralor.moneybox.common.ViewHolder;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.StringUtils;

import java.util.ArrayList;

public class RedPacketRecordActivity extends BaseActivity{
    private ArrayList<RedPacketRecord> records = new ArrayList<RedPacketRecord>();
    private BaseListAdapter<RedPacketRecord> adapter;

    /**
     * Nothing on this screen registers this activity as a click listener.
     */
    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.redpacket_record_layout);
        setTitleText("红包记录");

        // The shown caller always puts a bundle under this key. The unchecked cast relies on that
        // sender storing an ArrayList of RedPacketRecord.
        records = (ArrayList)getIntent().getExtras().getSerializable("RedPacketRecord");
        // For an empty list the empty-state view stays visible.
        if (records.size()!=0){
            findViewById(R.id.tv_noData).setVisibility(View.GONE);
        }

        adapter = new BaseListAdapter<RedPacketRecord>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.redpacket_record_item;
            }
            @Override
            public ViewHolder createViewHolder() {
                return new ViewHolder<RedPacketRecord>() {
                    TextView typeText;
                    TextView dateText;
                    TextView moneyText;
                    @Override
                    public void initViews(final View itemLayout) {
                        typeText = (TextView) itemLayout.findViewById(R.id.type_tv);
                        dateText = (TextView) itemLayout.findViewById(R.id.date);
                        moneyText = (TextView) itemLayout.findViewById(R.id.money);
                    }

                    @Override
                    public void bindData(final RedPacketRecord item) {
                        // Type 1 is income, shown with a plus sign in yellow1. Any other type,
                        // including 0 from a record whose src_mch_name was never set, is a
                        // withdrawal shown with a minus sign in black1.
                        if (item.getType() ==1){
                            typeText.setText("红包收入");
                            // Amounts are fen strings shown as yuan, e.g. "1999" shows "+19.99". A
                            // non-numeric amount throws while binding.
                            moneyText.setText("+"+StringUtils.formatAmount(Long.parseLong(item.getAmount())));
                            moneyText.setTextColor(RedPacketRecordActivity.this.getResources().getColor(R.color.yellow1));
                        }else{
                            typeText.setText("红包提取");
                            moneyText.setText("-"+StringUtils.formatAmount(Long.parseLong(item.getAmount())));
                            moneyText.setTextColor(RedPacketRecordActivity.this.getResources().getColor(R.color.black1));
                        }
                        // create_time is shown exactly as it was sent.
                        dateText.setText(""+item.getCreate_time());
                    }
                };
            }
        };
        adapter.setData(records);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

    }
}
