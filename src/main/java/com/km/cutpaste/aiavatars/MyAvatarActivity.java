/*
 * Lists the user's avatar packs from the list cached in app storage and keeps that cache in step
 * with the server and with downloaded files. setupList installs an empty adapter and calls
 * loadAvatars, which asks the server for fresh data only when some cached avatar is still in
 * "progress"; either way the result goes to showAvatars. showAvatars fills the adapter, toggles
 * the empty-state layout, and starts a download task for finished avatars whose download folder is
 * missing, writing preview paths back into the cache when all downloads end. Tapping a row opens
 * the pack viewer.
 */
package com.km.cutpaste.aiavatars;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.km.cutpaste.aiavatars.adapter.AvatarAdapter;
import com.km.cutpaste.aiavatars.api.AvatarApiClient;
import com.km.cutpaste.aiavatars.model.Avatar;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.MyAvatarBinding;
import app.image.FileStorage;
import app.template.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MyAvatarActivity extends AppCompatActivity implements AvatarAdapter.AvatarClickListener {
    private MyAvatarBinding binding;
    private AvatarAdapter adapter;

    private void loadAvatars() {
        // The cached list is null when nothing has been stored yet; showAvatars then shows the
        // empty state.
        ArrayList<Avatar> list = (ArrayList<Avatar>) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATARS);
        // A single avatar still processing is enough to refresh the whole list from the server.
        boolean needToFetch = false;
        if (list != null) {
            for (Avatar a : list) {
                if (a.getStatus().equals("progress")) {
                    needToFetch = true;
                    break;
                }
            }
        }

        if (needToFetch) {
            AvatarApiClient.getInstance().fetchAvatars((success, result) -> {
                if (success) {
                    ArrayList<Avatar> newList = new ArrayList<>();
                    for (int i = 0; i < result.avatars.size(); i++) {
                        Avatar r = result.avatars.get(i);
                        File folder = AvatarFiles.getPreviewDir(this, r.id);
                        // Previews are marked ready only when the folder holds more than two image
                        // files, and the first three returned become the preview paths; with
                        // exactly two files nothing is set.
                        if (folder.exists()) {
                            File[] files = folder.listFiles(new ImageFileFilter(this));
                            if (files != null && files.length > 2) {
                                r.previewsReady = true;
                                r.previewPath1 = files[0].getAbsolutePath();
                                r.previewPath2 = files[1].getAbsolutePath();
                                r.previewPath3 = files[2].getAbsolutePath();
                            }
                        }
                        newList.add(r);
                    }
                    // The server list replaces the cache, so avatars absent from the response are
                    // dropped from storage.
                    FileStorage.writeToFilesDir(this, newList, FileStorage.KEY_AVATARS);
                    showAvatars(newList);
                } else {
                    Toast.makeText(this, getString(R.string.unable_to_fetch_avatars), Toast.LENGTH_SHORT).show();
                    // On failure the cached list is shown as it was, and the empty layout is
                    // forced hidden even if that list is empty.
                    showAvatars(list);
                    binding.layoutEmpty.setVisibility(View.GONE);
                }
                binding.progressLoading.setVisibility(View.GONE);
            });
        } else {
            binding.progressLoading.setVisibility(View.GONE);
            showAvatars(list);
        }
    }


    private void setupList() {
        ArrayList<Avatar> list = new ArrayList<>();
        adapter = new AvatarAdapter(list, this, this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        binding.recyclerAvatars.setLayoutManager(lm);
        binding.recyclerAvatars.setAdapter(adapter);
        binding.buttonCreateNew.setOnClickListener(v -> startActivity(new Intent(this, SelectImagesActivity.class)));
        binding.buttonCreateFirst.setOnClickListener(v -> startActivity(new Intent(this, SelectImagesActivity.class)));
        // The spinner stays up until loadAvatars finishes, and the empty layout is hidden
        // meanwhile so it does not flash before data arrives.
        binding.progressLoading.setVisibility(View.VISIBLE);
        binding.layoutEmpty.setVisibility(View.GONE);
        loadAvatars();
    }

    private void showAvatars(ArrayList<Avatar> avatars) {
        adapter.setItems(avatars);
        // The empty layout follows the adapter's count after setItems, not the passed list.
        binding.layoutEmpty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        final List<Avatar> pending = new ArrayList<>();

        if (AppUtils.isCollectionNotEmpty(avatars)) {
            for (Avatar item : avatars) {
                File saveDir = AvatarFiles.getDownloadDir(this, item.id);
                // Only finished avatars whose download folder does not exist yet are queued; the
                // folder's presence is what counts as already downloaded.
                if (item.getStatus().equals("success") && !saveDir.exists()) {
                    pending.add(item);
                }
            }
            // The task is not started once the activity is destroyed.
            if (!pending.isEmpty() && !isDestroyed()) {
                new DownloadAvatarsTask(this, pending, new DownloadAvatarsTask.DownloadListener() {
                    @Override
                    public void onAllDownloaded() {
                        // One iterator over pending is shared across the whole walk of the list;
                        // each match copies the preview fields onto the list's avatar and is
                        // removed from pending before the next avatar is checked.
                        Iterator<Avatar> itDb = pending.iterator();
                        for (Avatar item : avatars) {
                            while (itDb.hasNext()) {
                                Avatar info = itDb.next();
                                if (Objects.equals(info.id, item.id)) {
                                    item.previewsReady = info.previewsReady;
                                    item.previewPath1 = info.previewPath1;
                                    item.previewPath2 = info.previewPath2;
                                    item.previewPath3 = info.previewPath3;
                                    itDb.remove();
                                    break;
                                }
                            }
                        }
                        // The updated list, preview paths included, is saved so later loads show
                        // previews without downloading again.
                        FileStorage.writeToFilesDir(MyAvatarActivity.this, avatars, FileStorage.KEY_AVATARS);
                    }

                    @Override
                    public void onAvatarDownloaded(Avatar avatar) {
                        // Each finished download refreshes its row at once rather than waiting for
                        // the whole batch.
                        adapter.updateItem(avatar);
                    }
                }).execute();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MyAvatarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupList();
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onAvatarClick(int position, Avatar item) {
        // The position is passed one-based for display numbering.
        startActivity(new Intent(this, AvatarPackViewActivity.class)
                .putExtra("pack", item)
                .putExtra("position", position + 1));
    }
}
