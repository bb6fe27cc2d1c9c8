/*
 * Shows a single-button screen; pressing the next button opens H5Activity with a fixed page
 * address in the "page" extra, and H5Activity is left to load it.
 */
package com.syralor.moneybox.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.merchant.H5Activity;
import com.syralor.moneybox.base.BaseActivity;

public class LoanActivity extends BaseActivity {
    @Override
    protected void onViewClick(View v) {
        // onCreate registers this activity as click listener only on the next button, so that
        // button is the only view handled.
        if(v.getId() == R.id.next) {

            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("page", "http://sv.loan.example:666/iloan/down.php?i=35");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        setTitleText(getString(R.string.title_activity_loan));
        Button btn = (Button) findViewById(R.id.next);
        btn.setOnClickListener(this);
    }
}
