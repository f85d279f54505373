/*
 * Sells an avatar pack through Play Billing and then uploads the user's selected photos to create
 * it. onCreate sets up two option cards, resubmits at once if a stored pack is unused and has a
 * purchase token, and connects billing; once connected, SKU prices load into the cards. The
 * purchase button either resubmits an unused stored pack or launches the purchase flow for the SKU
 * matching the checked card and pro status. Billing results go through onPurchasesUpdated into
 * BillingHelper, and the purchase is then handled in onPurchaseSuccess or
 * onAcknowledgePurchaseResponse. Both handlers store a new AvatarPack and call submitPhotos, which
 * creates the avatar on the server and moves to the processing screen.
 */
package com.km.cutpaste.aiavatars;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.km.cutpaste.aiavatars.api.AvatarApiClient;
import com.km.cutpaste.aiavatars.model.Avatar;
import com.km.cutpaste.aiavatars.model.AvatarPack;
import com.km.cutpaste.storage.AvatarStorage;
import com.km.cutpaste.util.R;
import com.km.cutpaste.util.databinding.PurchaseAvatarPackBinding;
import com.km.cutpaste.utility.CreditHelper;
import app.image.FileStorage;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.OnSkuLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PurchaseAvatarPackActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, BillingHelper.PurchaseListener {
    PurchaseAvatarPackBinding binding;
    private BillingClient billingClient;
    /**
     * SKU chosen on the last purchase tap; it is read again when an acknowledgement arrives, so it
     * must be set before the purchase flow starts.
     */
    private String selectedSku;
    private int responseCode;
    private String logTag = "KM";
    /**
     * Set when a successful update carries at least one receipt; it lets the acknowledgement
     * handler proceed even when the acknowledgement itself did not return OK.
     */
    private boolean purchased;

    /**
     * With isRetry the SKU and token come from the saved AvatarPack; otherwise the current
     * selectedSku and BillingHelper's static purchaseToken are sent.
     */
    private void submitPhotos(boolean isRetry) {
        String gender = getIntent().getStringExtra("gender");
        File photos = new File(AvatarStorage.getInstance(this).selectedPhotosPath);
        // listFiles gives null when the selected-photos path is not a readable directory, the only
        // case reported as nothing to upload; an empty folder gives an empty array and still goes
        // to the server.
        File[] files = photos.listFiles();
        ArrayList<Avatar> avatars = (ArrayList<Avatar>) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATARS);
        if (avatars == null) {
            avatars = new ArrayList<>();
        }
        if (files != null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.msg_submitting_photo));
            // The dialog cannot be cancelled, so the user waits for the server reply; it is
            // dismissed on both outcomes.
            dialog.setCancelable(false);
            dialog.show();
            AvatarPack avatarPack = (AvatarPack) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATAR_PACK);
            // A separate final variable is needed because avatars is reassigned above, and the
            // lambda can only capture effectively final locals.
            final ArrayList<Avatar> avatarList = avatars;
            AvatarApiClient.getInstance().createAvatars(files, gender, isRetry ? avatarPack.getSku() : selectedSku, isRetry ? avatarPack.getPurchaseToken() : BillingHelper.purchaseToken, (success, result) -> {
                if (success) {
                    if (result != null) {
                        avatarList.add(result);
                        FileStorage.writeToFilesDir(this, avatarList, FileStorage.KEY_AVATARS);
                        if (avatarPack != null) {
                            // Linking the pack to the new avatar id and completing the purchase
                            // with the stored order id happen only after the server has accepted
                            // the photos.
                            avatarPack.setAvatarId(result.id);
                            FileStorage.writeToFilesDir(this, avatarPack, FileStorage.KEY_AVATAR_PACK);
                            BillingHelper.completePurchase(this, billingClient, avatarPack.getOrderId());
                        }
                        // Records in the credit store that an avatar has been created.
                        CreditHelper.setAvatarCreated(this, true);
                    }
                    // The processing screen gets the new job id and its estimate in whole minutes.
                    startActivity(new Intent(this, ProcessingScreenActivity.class)
                            .putExtra("id", result.id)
                            .putExtra("estimatedTime", result.estimatedTime.intValue()));
                    finish();
                } else {
                    // A failed upload leaves the stored pack as it is, so Retry, or onCreate on a
                    // later visit, can resubmit with the same token.
                    showRetryDialog();
                }
                dialog.dismiss();
            });
        } else {
            Toast.makeText(this, "No files to upload!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadSkus() {
        BillingHelper.loadSkuDetails(billingClient, this, new OnSkuLoadedListener() {
            @Override
            public void onSkuLoaded() {
                Log.e(logTag, "onSkuLoaded : updating IAP charges in UI");
                // The labels are updated on the UI thread, whichever thread delivers this
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePrices();
                    }
                });
            }
        });
    }

    private void showRetryDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_CutPastePhotos_MaterialAlertDialog_RoundedCorners)
                .setTitle(R.string.create_avatar_failed)
                .setMessage(R.string.msg_create_avatar_failed)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reuses the stored pack's SKU and token instead of buying again.
                        submitPhotos(true);
                    }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    private void updatePrices() {
        String priceIfPhotso = BillingHelper.getPrice(this, "pics.onetime.100avatars.guestuser");
        String priceIfVideos = BillingHelper.getPrice(this, "pics.onetime.100avatars5animations.guestuser");

        // Pro users see each guest price next to the pro price through the discounted-price
        // string; others see only the guest prices. Option one is the SKU without animations and
        // option two the animation SKU.
        if (BillingHelper.isProUser(PurchaseAvatarPackActivity.this)) {
            String proPriceIfPhotso = BillingHelper.getPrice(this, "pics.onetime.100avatars.prouser");
            String proPriceIfVideos = BillingHelper.getPrice(this, "pics.onetime.100avatars5animations.prouser");
            binding.textPriceOptionOne.setText(Html.fromHtml(getString(R.string.lbl_discounted_price, priceIfPhotso, proPriceIfPhotso)));
            binding.textPriceOptionTwo.setText(Html.fromHtml(getString(R.string.lbl_discounted_price, priceIfVideos, proPriceIfVideos)));
        } else {
            binding.textPriceOptionOne.setText(priceIfPhotso);
            binding.textPriceOptionTwo.setText(priceIfVideos);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> receipts) {
        if (billingResult == null) {
            Log.wtf(logTag, "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Only the cases below are handled; any other code does nothing.
        responseCode = billingResult.getResponseCode();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A null receipt list is still passed to BillingHelper, which decides what to do
                // with it.
                if (receipts == null) {
                    BillingHelper.handlePurchases(billingClient, null, this);
                } else {
                    if (receipts.size() > 0) {
                        purchased = true;
                    }
                    BillingHelper.handlePurchases(billingClient, receipts, this);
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

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // currentScreen is shared static state set in connectBilling; acknowledgements that arrive
        // while another screen owns billing are ignored here.
        if (BillingHelper.currentScreen.equals(PurchaseAvatarPackActivity.class.getSimpleName())) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || purchased) {
                try {
                    // Only the two animation SKUs grant 5 credits; the other SKUs grant none.
                    if (selectedSku.equals("pics.onetime.100avatars5animations.prouser") || selectedSku.equals("pics.onetime.100avatars5animations.guestuser")) {
                        CreditHelper.addCredits(this, 5);
                    }
                    // The pack is stored with BillingHelper's static token, the selected SKU, the
                    // current time and a false flag; on this path no order id is set.
                    AvatarPack avatarPack = new AvatarPack(BillingHelper.purchaseToken, selectedSku, System.currentTimeMillis(), false);
                    FileStorage.writeToFilesDir(this, avatarPack, FileStorage.KEY_AVATAR_PACK);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Submission is posted to the UI thread because it shows a dialog and
                            // starts activities.
                            submitPhotos(false);
                        }
                    });
                } catch (Exception e) {
                    // Any failure here is only printed, and no photos are submitted.
                    e.printStackTrace();
                }
            }
        }

    }

    public void connectBilling() {
        // Claiming currentScreen first makes acknowledgements go to this screen's handler.
        BillingHelper.currentScreen = PurchaseAvatarPackActivity.class.getSimpleName();
        BillingClient.Builder builder = BillingHelper.createBillingClientBuilder(this);
        // This activity receives purchase updates through onPurchasesUpdated.
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are loaded whatever the setup result, and nothing is done on disconnect.
                loadSkus();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    @Override
    public void onPurchaseSuccess(String orderId, String purchaseToken, String sku) {
        // Same credit rule as the acknowledgement path: the animation SKUs add 5 credits.
        if (sku.equals("pics.onetime.100avatars5animations.prouser") || sku.equals("pics.onetime.100avatars5animations.guestuser")) {
            CreditHelper.addCredits(this, 5);
        }
        AvatarPack avatarPack = new AvatarPack(purchaseToken, sku, System.currentTimeMillis(), false);
        // Unlike the acknowledgement path, this one stores the order id, which submitPhotos later
        // passes to completePurchase.
        avatarPack.setOrderId(orderId);
        FileStorage.writeToFilesDir(this, avatarPack, FileStorage.KEY_AVATAR_PACK);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitPhotos(false);
            }
        });
    }

    /**
     * Keeps the two radio icons in step with whichever card becomes checked; unchecking is ignored
     * because the other card's check redraws both icons.
     */
    private final MaterialCardView.OnCheckedChangeListener cardListener = new MaterialCardView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MaterialCardView materialCardView, boolean checked) {
            if (checked) {
                if (materialCardView.getId() == R.id.card_option_one) {
                    binding.radioOptionOne.setImageResource(R.drawable.radiobox_marked);
                    binding.radioOptionTwo.setImageResource(R.drawable.radiobox_blank);
                } else {
                    binding.radioOptionOne.setImageResource(R.drawable.radiobox_blank);
                    binding.radioOptionTwo.setImageResource(R.drawable.radiobox_marked);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PurchaseAvatarPackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.buttonBack.setOnClickListener(v -> onBackPressed());
        // Each card click checks itself and unchecks the other, so only one option is selected at
        // a time.
        binding.cardOptionOne.setOnClickListener(view -> {
            binding.cardOptionOne.setChecked(true);
            binding.cardOptionTwo.setChecked(false);
        });
        binding.cardOptionTwo.setOnClickListener(view -> {
            binding.cardOptionOne.setChecked(false);
            binding.cardOptionTwo.setChecked(true);
        });
        binding.cardOptionTwo.setOnCheckedChangeListener(cardListener);
        binding.cardOptionOne.setOnCheckedChangeListener(cardListener);

        // Option two is the default, and because the listeners are already attached the radio
        // icons update too.
        binding.cardOptionTwo.setChecked(true);
        binding.cardOptionOne.setChecked(false);
        // The pro discount banner follows the same pro check that updatePrices uses for pricing.
        binding.layoutProDiscount.setVisibility(BillingHelper.isProUser(PurchaseAvatarPackActivity.this) ? View.VISIBLE : View.GONE);

        AvatarPack avatarPack = (AvatarPack) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATAR_PACK);

        // A paid pack that has not been used yet is submitted again
        if (avatarPack != null && !avatarPack.isUsed() && !TextUtils.isEmpty(avatarPack.getPurchaseToken())) {
            submitPhotos(true);
        }


        binding.buttonPurchase.setOnClickListener(v -> {
            // The stored pack is read again at tap time because a purchase or submission may have
            // changed it since onCreate.
            AvatarPack avatarP = (AvatarPack) FileStorage.readFromFilesDir(this, FileStorage.KEY_AVATAR_PACK);
            // Here any unused stored pack is resubmitted without the token check that onCreate
            // also applies.
            if (avatarP != null && !avatarP.isUsed()) {
                submitPhotos(true);
            } else {
                // The SKU depends on the checked card and pro status; for example, a pro user with
                // option one checked buys the pro SKU without animations.
                if (BillingHelper.isProUser(PurchaseAvatarPackActivity.this)) {
                    selectedSku = binding.cardOptionOne.isChecked() ? "pics.onetime.100avatars.prouser" :
                            "pics.onetime.100avatars5animations.prouser";
                } else {
                    selectedSku = binding.cardOptionOne.isChecked() ? "pics.onetime.100avatars.guestuser" :
                            "pics.onetime.100avatars5animations.guestuser";
                }
                BillingHelper.launchPurchaseFlow(billingClient, PurchaseAvatarPackActivity.this, selectedSku, this);
            }
        });
        // Billing connects last, after the cards are set up; selectedSku stays unset until a
        // purchase tap.
        connectBilling();
    }
}
