/*
 * Shows the avatars of one avatar pack in a two-column grid with category headers, and saves them
 * on request. The pack arrives either as a serialized AvatarPack with a list position in the
 * intent, or as a "guid" whose details are fetched through AvatarApiClient.getPackDetails.
 * preparePack fetches the pack into its folder through AvatarFiles when that folder is missing,
 * then loadPackAvatars reads results.json from it into adapter items and updates the matching
 * stored pack entry with its status and preview images. Alongside this, checkPurchase looks for a
 * stored pack purchase with the same guid and, if it has a product id, lets BillingHelper check
 * purchases for it.
 */
package com.km.cutpaste.aiavatars;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.gson.Gson;
import com.km.cutpaste.aiavatars.adapter.AvatarPackAdapter;
import com.km.cutpaste.aiavatars.api.AvatarApiClient;
import com.km.cutpaste.aiavatars.model.AvatarItem;
import com.km.cutpaste.aiavatars.model.AvatarPack;
import com.km.cutpaste.aiavatars.model.AvatarResults;
import com.km.cutpaste.aiavatars.model.PackPurchase;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.ActivityAvatarPackViewBinding;
import com.km.cutpaste.utility.CreditHelper;
import app.image.FileStorage;
import com.km.inapppurchase.BillingHelper;
import com.km.postertemplate.download.DownloadListener;
import com.km.postertemplate.model.DownloadResult;
import app.template.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Objects;

public class AvatarPackViewActivity extends AppCompatActivity implements AvatarPackAdapter.OnAvatarClickListener {

    ActivityAvatarPackViewBinding binding;

    AvatarPackAdapter adapter;

