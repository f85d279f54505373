/*
 * Shows a finished cutout and offers follow-up actions on it: re-extracting it by segmentation
 * label, opening effect editors, sharing, moving it to the gallery, deleting it, postcards and
 * subscription purchase. onCreate derives the sibling file paths from the "imgPath" extra. When a
 * label mask exists, ComposeCutoutTask rebuilds the cutout, shows it and starts two parallel save
 * tasks, which set CutPhotoFragment.saveReady once both finish. Each effect button checks that
 * static flag; while it is false, the button posts its own code to messageHandler, which calls the
 * same button again, so the launch waits until saving ends. Billing callbacks store the pro flag
 * and refresh the upgrade, tool and postcard views.
 */
package com.km.cutpaste.cut;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.PortaitModeScreen;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.TextEffectActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.camouflage.CamouEffectScreen;
import com.km.cutpaste.cloneeffect.CloneEffectActivity;
import com.km.cutpaste.colorpop.ColorPopActivity;
import com.km.cutpaste.motions.MotionScreen;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.postcards.EditPostcardsScreen;
import com.km.cutpaste.postcards.PostcardListingActivity;
import com.km.cutpaste.profile.ProfileActivity;
import com.km.cutpaste.repeater.DuplicateMirrorActivityPort;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.stonestatue.StoneStatusScreen;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.CheckerBoardView;
import com.km.inapppurchase.BillingHelper;

import ads.AdManager;
import ads.AdPrefs;

import app.image.MultiSelectAdapter;
import adapters.ToolAdapter;

import callbacks.Action;
import com.km.inapppurchase.OnSkuLoadedListener;

import app.ui.adapters.DownloadAdapter;

import app.cutout.CutPhotoFragment;

import app.databinding.CutPhotoOptionsBinding;

import app.image.loader.AppPreferences;
import app.image.ImageUtils;
import app.ui.ProcessDialog;
import app.image.WordCapitalizer;

import com.bumptech.glide.Glide;

import app.callback.DownloadSelectionListener;

import app.postcard.PostcardLoader;

import segmentation.AppPaths;
import segmentation.DetectionType;
import segmentation.SegmentationHelper;
import segmentation.StoragePaths;

import app.span.Span;

import app.sticker.DownloadTask;
import app.sticker.FileEntry;
import app.sticker.StickerOptions;

import app.template.AppUtils;
import app.ui.NetworkChecker;
import app.template.CatalogPrefs;
import app.template.LayerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the Play Billing purchase and acknowledgement listener for its own billing client, and
 * as the selection listener handed to the postcard adapter built in LoadCatalogTask.
 */
public class CutPhotoOptionsScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, DownloadSelectionListener {
    private final String logTag = "KM";
    private CheckerBoardView checkerBoardView;
    private String cutImagePath;
    private ProcessDialog loadingDialog;
    private BillingClient billingClient;
    /**
     * Request code for the purchase screen, and restore results relaunch with the same code. A
     * final int with a constant initializer is a compile-time constant, which lets
     * onActivityResult use it as a case label.
     */
    private final int purchaseRequestCode = 204;
    /**
     * Last response code from onPurchasesUpdated; it is reported later together with the
     * acknowledgement code.
     */
    private int billingResponseCode;
    /**
     * Set when a successful purchase update carries at least one purchase.
     * onAcknowledgePurchaseResponse then counts the purchase as a success even if acknowledgement
     * did not return OK.
     */
    private boolean hasPurchased;

    /**
     * Latest composite from ComposeCutoutTask. Both save tasks write it, and an empty label
     * selection returns it unchanged.
     */
    private Bitmap resultBitmap;
    /**
     * Original photo in the advanced-cut folder: the .jpg name is tried first and the .png name is
     * used when the jpg is absent.
     */
    private String originalPath;
    /**
     * Target in the cut folder for the trimmed cutout written by SaveCutoutTask.
     */
    private String savedPath;
    /**
     * Written by SaveBitmapTask with the untrimmed composite; updatePreviewState compares its
     * dimensions against the original's.
     */
    private String maskPath;
    /**
     * Decoded original photo, cached across recompositions so that each label change does not
     * decode it again.
     */
    private Bitmap previewBitmap;
    /**
     * Label mask image. Whether this file exists decides whether the extract options are offered
     * in onCreate and onResume.
     */
    private String effectPath;

    /**
     * Counts finished save tasks since saveResultImages reset it; a value of 2 means both writes
     * are done.
     */
    private int savedCount = 0;
    /**
     * Decoded label mask, loaded in onCreate and reused by ComposeCutoutTask, which decodes it
     * only if it is still null.
     */
    private Bitmap maskBitmap;

    /**
     * True between onResume and onPause; postcard selections that arrive at any other time are
     * ignored.
     */
    private boolean isResumed;

    private CutPhotoOptionsBinding binding;
    private AutoCompleteTextView labelsView;
    private MultiSelectAdapter labelAdapter = null;
    private RequestManager requestManager;

    /**
     * Category names filled by LoadCatalogTask on its background thread and sorted with "Others"
     * last.
     */
    private final ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Tags collected from the catalog; they replace the previous contents only when a load finds
     * at least one tag.
     */
    private final ArrayList<String> selectedLabels = new ArrayList<>();

    /**
     * Catalog items grouped by their referrer value, one list per category.
     */
    private HashMap<String, ArrayList<DownloadTask>> catalogMap;
    private ArrayList<DownloadTask> catalogItems;

    private DownloadTask selectedTemplate;
    /**
     * Main-thread relay for the effect buttons; see handleMessage for how the codes map back to
     * click methods.
     */
    private Handler messageHandler;

    public CutPhotoOptionsScreen() {
        // Handler(Callback) binds to the Looper of the constructing thread, which for an activity
        // instance is the main thread, so every relayed click runs on the UI thread.
        messageHandler = new Handler(this::handleMessage);
    }

