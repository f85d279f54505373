/*
 * Shows a plan-choice screen and reports the user's pick to the calling activity as a
 * "purcaseType" string extra with RESULT_OK, then finishes. Closing, back and the two plan buttons
 * all end the screen.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.km.cutpaste.util.R;

public class IAPAlternateScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int newLayout=R.layout.activity_iapalternate_screen_new;
        setContentView(newLayout);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFreeTrialResult();
            }
        });
    }

    /**
     * Closing the screen still returns RESULT_OK, but with the "freetrail.show.dialog" value
     * rather than a product id.
     */
    private void returnFreeTrialResult() {
        Intent data=new Intent();
        data.putExtra("purcaseType","freetrail.show.dialog");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Back is routed to the same result as the close image.
     */
    @Override
    public void onBackPressed() {
        returnFreeTrialResult();
    }

    /**
     * Returns the yearly product id, not a trial value.
     */
    public void onFreeTrialClick(View view) {
        Intent data=new Intent();
        data.putExtra("purcaseType","cutpaste.subscription.yearly03");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void onClickSubscribeMonthly(View view) {
        Intent data=new Intent();
        data.putExtra("purcaseType","cutpaste.subscription.monthly03");
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
