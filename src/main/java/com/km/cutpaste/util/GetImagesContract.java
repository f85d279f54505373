package com.km.cutpaste.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several images through the system chooser. The input is either a MIME type ("image/*")
 * or, as the avatar screen passes, the chooser's title; the images asked for are image/* then.
 * The result is the picked uris (empty when cancelled).
 */
public class GetImagesContract extends ActivityResultContract<String, List<Uri>> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String input) {
        boolean isMime = input != null && input.matches("[a-z]+/[a-z0-9.+*-]+");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(isMime ? input : "image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return Intent.createChooser(intent, isMime ? null : input);
    }

    @NonNull
    @Override
    public List<Uri> parseResult(int resultCode, @Nullable Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent == null || resultCode != android.app.Activity.RESULT_OK) {
            return uris;
        }
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        Uri single = intent.getData();
        if (single != null && !uris.contains(single)) {
            uris.add(single);
        }
        return uris;
    }
}