    /**
     * Starts a postcard editing session for the chosen template. LayerManager is reset first so no
     * layers from an earlier template remain; then the template's first entry becomes both the
     * current style and the active tool. A null template, or one with no entries, leaves
     * LayerManager reset and opens nothing.
     */
    @Override
    public void onDownloadSelected(DownloadTask template) {
        if (isResumed) {
            LayerManager.getInstance().reset();

            selectedTemplate = template;
            if (template != null && template.getEntries() != null && selectedTemplate.getEntries().size() > 0) {
                LayerManager.getInstance().setCurrentTemplate(selectedTemplate);
                LayerManager.getInstance().setActiveTool(selectedTemplate.getEntries().get(0));

                // Chunks are untyped objects; only StickerOptions instances are changed and all
                // other chunks are skipped.
                for (Object part : selectedTemplate.getEntries().get(0).getChunks()) {
                    if (part != null && part instanceof StickerOptions) {
                        // Justified stickers get the intent's "imgPath" extra as their label,
                        // which is the same value as cutImagePath.
                        if (((StickerOptions) part).isJustified()) {
                            ((StickerOptions) part).setLabel(this.getIntent().getStringExtra("imgPath"));
                        }
                    }
                }

                openPostcardEditor();
            }
        }
    }

    /**
     * Sets the flag of each label whose colour occurs in the mask bitmap.
     */
    public static void markPresentLabels(Bitmap maskBitmap, String[] label, boolean[] isBackgroundOnly) {
        // Reads all pixels once, then for each label scans for an exact ARGB match of the colour
        // from SegmentationHelper.colorOf, stopping at the first hit. Flags are only ever set to
        // true, so the caller must pass a fresh array as long as label. The worst case is labels
        // times pixels comparisons: 20 labels on a 1000x1000 mask make 20 million.
        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();

        // Holds width*height ints, so a 2000x2000 mask needs about 16 MB for this array alone.
        int[] pArr = new int[width * height];
        maskBitmap.getPixels(pArr, 0, width, 0, 0, width, height);

        for (int i = 0; i < label.length; i++) {
            int searchColor = SegmentationHelper.colorOf(label[i]);

            for (int j = 0; j < pArr.length; j++) {
                if (pArr[j] == searchColor) {
                    isBackgroundOnly[i] = true;
                    break;
                }
            }
        }
    }

