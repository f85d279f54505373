/*
 * Shows three gender choices and forwards the chosen one, as a one-letter "gender" extra, to the
 * avatar pack purchase screen; the toolbar's navigation icon acts as back.
 */
package com.km.cutpaste.aiavatars;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.util.binding.SelectGenderBinding;

public class SelectGenderActivity extends AppCompatActivity {

    SelectGenderBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectGenderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        binding.maleButton.setOnClickListener(v -> {
            openPurchaseScreen("M");
        });

        binding.femaleButton.setOnClickListener(v -> {
            openPurchaseScreen("F");
        });

        binding.nonBinaryButton.setOnClickListener(v -> {
            openPurchaseScreen("N");
        });
    }

    /**
     * Called by all three buttons, each with its own code ("M", "F" or "N"), so the purchase
     * screen reads the choice from the "gender" extra.
     */
    public void openPurchaseScreen(String gender){
        Intent intent = new Intent(this,PurchaseAvatarPackActivity.class);
        intent.putExtra("gender",gender);
        startActivity(intent);
    }

}
