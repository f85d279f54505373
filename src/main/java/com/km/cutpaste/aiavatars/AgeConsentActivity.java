/*
 * Shows an age-consent screen whose continue button follows the consent checkbox; continuing
 * records the consent through CreditHelper and then opens MyAvatarActivity.
 */
package com.km.cutpaste.aiavatars;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.util.databinding.ActivityAgeConsentBinding;
import com.km.cutpaste.utility.CreditHelper;

public class AgeConsentActivity extends AppCompatActivity {
    ActivityAgeConsentBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAgeConsentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The button's enabled state mirrors the checkbox on every change, so unchecking disables
        // continue again.
        binding.checkboxConsent.setOnCheckedChangeListener((buttonView, isChecked) -> binding.btnContinue.setEnabled(isChecked));
        binding.btnBack.setOnClickListener((v) -> onBackPressed());
        binding.btnContinue.setOnClickListener(v -> {
            CreditHelper.setAgeConsentGiven(this, true);
            startActivity(new Intent(this, MyAvatarActivity.class));
        });
    }
}