    /**
     * Looks up the MIME type from the path's extension; an unrecognised extension yields null,
     * which is then put into the MediaStore MIME_TYPE column as is.
     */
    private String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Shows how many AI cutouts remain, for free users who are ad-free. The used count is the
     * value saved by ImageUtils when it parses as an int, and otherwise the launch counter; a
     * parse failure is recorded and falls back the same way. Example: total 10 and count 3 show 3
     * left, count 12 shows the zero form with "No", and count 10 shows 0 through the normal
     * branch. A total of -1 hides the card whatever was decided before.
     */
    private void updateCutoutsLeft() {
        binding.cardCutLeft.setOnClickListener(this::onUpgradeClick);
        int total = AppPreferences.getTotalAiCut(CutPhotoOptionsScreen.this);
        int count;
        try {
            final String pref = ImageUtils.readSavedValue(CutPhotoOptionsScreen.this);
            if (pref != null && !TextUtils.isEmpty(pref)) {
                count = Integer.parseInt(pref);
            } else {
                count = AppPreferences.getAiScreenLaunchCount(CutPhotoOptionsScreen.this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            count = AppPreferences.getAiScreenLaunchCount(CutPhotoOptionsScreen.this);
        }

        if (!BillingHelper.isProUser(CutPhotoOptionsScreen.this)) {
            if (AdPrefs.isAdFree(getBaseContext())) {
                binding.cardCutLeft.setVisibility(View.VISIBLE);
                int left = (total - count);
                if (count > total) {
                    binding.tvCutsLeft.setText(getResources().getQuantityString(R.plurals.lbl_cutouts_left, 0, "No"));
                } else {
                    binding.tvCutsLeft.setText(getResources().getQuantityString(R.plurals.lbl_cutouts_left, left, left));
                }
            } else if (AppPreferences.getSetTier(CutPhotoOptionsScreen.this).equals("tier1") && !AdPrefs.isAdFree(CutPhotoOptionsScreen.this)) {
                binding.cardCutLeft.setVisibility(View.GONE);
            }
        } else {
            binding.cardCutLeft.setVisibility(View.GONE);
        }
        if (total == -1) {
            binding.cardCutLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the horizontal tool row. The second Span argument is the message code that
     * onToolSelected posts and handleMessage maps back to a click method, so it must match a case
     * there. The postcard tile with -1 is offered only to non-pro users, and codes 0, 2 and 10
     * have cases but no tile here.
     */
    private void setupToolList() {
        RecyclerView listView = binding.recyclerMoreFeatures;
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<Span> features = new ArrayList<>();
        if (!BillingHelper.isProUser(this)) {
            features.add(new Span(getString(R.string.lbl_postcards), -1, R.drawable.thumb_postcard));
        }
        features.add(new Span(getString(R.string.btn_label_profile_photo), 12, R.drawable.thumb_profile));
        features.add(new Span(getString(R.string.btn_label_replicate_mirror), 1, R.drawable.thumb_mirror));
        features.add(new Span(getString(R.string.title_camouflage), 3, R.drawable.thumb_camouflage));
        features.add(new Span(getString(R.string.smart_blend), 4, R.drawable.thumb_smartblend));
        features.add(new Span(getString(R.string.color_pop), 5, R.drawable.thumb_color_pop));
        features.add(new Span(getString(R.string.txt_portrait), 6, R.drawable.thumb_portrait));
        features.add(new Span(getString(R.string.txt_motion_effect), 7, R.drawable.thumb_motion));
        features.add(new Span(getString(R.string.title_text_effects), 8, R.drawable.thumb_text_effect));
        features.add(new Span(getString(R.string.txt_clone), 9, R.drawable.thumb_clone));
        features.add(new Span(getString(R.string.txt_statue_stone), 11, R.drawable.thumb_statue));

        listView.setAdapter(new ToolAdapter(features, this::onToolSelected, this));
    }

    /**
     * Pro users see the postcard group and start a catalog load. Others see the premium prompt,
     * and the spinner is hidden because nothing loads.
     */
    private void loadPostcardCatalog() {
        final boolean isPremiumUser = BillingHelper.isProUser(this);
        binding.tvGetPremium.setVisibility(isPremiumUser? View.GONE: View.VISIBLE);
        binding.groupPostcards.setVisibility(isPremiumUser? View.VISIBLE: View.GONE);
        if (isPremiumUser) {
            new LoadCatalogTask().execute();
        } else {
            binding.progressBarPostcards.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a message code to its click method, called with a null view. While
     * CutPhotoFragment.saveReady is false, each click method posts its own code again, so a click
     * keeps cycling through the main looper until both save tasks finish, and then launches once.
     * Unknown codes are consumed and ignored, and returning true marks every message as handled.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                onEditClicked(null);
                break;
            case 1:
                onMirrorClicked(null);
                break;
            case 2:
                onPasteClicked(null);
                break;
            case 3:
                onBlendClicked(null);
                break;
            case 4:
                onSmartBlendClicked(null);
                break;
            case 5:
                onColorPopClicked(null);
                break;
            case 6:
                onPortraitClicked(null);
                break;
            case 7:
                onMotionClick(null);
                break;
            case 8:
                onTextEffect(null);
                break;
            case 9:
                onCloneClick(null);
                break;
            case 10:
                onPixleateClick(null);

                break;
            case 11:
                onNeonClick(null);

                break;
            case 12:
                openProfile(null);
                break;
            case -1:
                openPostcardListing(null);
                break;
        }
        return true;
    }

    /**
     * Runs on the UI thread after a confirmed purchase and after saveProFlag has stored the pro
     * flag. It hides the banner, rebuilds the tool row, loads postcards and re-evaluates the
     * cutout counter for the new state.
     */
    private void refreshAfterPurchase() {
        binding.upgradeLayout.setVisibility(View.GONE);
        setupToolList();
        loadPostcardCatalog();
        updateCutoutsLeft();
    }

    private void onUpgradeClick(View view) {
        BillingHelper.startPurchaseActivity(this, purchaseRequestCode);
    }

    /**
     * Starts a subscription purchase, preferring a SKU stored in preferences and otherwise picking
     * the weekly SKU by IAP tier. developerPayload is set first so the acknowledgement callback
     * recognises this screen. With no billing client, only a retry toast is shown.
     */
    private void onSubscribeClick(View view) {
        if (billingClient != null) {
            BillingHelper.developerPayload = CutPhotoOptionsScreen.class.getSimpleName();
            String sku = AppPreferences.getUpgradeSku(this);
            if (sku != null) {
                BillingHelper.purchase2(billingClient, this, sku, this);
            } else {
                if (AppPreferences.getIapTier((CutPhotoOptionsScreen.this)).equals("tier1")) {
                    BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly07", this);
                } else {
                    BillingHelper.purchase2(billingClient, this, "cutpaste.subscription.weekly05", this);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.retry_tobuy), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the completion state, then writes the composite twice in parallel: SaveCutoutTask
     * trims it and writes to savedPath, and SaveBitmapTask writes the untrimmed bitmap to
     * maskPath. saveReady stays false until both onPostExecute calls have run. When no composite
     * exists, nothing happens and the flag is not touched.
     */
    private void saveResultImages() {
        if (resultBitmap != null) {
            savedCount = 0;
            CutPhotoFragment.saveReady = false;
            CutPhotoOptionsScreen.SaveCutoutTask cutTask = new CutPhotoOptionsScreen.SaveCutoutTask(resultBitmap, savedPath);
            CutPhotoOptionsScreen.SaveBitmapTask maskTask = new CutPhotoOptionsScreen.SaveBitmapTask(resultBitmap, maskPath);

            executeTask(cutTask);
            executeTask(maskTask);
        }
    }

    /**
     * Chooses PNG when the path contains "png" anywhere and JPEG otherwise, both at quality 100;
     * PNG keeps the cutout's transparency. An IOException is recorded, and the stream is closed in
     * every case.
     */
    private void saveBitmapToFile(Bitmap resultBitmap, String path) {
        Uri outUri = Uri.fromFile(new File(path));

        if (outUri != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);

                if (path.contains("png")) {
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                ImageUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Joins the display names of the selected labels with ", " and capitalises each word, so two
     * labels give "A, B" and an empty list clears the field. Passing false to setText stops the
     * AutoCompleteTextView from filtering and opening its dropdown.
     */
    private void showSelectedLabels(List<String> labelList) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < labelList.size(); i++) {
            if (i < labelList.size() - 1) {
                buffer.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(labelList.get(i))) + ", ");
            } else {
                buffer.append(WordCapitalizer.capitalizeWords(SegmentationHelper.displayNameOf(labelList.get(i))));
            }
        }

        labelsView.setText(buffer.toString(), false);
    }

    /**
     * Uses the binding's toolbar as the action bar with the title hidden and an up arrow, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    private void setupToolbar() {
        setSupportActionBar(binding.toolbarCutPhoto);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows a custom free-trial popup. Its upgrade button buys the weekly05 subscription only when
     * checkAlreadyPurchased reports no existing purchase; the dialog closes in both cases.
     */
    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);

        View btnUpgrade = dialog.findViewById(R.id.btnFreeUpgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAlreadyPurchased = BillingHelper.checkAlreadyPurchased(billingClient, CutPhotoOptionsScreen.this, CutPhotoOptionsScreen.this);
                if (!isAlreadyPurchased) {
                    dialog.dismiss();
                    BillingHelper.purchase2(billingClient, CutPhotoOptionsScreen.this, "cutpaste.subscription.weekly05", CutPhotoOptionsScreen.this);
                } else {
                    dialog.dismiss();
                }
            }
        });

        View btnClose = dialog.findViewById(R.id.imageClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The popup size comes from the display: 80% of the width and 40% of the height, so a
        // 1080x1920 screen gives a centred 864x768 popup. The attributes are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int popupWidth = (int) (displayMetrics.widthPixels * 0.8F);
        int popupHeight = (int) (displayMetrics.heightPixels * 0.4F);

        lp.width = popupWidth;
        lp.height = popupHeight;
        lp.gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Requires selectedTemplate to have at least one entry, which onDownloadSelected checks before
     * calling. That first entry is passed as a Serializable together with the cut image path.
     */
    private void openPostcardEditor() {
        Intent intent = new Intent(this, EditPostcardsScreen.class);
        intent.putExtra("template_style", (Serializable) selectedTemplate.getEntries().get(0));
        intent.putExtra("imgPath", cutImagePath);

        startActivity(intent);
    }

    /**
     * Fills the price label. With a stored SKU, the price pattern for its saved billing period is
     * formatted with the product's label and wrapped in the cancel-anytime string. Without one,
     * the tier decides which weekly SKU's label goes into the weekly pattern. loadSkuDetails calls
     * this once product details arrive.
     */
    private void updatePriceText() {
        String sku = AppPreferences.getUpgradeSku(this);
        String purchaseText;
        if (sku != null) {
            String price = BillingHelper.getPriceForPeriod(this, BillingHelper.getSavedPeriod(this, sku + "_duration"));
            String priceText = String.format(price, BillingHelper.getProductLabel(this, sku));
            purchaseText = getString(R.string.placeholder_cancel_anytime, priceText);
        } else {
            if (AppPreferences.getIapTier((CutPhotoOptionsScreen.this)).equals("tier1")) {
                String priceText = String.format(
                        getString(R.string.iap_price_weekly_cancel_anytime),
                        BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly07"));
                purchaseText = priceText;
            } else {
                String priceText = String.format(
                        getString(R.string.iap_price_weekly_cancel_anytime),
                        BillingHelper.getProductLabel(this, "cutpaste.subscription.weekly05"));
                purchaseText = priceText;
            }
        }

        binding.tvPrice.setText(purchaseText);
    }


    /**
     * Picks the folder that moved photos go to on older Android versions. It is the DCIM camera
     * folder when that exists, else the DCIM subfolder with the most entries (two named folders
     * are skipped), else the public Pictures folder. Because the count must be strictly greater,
     * ties keep the first folder listed and an empty subfolder never qualifies.
     */
    public File getCameraDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File file = new File(dcim, getString(R.string.label_camera));

        if (file.exists() && file.isDirectory()) {
            return file;
        }

        File[] dirList = dcim.listFiles();
        File largestDir = null;

        if (dirList != null && dirList.length > 0) {
            int maxSize = 0;
            for (File f : dirList) {
                File[] children = f.listFiles();
                if (f.isDirectory() && children != null && children.length > maxSize
                        && !f.getName().equalsIgnoreCase(".thumbnails")
                        && !f.getName().equalsIgnoreCase("Facebook")) {
                    maxSize = children.length;
                    largestDir = f;
                }
            }
        }

        if (largestDir != null) {
            return largestDir;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Creates the billing client with this activity as purchase listener and connects it. SKU
     * details are queried once setup finishes, whatever its result code.
     */
    public void setupBilling() {
        BillingHelper.developerPayload = CutPhotoOptionsScreen.class.getSimpleName();
        billingClient = BillingHelper.buildBillingClient(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                loadSkuDetails();
            }
        });
    }

    /**
     * Records the response code for the later report. On OK, a non-empty list sets hasPurchased,
     * and the list, or null, goes to BillingHelper.processPurchases with this activity as
     * acknowledgement listener. Every other code is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(logTag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        billingResponseCode = billingResult.getResponseCode();

        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    BillingHelper.processPurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchased = true;
                    }
                    BillingHelper.processPurchases(billingClient, purchases, this);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(logTag, "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(logTag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * Acts only when the shared static developerPayload names this class, since other screens set
     * the same field. Success means an OK result or an earlier non-empty purchase update: the
     * purchase is reported, the pro flag stored, the views refreshed on the UI thread and ads
     * disabled. On failure the purchase is only reported.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (!BillingHelper.developerPayload.equals(CutPhotoOptionsScreen.class.getSimpleName())) {
            return;
        }

        int responseCode = billingResult.getResponseCode();

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchased) {
            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, true).execute();
            BillingHelper.saveProFlag(CutPhotoOptionsScreen.this, true);
            runOnUiThread(() -> {
                refreshAfterPurchase();
            });
            AdManager.setAdsDisabled(true);
        } else {
            new BillingHelper.PurchaseReportTask(this, billingResponseCode, responseCode, false).execute();
        }
    }

    /**
     * Asks before deleting the cutout and its companion files: the cut file itself, the same-named
     * file in the cut folder, the file at maskPath and the original. The success toast depends
     * only on whether the cut file was deleted, and the screen closes either way.
     */
    public void showDeleteConfirmation() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog_RoundedCorners)
                .setTitle(getString(R.string.msg_delete_file))
                .setMessage(getString(R.string.msg_delete_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(cutImagePath);
                        boolean deleted = file.delete();
                        String fileName = file.getName();

                        fileName = fileName.substring(0, fileName.lastIndexOf(".")).replace(AppPaths.trimmedSuffix, "");

                        File maskFile = new File(maskPath);
                        File origFile = new File(originalPath);
                        File galleryCopy = new File(StoragePaths.create(CutPhotoOptionsScreen.this).cutDir + file.getName());

                        if (galleryCopy.exists()) {
                            galleryCopy.delete();
                        }

                        if (maskFile.exists()) maskFile.delete();
                        if (origFile.exists()) origFile.delete();

                        if (deleted) {
                            Toast.makeText(
                                    CutPhotoOptionsScreen.this,
                                    getString(R.string.msg_previously_cut_photo_deleted), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Copies the cutout into the device gallery, then deletes it from app storage. From Android 10
     * on, the copy goes through a MediaStore insert under DCIM/<app name>; earlier versions write
     * straight into getCameraDirectory() and register the path in the DATA column. Observers of
     * the new Uri are notified and the screen closes. An exception before the delete leaves the
     * source file in place and shows a toast.
     */
    public void showMoveToGalleryDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog_RoundedCorners)
                .setTitle(getString(R.string.title_moved_to_gellery))
                .setMessage(getString(R.string.msg_move_to_gallery_confirmation))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            File file = new File(cutImagePath);
                            File nf = new File(getCameraDirectory(), file.getName());
                            Uri outUri = null;
                            OutputStream out = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = getContentResolver();
                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Images.Media.DISPLAY_NAME, nf.getName());
                                values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(nf.getAbsolutePath()));
                                values.put(MediaStore.Images.Media.ALBUM, getString(R.string.app_name));
                                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name));

                                outUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                                out = resolver.openOutputStream(outUri);
                            } else {
                                out = new FileOutputStream(nf);
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, nf.getPath());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, nf.lastModified());
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // FileProvider Uri built from the app's package name; below, it is
                                // used only for the change notification.
                                outUri = FileProvider.getUriForFile(CutPhotoOptionsScreen.this, getPackageName() + ".fileprovider", nf);
                            }

                            FileInputStream in = new FileInputStream(file);
                            byte[] buffer = new byte[1024];
                            int len;

                            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends
                            // the loop.
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }

                            in.close();
                            out.flush();
                            out.close();

                            file.delete();
                            getContentResolver().notifyChange(outUri, null);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CutPhotoOptionsScreen.this, "Unable to move the photo to gallery", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Shares the cutout as a FileProvider content Uri and grants read permission to the receiving
     * app. The fixed authority string must match the provider declared for the app.
     */
    public void shareCutout() {
        if (cutImagePath != null) {
            try {
                File file = new File(cutImagePath);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.km.cutpaste.util.fileprovider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        photoURI);
                shareIntent.setType("image/*");
                startActivity(shareIntent);
            } catch (Exception e) {
                // sharing is skipped silently when the file cannot be shared
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. The purchase screen returns a SKU in the "purcaseType"
     * extra, which defaults to the monthly one. A restore opens RestorePurchaseActivity when no
     * purchase is found, the free-trial value shows the trial dialog, and any other value starts
     * that purchase. Codes 244 and 288 come from the background gallery opened by the paste and
     * smart blend buttons; they forward the picked path and licence with the cut image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case purchaseRequestCode:
                    try {
                        if (data != null) {
                            BillingHelper.developerPayload = CutPhotoOptionsScreen.class.getSimpleName();
                            String sku = data.getStringExtra("purcaseType");
                            if (sku == null) {
                                sku = "cutpaste.subscription.monthly01";
                            }

                            if (sku.equals("cutpaste.restore")) {
                                if (!BillingHelper.checkAlreadyPurchased(billingClient, this, this)) {
                                    startActivityForResult(new Intent(this, RestorePurchaseActivity.class), purchaseRequestCode);
                                }
                            } else if (sku.equals("cutpaste.freetrail")) {
                                showFreeTrialDialog();
                            } else if (sku.equals("freetrail.show.dialog")) {
                                // no action needed for this result
                            } else {
                                BillingHelper.purchase2(billingClient, this, sku, this);
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                case 244:
                    try {
                        if (data != null) {
                            String url = data.getStringExtra("path");
                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }

                            Intent intent = new Intent();
                            intent.setClass(this, PasteActivity.class);
                            intent.putExtra("fromCutView", true);
                            intent.putExtra("url", url);
                            intent.putExtra("cutPath", cutImagePath);
                            intent.putExtra("licence", licence);
                            startActivity(intent);
                        } else {
                            // A result without a payload marks this screen's own result as
                            // cancelled.
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;

                case 288:
                    try {
                        if (data != null) {
                            String url = data.getStringExtra("path");
                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }

                            Intent intent = new Intent();
                            intent.setClass(this, SmartBlendScreen.class);
                            intent.putExtra("licence", licence);
                            intent.putExtra("url", url);
                            intent.putExtra("cutPath", cutImagePath);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
            }


        }
    }

    /**
     * Shows an interstitial when the ad manager allows one, then closes the screen as usual.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowInterstitial(getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }


    /**
     * Opens the camouflage editor once the cutout files are saved, and dismisses any wait dialog.
     * Until then, it makes sure a ProcessDialog exists and posts code 3, which handleMessage
     * routes back here; this repeats until saveReady turns true. The other effect buttons follow
     * the same pattern with their own screen, extra key and code.
     */
    public void onBlendClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            // sending user image path to camouflage screen

            Intent intent = new Intent(this, CamouEffectScreen.class);
            intent.putExtra("imgPath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Same wait-and-retry flow as onBlendClicked, with code 9; it opens the clone editor with the
     * path in "imgPath".
     */
    public void onCloneClick(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CloneEffectActivity.class);
            intent.putExtra("imgPath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Same wait-and-retry flow with code 5; it opens the colour pop screen with the path in
     * "editimagepath".
     */
    public void onColorPopClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, ColorPopActivity.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Category names are loaded before the label list is built from SegmentationHelper.classNames,
     * and all paths are derived before updatePreviewState reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CutPhotoOptionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        SegmentationHelper.loadCategoryNames(this);
        checkerBoardView = binding.cutImageView;
        checkerBoardView.setBackgroundMode(2, 0);
        // The "imgPath" extra is required: the path code below dereferences it and expects a dot
        // in the file name.
        cutImagePath = this.getIntent().getStringExtra("imgPath");
        binding.upgradeLayout.setVisibility(BillingHelper.isProUser(this) ? View.GONE : View.VISIBLE);
        binding.upgradeLayout.setOnClickListener(this::onUpgradeBannerClick);
        setupBilling();

        // All sibling paths share one base name. For a cut file named foo + trimmedSuffix +
        // ".png", fileName is foo. The original is tempPath + foo + originalSuffix + ".jpg"
        // (".png" when the jpg is missing), the label mask is foo + maskSuffix + ".png", maskPath
        // is foo + croppedSuffix + ".png", and savedPath is foo + trimmedSuffix + ".png" in the
        // cut folder.
        String tempPath = StoragePaths.create(CutPhotoOptionsScreen.this).advanceCutDir + File.separatorChar;

        String tmpFileName = new File(cutImagePath).getName();
        String fileName = tmpFileName.substring(0, tmpFileName.lastIndexOf("."));
        fileName = fileName.replace(AppPaths.trimmedSuffix, "");
        originalPath = tempPath + fileName + AppPaths.originalSuffix + ".jpg";
        maskPath = tempPath + fileName + AppPaths.croppedSuffix + ".png";
        savedPath = StoragePaths.create(CutPhotoOptionsScreen.this).cutDir + File.separatorChar + fileName + AppPaths.trimmedSuffix + ".png";
        effectPath = tempPath + fileName + AppPaths.maskSuffix + ".png";
        if (!new File(originalPath).exists()) {
            originalPath = tempPath + fileName + AppPaths.originalSuffix + ".png";
        }

        binding.btnAllPostcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CutPhotoOptionsScreen.this, PostcardListingActivity.class);
                intent.putExtra("imgPath", cutImagePath);
                startActivity(intent);
            }
        });
        binding.btnFreeTrial.setOnClickListener(this::onSubscribeClick);

        updatePreviewState();

        labelsView = binding.tvSpinnerExtract;
        // Label extraction is offered only when the label mask exists; otherwise the options stay
        // hidden and the preview shows the saved cutout.
        if (new File(effectPath).exists()) {
            maskBitmap = BitmapFactory.decodeFile(effectPath);

            String[] ourList = SegmentationHelper.classNames;
            boolean[] presenceFlags = new boolean[ourList.length];
            // After this call, presenceFlags[i] is true when the colour of label i appears
            // anywhere in the mask.
            markPresentLabels(maskBitmap, ourList, presenceFlags);

            ArrayList<DetectionType> itemList = new ArrayList<>();
            ArrayList<DetectionType> presentList = new ArrayList<>();

            // group the labels: living things, vehicles, furniture, plants, objects, everything else
            for (int ourListIdx = 0; ourListIdx < ourList.length; ourListIdx++) {
                String label = ourList[ourListIdx];
                // Labels that match none of the groups below keep type 0.
                int type = 0;
                if (label.equals("person") || label.equals("bird") || label.equals("cat") || label.equals("cow")
                        || label.equals("dog") || label.equals("horse") || label.equals("sheep")) {
                    type = 5;
                } else if (label.equals("aeroplane") || label.equals("bicycle") || label.equals("bus") || label.equals("car")
                        || label.equals("motorbike") || label.equals("train") || label.equals("boat")) {
                    type = 4;
                } else if (label.equals("chair") || label.equals("diningtable") || label.equals("sofa")) {
                    type = 3;
                } else if (label.equals("pottedplant")) {
                    type = 2;
                } else if (label.equals("bottle") || label.equals("tv")) {
                    type = 1;
                }
                // Every label is listed, present or not; present ones are also collected for the
                // background-only check.
                itemList.add(new DetectionType(ourList[ourListIdx], type, presenceFlags[ourListIdx]));
                if (presenceFlags[ourListIdx]) {
                    presentList.add(itemList.get(itemList.size() - 1));
                }
            }

            // itemList gets one entry per class name, so this is false only when classNames is
            // empty.
            if (itemList.size() > 0) {

                // With at most one present label besides background there is nothing to choose, so
                // the selector is hidden, although the initial composite below still runs.
                if (isBackgroundOnly(presentList)) {
                    binding.layoutExtractOptions.setVisibility(View.GONE);
                }

                // Each change of a check recomposes the cutout from the new selection, and the
                // save step that follows resets saveReady.
                labelAdapter = new MultiSelectAdapter(this, R.layout.spinner_item_extract_options, itemList, new MultiSelectAdapter.SelectionListener() {
                    @Override
                    public void onItemChecked(int position, String typeChange) {
                        List<String> selectedLabels = labelAdapter.getSelectedItems();
                        showSelectedLabels(selectedLabels);
                        new ComposeCutoutTask().execute(selectedLabels);
                    }
                });
                labelsView.setAdapter(labelAdapter);

                // The initial composite uses the adapter's default selection.
                List<String> selectedLabels = labelAdapter.getSelectedItems();
                showSelectedLabels(selectedLabels);
                new ComposeCutoutTask().execute(selectedLabels);
            } else {
                binding.layoutExtractOptions.setVisibility(View.GONE);
            }
        } else {
            binding.layoutExtractOptions.setVisibility(View.GONE);
        }

        if (AdManager.shouldShowInterstitial(getApplication())) {
            AdManager.showInterstitial(this);
        }

        // Without the original photo, the effect tools and postcards have nothing to work from, so
        // they are hidden.
        if (!new File(originalPath).exists()) {
            binding.layoutMoreOptions.setVisibility(View.GONE);
            binding.groupPostcards.setVisibility(View.GONE);
            binding.progressBarPostcards.setVisibility(View.GONE);
        } else {
            setupToolList();
            loadPostcardCatalog();
        }

        updateCutoutsLeft();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cut_photo_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears Glide's request into the preview only when the activity is not finishing, then
     * releases the preview's drawing cache and drops the view reference.
     */
    @Override
    protected void onDestroy() {
        if (requestManager != null && !this.isFinishing()) {
            requestManager.clear(checkerBoardView);
        }

        if (checkerBoardView != null) {
            checkerBoardView.destroyDrawingCache();
            checkerBoardView = null;
        }

        System.gc();

        super.onDestroy();
    }


    /**
     * Same wait-and-retry flow with code 0; it opens the advanced editor with "editimagepath".
     */
    public void onEditClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, AdvanceEditScreen.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same wait-and-retry flow with code 1; it opens the mirror screen with the path in "path".
     */
    public void onMirrorClicked(View view) {
        if (CutPhotoFragment.saveReady) {

            Intent intent = new Intent();
            intent.setClass(this, DuplicateMirrorActivityPort.class);
            intent.putExtra("path", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Same wait-and-retry flow with code 7; it opens the motion screen with "editimagepath".
     */
    public void onMotionClick(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, MotionScreen.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Same wait-and-retry flow with code 11; it opens StoneStatusScreen with "imgPath".
     */
    public void onNeonClick(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, StoneStatusScreen.class);
            intent.putExtra("imgPath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Home closes the screen after a possible interstitial. Sharing is free for pro users. Others
     * who are not ad-free watch a rewarded ad when one is ready; everyone else is sent to the
     * purchase screen. The super call runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (AdManager.shouldShowInterstitial(getApplication())) {
                AdManager.showInterstitial(this);
            }
            this.finish();
        } else if (id == R.id.action_move_to_gallery) {
            showMoveToGalleryDialog();
        } else if (id == R.id.action_share) {

            if (BillingHelper.isProUser(this)) {
                shareCutout();
            } else if (!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
                AdManager.showRewardAd(1, CutPhotoOptionsScreen.this, new Action() {
                    @Override
                    public void onComplete() {
                        shareCutout();
                    }
                });
            } else {
                BillingHelper.startPurchaseActivity(this, purchaseRequestCode);
            }
        } else if (id == R.id.action_delete) {
            showDeleteConfirmation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick a background after the save has finished. The choice comes back through
     * onActivityResult with code 244, which opens PasteActivity; while waiting, code 2 is posted.
     */
    public void onPasteClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CompositeGalleryScreen.class);
            intent.putExtra("isCutSelected", false);
            intent.putExtra("title", getString(R.string.paste_title));
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            this.startActivityForResult(intent, 244);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Clearing isResumed makes onDownloadSelected ignore postcard selections while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }

    /**
     * Same wait-and-retry flow with code 10; it opens the text effect screen, the same target as
     * onTextEffect.
     */
    public void onPixleateClick(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, TextEffectActivity.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Same wait-and-retry flow with code 6; it opens the portrait screen with "editimagepath".
     */
    public void onPortraitClicked(View view) {
        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, PortaitModeScreen.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Shows the video-share icon under the same ad-free and reward-ready condition that
     * onOptionsItemSelected uses for non-pro users.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (!AdPrefs.isAdFree(this) && AdManager.isRewardReady()) {
            shareItem.setIcon(R.drawable.ic_share_video);
        } else {
            shareItem.setIcon(R.drawable.share_tools_screen_white);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-checks which options fit the files, then reloads the cutout with disk and memory caching
     * off, so a file rewritten at the same path shows its new content.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        updatePreviewState();

        if (cutImagePath != null) {
            requestManager = Glide.with(this);
            requestManager.load(cutImagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(checkerBoardView);
        }

        // The label mask may be gone after returning from another screen, so the selector is
        // hidden again in that case.
        if (!new File(effectPath).exists()) {
            binding.layoutExtractOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Same wait-and-retry flow with code 4. The picked background returns with code 288, and
     * onActivityResult then opens SmartBlendScreen.
     */
    public void onSmartBlendClicked(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, CompositeGalleryScreen.class);
            intent.putExtra("title", getString(R.string.title_smart_blend));
            intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
            this.startActivityForResult(intent, 288);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Same wait-and-retry flow with code 8; it opens the text effect screen with "editimagepath".
     */
    public void onTextEffect(View view) {

        if (CutPhotoFragment.saveReady) {
            Intent intent = new Intent(this, TextEffectActivity.class);
            intent.putExtra("editimagepath", cutImagePath);
            startActivity(intent);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            }
            messageHandler.sendEmptyMessage(8);
        }

    }

    /**
     * The tile's start value is its message code, so taps on tools go through the same
     * wait-until-saved path as the buttons.
     */
    private void onToolSelected(Span span) {
        messageHandler.sendEmptyMessage(span.getStart());
    }

    private void onUpgradeBannerClick(View view) {
        BillingHelper.startPurchaseActivity(CutPhotoOptionsScreen.this, purchaseRequestCode);
    }

    /**
     * Decodes only the bounds of the mask and the original, reusing one Options object. When the
     * original exists and both width and height differ, as with 800x600 against 1024x768, the
     * more-options and postcard groups are hidden; a match in either dimension keeps them. A
     * missing original also hides them, and any exception leaves visibility unchanged.
     */
    private void updatePreviewState() {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(maskPath, bmOptions);
            int cropWidth = bmOptions.outWidth;
            int cropHeight = bmOptions.outHeight;
            BitmapFactory.decodeFile(originalPath, bmOptions);
            int origWidth = bmOptions.outWidth;
            int origHeight = bmOptions.outHeight;
            if (new File(originalPath).exists() && cropWidth != origWidth && cropHeight != origHeight) {
                binding.layoutMoreOptions.setVisibility(View.GONE);
                binding.groupPostcards.setVisibility(View.GONE);
            }
            if (!new File(originalPath).exists()) {
                binding.layoutMoreOptions.setVisibility(View.GONE);
                binding.groupPostcards.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works on a copy, removes only the first entry whose type is "background", and returns true
     * when at most one entry remains. [background, person] gives true, [background, person, dog]
     * gives false, and an empty list gives true.
     */
    private boolean isBackgroundOnly(List<DetectionType> typeList) {
        List<DetectionType> listItems = new ArrayList<>(typeList);
        int listSize = listItems.size();
        for (int listIdx = 0; listIdx < listSize; listIdx++) {
            if (listItems.get(listIdx).getType().equals("background")) {
                listItems.remove(listIdx);
                break;
            }
        }

        return listItems.size() <= 1;
    }

    /**
     * Loads the postcard catalog from the network, or from the stored catalogue when offline. It
     * builds the item list, the category map, the category names and the tag set on the background
     * thread, and the main thread binds them afterwards.
     */
    private class LoadCatalogTask extends AsyncTask<String, Integer, Boolean> {
        private HashSet<String> tagList = null;

        @Override
        protected Boolean doInBackground(String... strings) {
            List<DownloadTask> list;

            if (NetworkChecker.isNetworkAvailable(CutPhotoOptionsScreen.this)) {
                list = PostcardLoader.loadTemplates(CutPhotoOptionsScreen.this, "https://cdn3.postcards.example/cards/PostcardDashboard.json");
            } else {
                // offline catalog when no network is available
                list = PostcardLoader.parseTemplates(CutPhotoOptionsScreen.this, CatalogPrefs.getPostcardCatalogue(CutPhotoOptionsScreen.this));
            }

            if (AppUtils.isCollectionNotEmpty(list)) {
                catalogMap = new HashMap<>();
                tagList = new HashSet<>();
                catalogItems = new ArrayList<>();
                for (DownloadTask item : list) {
                    // gather all unique tags from the template entries
                    if (AppUtils.isNotBlank(item.getCacheKey())) {
                        // The cache key holds comma-separated tags, so "a, b" adds "a" and "b"
                        // after trimming; the set drops duplicates across items.
                        String[] tagArr = item.getCacheKey().split(",");
                        for (String tag: tagArr) {
                            tagList.add(tag.trim());
                        }
                    }

                    // group the items by category
                    String key = item.getReferrer();

                    // A new key starts its list with the item, and the contains check below keeps
                    // that item from being added twice.
                    if (!catalogMap.containsKey(key)) {
                        ArrayList<DownloadTask> val = new ArrayList<>();
                        val.add(item);
                        catalogMap.put(key, val);
                    }

                    if (!categoryNames.contains(key)) {
                        categoryNames.add(key);
                    }

                    ArrayList<DownloadTask> arrList = catalogMap.get(key);
                    if (arrList != null && !arrList.contains(item)) {
                        arrList.add(item);
                    }

                    // add item to base list for Postcard Catalog
                    catalogItems.add(item);
                }
                // Sorts alphabetically, then moves "Others" to the end: Love, Others, Birthday
                // becomes Birthday, Love, Others.
                Collections.sort(categoryNames);
                if (categoryNames.contains("Others")) {
                    categoryNames.remove("Others");
                    categoryNames.add("Others");
                }
                return true;
            }

            // An empty or null list counts as failure, which onPostExecute shows as a toast.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The activity may be gone by the time loading ends; its views are not touched then.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            binding.progressBarPostcards.setVisibility(View.GONE);
            if (result) {
                binding.recyclerPostcards.setLayoutManager(new LinearLayoutManager(CutPhotoOptionsScreen.this, LinearLayoutManager.HORIZONTAL, false));
                binding.recyclerPostcards.setAdapter(new DownloadAdapter(catalogItems,
                        CutPhotoOptionsScreen.this,
                        CutPhotoOptionsScreen.this,
                        BillingHelper.isProUser(CutPhotoOptionsScreen.this),
                        R.layout.list_item_poster_catalog));
                // Tags replace the selection only when the catalog supplied at least one.
                if (AppUtils.isCollectionNotEmpty(tagList)) {
                    selectedLabels.clear();
                    selectedLabels.addAll(tagList);
                }
            } else {
                Toast.makeText(CutPhotoOptionsScreen.this,
                        getString(R.string.error_unable_to_get_template),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loading, so old names and tags are never mixed with
            // the new catalog.
            categoryNames.clear();
            selectedLabels.clear();
            binding.progressBarPostcards.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries product details and refreshes the price label on the UI thread when they arrive.
     */
    private void loadSkuDetails() {
        BillingHelper.queryInAppDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e(logTag, "onSkuLoaded : updating IAP charges in UI");
                runOnUiThread(this::updatePrices);
            }

            private void updatePrices() {
                updatePriceText();
            }
        });
    }

    private void openPostcardListing(View view) {
        Intent intent = new Intent(this, PostcardListingActivity.class);
        intent.putExtra("imgPath", cutImagePath);
        startActivity(intent);
    }

    private void openProfile(View view) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("imgPath", cutImagePath);
        startActivity(intent);
    }

    /**
     * The thread-pool executor lets the two save tasks run at the same time, instead of one after
     * the other on AsyncTask's default serial executor.
     */
    private void executeTask(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Builds the cutout from the original image and the mask of the selected labels.
     */
    private class ComposeCutoutTask extends AsyncTask<List<String>, Void, Bitmap> {

        /**
         * With a non-empty selection, decodes the label mask and the original if they are not
         * cached yet, keeps the mask pixels for the chosen labels, and masks the original with the
         * result at the original's size. The intermediate mask is recycled after use. An empty
         * selection returns the previous composite, which is null before the first one.
         */
        @Override
        protected Bitmap doInBackground(List<String>... strings) {
            List<String> labelList = strings[0];
            if (labelList.size() > 0) {
                if (maskBitmap == null) {
                    maskBitmap = BitmapFactory.decodeFile(effectPath);
                }
                final Bitmap maskBitmap2 = SegmentationHelper.keepPixelsNearLabels(maskBitmap, labelList);
                if (previewBitmap == null) {
                    previewBitmap = BitmapFactory.decodeFile(originalPath);
                }
                // Stored in the field so that saveResultImages can write it after onPostExecute.
                resultBitmap = ImageUtils.maskWithBitmap(previewBitmap, maskBitmap2, previewBitmap.getWidth(), previewBitmap.getHeight());
                if (maskBitmap2 != null) {
                    maskBitmap2.recycle();
                }
            }
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The preview shows the composite trimmed of its transparent edges, as SaveCutoutTask
            // writes it.
            if (bitmap != null) {
                Glide.with(CutPhotoOptionsScreen.this).load(ImageUtils.trimTransparentEdges(bitmap))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(checkerBoardView);
                saveResultImages();
            } else {
                // With no composite, only the wait dialog is dismissed; saveReady keeps its
                // current value.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            // Creates a fresh dialog for this run; the save tasks or the null-result branch
            // dismiss it.
            loadingDialog = new ProcessDialog(CutPhotoOptionsScreen.this);
            super.onPreExecute();
        }
    }

    /**
     * Writes the trimmed composite to savedPath. If trimming or saving throws, the exception is
     * recorded and the save is tried once more with the bitmap as it then stands.
     */
    class SaveCutoutTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        String path;

        public SaveCutoutTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                bitmap = ImageUtils.trimTransparentEdges(bitmap);
                saveBitmapToFile(bitmap, path);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                saveBitmapToFile(bitmap, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the wait dialog as soon as this write ends, even if the other save task is
            // still running.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Both tasks update savedCount in onPostExecute on the main thread, so the increments
            // cannot interleave; whichever finishes second sets saveReady.
            savedCount++;
            if (savedCount == 2) {
                CutPhotoFragment.saveReady = true;
            }
        }
    }


    /**
     * Writes the untrimmed composite to maskPath. The write is skipped when the bitmap has been
     * recycled, but the task still counts toward savedCount.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        String path;

        public SaveBitmapTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!bitmap.isRecycled()) {
                saveBitmapToFile(bitmap, path);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            savedCount++;
            // Here the dialog is dismissed only after both saves have completed.
            if (savedCount == 2) {
                CutPhotoFragment.saveReady = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
    }
}
