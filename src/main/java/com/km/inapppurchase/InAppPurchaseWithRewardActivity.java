/*
 * Offers a rewarded video in place of a purchase: closing returns RESULT_CANCELED, and once the ad
 * reports a reward a toast is shown and RESULT_OK is returned, with no extras in either case.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.km.cutpaste.util.R;

import helpers.Action;
import mb.RewardedAdManager;

public class InAppPurchaseWithRewardActivity extends Activity {
    private Button rewardVideoButton;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void onClickInAppClose(View v) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_in_app_purchasesrewardvideo);
        rewardVideoButton = (Button) findViewById(R.id.buttonrewardvideo);
        createTextView = (TextView) findViewById(R.id.txtViewCreate);
        // LinkMovementMethod makes links in this text tappable.
        createTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Finishing is left to the onRewarded callback, so the screen stays open if no reward is
     * reported.
     */
    public void onRewardAd(View view) {
        RewardedAdManager.getInstance(InAppPurchaseWithRewardActivity.this).showRewardedAd(new Action() {
            @Override
            public void onRewarded() {
                Toast.makeText(InAppPurchaseWithRewardActivity.this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    TextView createTextView;
}
