/*
 * Walks through three levels in a single ListView. onCreate loads the province array, and each tap
 * in onItemClick fixes the next level and refills the list. A tap at the district level returns
 * all three names as the result. The province and city fields hold the state; the level shown
 * depends on which of them is still null. The data is expected to be provinces with "name" and
 * "city", cities with "name" and "area", and "area" as a list of plain strings.
 */
package com.syralor.moneybox.activity.account.aptitude;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks province, city and district from cities.json (the downloaded copy in the files dir, else
 * the asset) and returns them as extras "province", "city" and "district".
 */
public class ChoiceAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private JSONArray provinces;
    /**
     * The list shows provinces while province is null, then its cities, then city's districts.
     */
    private JSONObject province, city;

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, the first tap sets province and lists its cities, and the second sets city
        // and lists its districts. The third tap returns the result.
        if (province == null) {
            province = provinces.optJSONObject(position);
            showNames(province.optJSONArray("city"), "name");
        } else if (city == null) {
            city = province.optJSONArray("city").optJSONObject(position);
            showNames(city.optJSONArray("area"), null);
        } else {
            Intent data = new Intent();
            data.putExtra("province", province.optString("name"));
            data.putExtra("city", city.optString("name"));
            // The position indexes the same "area" array that showNames listed, so the tapped row
            // and the returned name match.
            data.putExtra("district", city.optJSONArray("area").optString(position));
            // If the screen is left before a district is picked, the caller gets the default
            // cancelled result with no extras.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Lists the given key of each object, or each string itself when key is null.
     */
    private void showNames(JSONArray array, String key) {
        List<String> names = new ArrayList<>();
        // A null array, such as a missing "city" or "area" key, gives an empty list instead of an
        // exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(key == null ? array.optString(i) : array.optJSONObject(i).optString(key));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_area);
        setTitleText("选择地区");
        listView = (ListView) findViewById(R.id.list_area);
        listView.setOnItemClickListener(this);
        try {
            // When the downloaded copy exists it wins over the bundled asset.
            File cityFile = new File(getFilesDir().getPath() + "/cities.json");
            InputStream in = cityFile.exists() ? new FileInputStream(cityFile) : getAssets().open("cities.json");
            provinces = new JSONArray(StringUtils.readStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            // If reading or parsing fails, the array is left empty, so the screen shows an empty
            // list instead of closing.
            provinces = new JSONArray();
        }
        showNames(provinces, "name");
    }
}
