package com.km.cutpaste.covercreation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.postertemplate.PosterEditScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.TemplatePagerAdapter;
import app.callback.DownloadSelectionListener;
import app.databinding.AllTemplatesBinding;
import app.sticker.DownloadTask;
import app.template.AppUtils;
import app.template.CatalogPrefs;
import app.template.LayerManager;
import app.template.TemplateLoader;

/**
 * Social cover templates, one tab per platform (the templates' referrer). Each page starts with a
 * free-collage tile sized for that platform; the sizes below are the platforms' cover sizes in
 * pixels, width first. The catalogue is fetched at most once a day and read from the stored copy
 * otherwise. A template already on the device opens PosterEditScreen at once; the others go
 * through TemplateDownloaderScreen (see TemplateGridAdapter).
 */
public class CoverCreationScreen extends AppCompatActivity implements DownloadSelectionListener {
    public static final int[] FACEBOOK_COVER_SIZE = {820, 312};
    public static final int[] TWITTER_COVER_SIZE = {1500, 500};
    public static final int[] LINKEDIN_COVER_SIZE = {1584, 396};
    public static final int[] YOUTUBE_COVER_SIZE = {2560, 1440};

    /** Placeholder host of the cover template catalogue. */
    static final String CATALOGUE_URL = "https://cdn.templates.example/SocialCovers/SocialCoverTemplates.json";

    private AllTemplatesBinding binding;
    private AsyncTask<Void, Void, List<DownloadTask>> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AllTemplatesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbarAllTemplates);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        binding.toolbarAllTemplates.setNavigationOnClickListener(v -> onBackPressed());
        loadTemplates();
    }

    private void loadTemplates() {
        loadTask = new AsyncTask<Void, Void, List<DownloadTask>>() {
            @Override
            protected List<DownloadTask> doInBackground(Void... voids) {
                String cached = CatalogPrefs.getTemplateCatalogue(CoverCreationScreen.this);
                List<DownloadTask> templates = new ArrayList<>();
                if (AppUtils.isTemplateCacheExpired(CoverCreationScreen.this) || TextUtils.isEmpty(cached)) {
                    templates = TemplateLoader.fetchTemplates(CoverCreationScreen.this, CATALOGUE_URL);
                }
                // Offline or on a failed fetch the stored catalogue is used.
                if (templates.isEmpty() && !TextUtils.isEmpty(cached)) {
                    templates = TemplateLoader.parseTemplateList(CoverCreationScreen.this, cached);
                }
                return templates;
            }

            @Override
            protected void onPostExecute(List<DownloadTask> templates) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showTemplates(templates);
            }
        };
        loadTask.execute();
    }

    /** Groups the templates by platform, in the order the platforms first appear. */
    private void showTemplates(List<DownloadTask> templates) {
        List<String> titles = new ArrayList<>();
        HashMap<String, ArrayList<DownloadTask>> byTitle = new HashMap<>();
        for (DownloadTask template : templates) {
            String title = template.getReferrer();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            if (!byTitle.containsKey(title)) {
                titles.add(title);
                byTitle.put(title, new ArrayList<DownloadTask>());
            }
            byTitle.get(title).add(template);
        }
        binding.vpTemplate.setAdapter(new TemplatePagerAdapter(getSupportFragmentManager(), titles, byTitle));
        binding.tabLayoutCategory.setupWithViewPager(binding.vpTemplate);
        binding.tabLayoutCategory.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A template already unpacked on the device: open it in the editor. */
    @Override
    public void onDownloadSelected(DownloadTask item) {
        if (item == null || item.getEntries() == null || item.getEntries().isEmpty()) {
            return;
        }
        LayerManager.getInstance().reset();
        LayerManager.getInstance().setCurrentTemplate(item);
        LayerManager.getInstance().setActiveTool(item.getEntries().get(0));
        Intent intent = new Intent(this, PosterEditScreen.class);
        intent.putExtra("intent_from", 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