    /**
     * A non-cancelable dialog covers the API call; only a successful call whose pack status is
     * "success", in any letter case, goes on to preparePack, and anything else shows a connection
     * error.
     */
    private void loadPackDetails(String guid) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.msg_getting_avatar_pack_details));
        dialog.setCancelable(false);
        dialog.show();
        AvatarApiClient.getInstance().getPackDetails(guid, (results, avatar) -> {
            dialog.dismiss();
            if (results && avatar.getStatus().equalsIgnoreCase("success")) {
                preparePack(avatar);
            } else {
                Toast.makeText(AvatarPackViewActivity.this, getString(R.string.error_unable_to_connect), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only when the purchase stored under KEY_PACK_PURCHASE is for this same guid and has a
     * non-blank product id. It sets the purchase source, opens a billing connection and, once
     * setup finishes, hands that product to BillingHelper.checkPurchases. Any failure reading
     * storage or starting billing is only logged.
     */
    private void checkPurchase(String guid) {
        try {
            PackPurchase avatar = (PackPurchase) FileStorage.readFromFilesDir(this, FileStorage.KEY_PACK_PURCHASE);
            if (null != avatar && Objects.equals(avatar.getGuid(), guid) && AppUtils.isNotBlank(avatar.getProductId())) {
                BillingHelper.purchaseSource = PurchaseAvatarPackActivity.class.getSimpleName();
                BillingClient.Builder builder = BillingHelper.newBillingClientBuilder(this);
                builder.setListener((billingResult, purchases) -> {

                });
                BillingClient billingClient = builder.build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        BillingHelper.checkPurchases(AvatarPackViewActivity.this, billingClient, avatar.getProductId());
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preparePack(AvatarPack avatar) {
        // The folder is keyed by guid, and its existence is taken to mean the pack is already
        // downloaded, so a present folder skips the download.
        File packDir = AvatarFiles.getPackDir(this, avatar.guid);
        if (!packDir.exists()) {
            new AvatarFiles(AvatarPackViewActivity.this, avatar.downloadUrl, avatar.guid, new DownloadListener() {
                @Override
                public void onFailed() {
                    Toast.makeText(AvatarPackViewActivity.this, getString(R.string.msg_unable_to_download), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloaded(DownloadResult media) {
                    loadPackAvatars(packDir, avatar);
                }
            }).execute();
        } else {
            loadPackAvatars(packDir, avatar);
        }
    }

    /**
     * Builds a flat list for the grid: for each category in results.json, one header item holding
     * just the name, then one item per image with its absolute path and a 0-based index within
     * that category. E.g. category A with two images and B with one give A, A#0, A#1, B, B#0.
     */
    private void loadPackAvatars(File packDir, AvatarPack avatar) {
        try {
            ArrayList<AvatarItem> avatars = new ArrayList<>();
            Gson gson = new Gson();
            final AvatarResults results;
            try (FileReader reader = new FileReader(new File(packDir, "results.json"))) {
                results = gson.fromJson(reader, AvatarResults.class);
            }
            for (AvatarResults.Category result : results.categories) {
                avatars.add(new AvatarItem(result.name));
                int index = 0;
                for (String av : result.images) {
                    avatars.add(new AvatarItem(result.name, packDir.getAbsolutePath() + File.separator + av, index++));
                }
            }
            adapter.setItems(avatars);

            // After showing the items, syncs the stored pack list: the entry with the same guid
            // gets the current status, the downloaded flag and the first three image files as
            // previews, then the whole list is written back.
            ArrayList<AvatarPack> purchaseList = (ArrayList<AvatarPack>) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATAR_PACKS);
            if (AppUtils.isCollectionNotEmpty(purchaseList)) {
                for (AvatarPack storedPack : purchaseList) {
                    if (Objects.equals(storedPack.guid, avatar.guid)) {
                        File[] files = packDir.listFiles((dir, name) -> name.endsWith(".jpeg") || name.endsWith("jpg") || name.endsWith("png"));
                        // Previews need at least three matching files; with fewer, the entry is
                        // still written back, just unchanged.
                        if (null != files && files.length > 2) {
                            storedPack.setStatus(avatar.getStatus());
                            storedPack.isDownloaded = true;
                            storedPack.preview1Path = files[0].getAbsolutePath();
                            storedPack.preview2Path = files[1].getAbsolutePath();
                            storedPack.preview3Path = files[2].getAbsolutePath();
                        }
                        FileStorage.writeToFilesDir(AvatarPackViewActivity.this, purchaseList, FileStorage.KEY_AVATAR_PACKS);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // A missing or unreadable results.json leaves the grid as it was and is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Shows the CreditHelper badge count, capped as "10+" above ten; e.g. 7 shows "7" and 11 shows
     * "10+", while zero or less hides the badge.
     */
    private void updateBadge() {
        int count = CreditHelper.getBadgeCount(this);
        if (count > 0) {
            binding.layoutBadge.setVisibility(View.VISIBLE);
            String label = count <= 10 ? String.valueOf(count) : "10+";
            binding.textBadgeCount.setText(label);
        } else {
            binding.layoutBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAvatarClicked(int position, AvatarItem avatar) {
        Intent intent = new Intent(this, LargeAvatarActivity.class);
        intent.putExtra("path", avatar.path);
        intent.putExtra("category", avatar.category);
        // The position passed on is 1-based, so index 0 within a category is sent as 1.
        intent.putExtra("position", avatar.index + 1);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAvatarPackViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        adapter = new AvatarPackAdapter(new ArrayList<>(), this, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 2 span both columns
                return (adapter.getItemViewType(position) != 2) ? 1 : 2;
            }
        });
        binding.recyclerAvatars.setLayoutManager(gridLayoutManager);
        binding.recyclerAvatars.setAdapter(adapter);
        binding.toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        updateBadge();
        // With a "position" extra the intent also carries the full pack, so it is shown directly;
        // otherwise only a guid is given and the details must be fetched first. With neither extra
        // nothing loads.
        if (getIntent().hasExtra("position")) {
            binding.toolbar.setTitle(getString(R.string.avatar_pack_s_no, getIntent().getIntExtra("position", 1)));
            final AvatarPack avatar = (AvatarPack) getIntent().getSerializableExtra("pack");
            preparePack(avatar);
            checkPurchase(avatar.guid);
        } else {
            binding.toolbar.setTitle(getString(R.string.avatar_pack));
            if (getIntent().hasExtra("guid")) {
                final String guid = getIntent().getStringExtra("guid");
                loadPackDetails(guid);
                checkPurchase(guid);
            }
        }
        binding.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != adapter) {
                    // Saves every item currently in the adapter; the callback finishes this
                    // activity.
                    new AvatarSaveTask(AvatarPackViewActivity.this, adapter.getItems(), uri -> finish(), false).execute();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateBadge();
    }
}
