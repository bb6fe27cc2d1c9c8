/*
 * Feeds a grid with HomeItem tiles and pads the count up to a full last row, so the grid always
 * draws a complete block of cells. Positions past the end of the list are filler cells. For those,
 * getItem returns null, isEnabled rejects them and getView hides the recycled cell's icon and
 * label.
 */
package com.syralor.moneybox.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.data.HomeItem;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter{

    private Context context;
    /**
     * Must be positive, because getCount takes the item count modulo this value.
     */
    private int columns =1;
    private List <HomeItem> items;

    public HomeGridAdapter(Context context, int columns, List<HomeItem> items) {
        this.context = context;
        this.columns = columns;
        this.items = items;
    }

    @Override
    public boolean isEnabled(int position) {
        // Filler cells are not clickable; real cells keep the base adapter's answer.
        return position >= items.size() ? false : super.isEnabled(position);
    }

    @Override
    public int getCount() {
        // Example: 7 items in 3 columns leave 7 % 3 = 1, so 3 - 1 = 2 filler cells are added for a
        // count of 9. With 6 items the count stays 6.
        if (items.size() % columns == 0) {
            return items.size();
        }else{
            // 补齐最后一行的空位
            return items.size() + (columns - items.size() % columns);
        }
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled through the tag, so a view last used for a filler cell may come back
        // for a real item.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_grid ,null);
            holder.icon = view.findViewById(R.id.icon);
            holder.label = view.findViewById(R.id.text);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        if (position < items.size()) {
            HomeItem item = items.get(position);
            holder.icon.setImageResource(item.getIconRes());
            holder.label.setText(item.getTitle());
            // Restores the visibility that an earlier filler use of this recycled view may have
            // turned off.
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the empty cell's size, so the last row lines up
            // with the others.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.label.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private class ViewHolder{
        ImageView icon;
        TextView label;
    }
}
