package com.km.postertemplate;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.databinding.PreviewBinding;

/**
 * Full-screen, zoomable preview of the poster being edited. PosterEditScreen and
 * PosterEditFreeCollageScreen export the canvas to a temp file and pass its Uri as the data.
 */
public class PreviewActivity extends AppCompatActivity {
    private PreviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ivClose.setOnClickListener(v -> finish());

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        binding.loadProgress.setVisibility(View.VISIBLE);
        // The temp file keeps its name between previews, so the caches are skipped.
        Glide.with(this)
                .load(uri)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        binding.loadProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        binding.loadProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(binding.imageView);
    }
}
