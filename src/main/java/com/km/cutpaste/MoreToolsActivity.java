package com.km.cutpaste;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.postcards.PostcardListingActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.util.R;

/**
 * More tools of the home screen: smart blend of a saved cut into a photo, a text effect or a
 * postcard around a saved cut. Each tool first picks its inputs on the photo picker
 * (CompositeGalleryScreen; for a cut its recent strip lists the saved cuts and the pick comes
 * straight back), then opens the tool with the extras it reads. Built in code.
 */
public class MoreToolsActivity extends AppCompatActivity {

    private static final int REQUEST_SMART_BLEND = 201;
    private static final int REQUEST_TEXT_EFFECT = 202;
    private static final int REQUEST_POSTCARD = 203;
    private static final int REQUEST_SMART_BLEND_CUT = 204;

    /** Background picked for smart blend, while its cut is being picked. */
    private String blendBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            blendBackground = savedInstanceState.getString("blendBackground");
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addTool(root, getString(R.string.smart_blend), REQUEST_SMART_BLEND);
        addTool(root, getString(R.string.title_text_effects), REQUEST_TEXT_EFFECT);
        addTool(root, getString(R.string.lbl_postcards), REQUEST_POSTCARD);
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("blendBackground", blendBackground);
    }

    private void addTool(LinearLayout root, String label, final int requestCode) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> pick(requestCode));
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void pick(int requestCode) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        if (requestCode != REQUEST_SMART_BLEND) {
            intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.MANUAL_CUT.toString());
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.RETURN_ONLY.toString());
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("path") == null) {
            return;
        }
        String path = data.getStringExtra("path");
        Intent intent;
        if (requestCode == REQUEST_SMART_BLEND) {
            blendBackground = path;
            pick(REQUEST_SMART_BLEND_CUT);
            return;
        } else if (requestCode == REQUEST_SMART_BLEND_CUT) {
            intent = new Intent(this, SmartBlendScreen.class);
            intent.putExtra("url", blendBackground);
            intent.putExtra("cutPath", path);
        } else if (requestCode == REQUEST_TEXT_EFFECT) {
            intent = new Intent(this, TextEffectActivity.class);
            intent.putExtra("editimagepath", path);
        } else if (requestCode == REQUEST_POSTCARD) {
            intent = new Intent(this, PostcardListingActivity.class);
            intent.putExtra("imgPath", path);
        } else {
            return;
        }
        startActivity(intent);
    }
}
