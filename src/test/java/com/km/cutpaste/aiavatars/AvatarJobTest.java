/*
 * Follows the avatar flow through its screens. Each step reads the screen's next started intent
 * with next() and builds the screen it names. The first test goes through age consent, the empty
 * avatar list, a ten-photo pick, gender, a pack purchase reported bought by the test, and
 * processing. It then checks the job row in the list, the tinted pack grid, one large avatar, and
 * its share and save. The second test leaves only three photos in the selected folder and expects
 * a failure dialog whose negative button closes the purchase screen. FileProvider's root cache is
 * cleared before and after each test.
 */
package com.km.cutpaste.aiavatars;

import static com.km.cutpaste.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.TestSupport;
import com.km.cutpaste.storage.AvatarStorage;
import com.km.cutpaste.util.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarJobTest {
    /**
     * JUnit makes a new instance for each test, so this is the application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Before and after, so that no other test's share meets this test's folders. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** The Intent the screen sent next, which must open the given screen. */
    private static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda store the intent it reads, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is kept from the call that
        // found it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Measuring and laying out at 1080 x 1920 makes the RecyclerView bind its rows, so view
     * holders can be looked up.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The store reports this pack bought (billing itself stays unpaid: only the test says so). */
    private static void storeReportsBought(PurchaseAvatarPackActivity screen, String sku) throws Exception {
        // Calls the screen's purchase listener directly with an OK result and a single purchase
        // for the given product id, as if the store had answered.
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                        + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "signature")));
    }

    private static AlertDialog shownDialog() throws InterruptedException {
        // Waits until the newest dialog is an AlertDialog and is showing; another kind of dialog
        // shown meanwhile does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void tenPhotosBecomeAPackOfTintedAvatarsThatIsViewedSharedAndSaved() throws Exception {
        AgeConsentActivity consent = Robolectric.buildActivity(AgeConsentActivity.class).setup().get();
        View proceed = consent.findViewById(R.id.btn_continue);
        // Continue stays disabled until the consent box is ticked.
        assertFalse("Continue waits for the box", proceed.isEnabled());
        consent.findViewById(R.id.checkbox_consent).performClick();
        proceed.performClick();
        Intent toList = next(consent, MyAvatarActivity.class);

        MyAvatarActivity list = Robolectric.buildActivity(MyAvatarActivity.class, toList).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
        list.findViewById(R.id.button_create_first).performClick();

        // The image permission is granted before the picker opens, so its pick button goes
        // straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SelectImagesActivity pick = Robolectric.buildActivity(SelectImagesActivity.class, next(list, SelectImagesActivity.class)).setup().get();
        pick.findViewById(R.id.pick_button).performClick();
        ClipData photos = null;
        for (int i = 0; i < 10; i++) {
            // Each 40 x 40 photo has red 250 and green 25 * i, so the ten photos run from green 0
            // to 225.
            Uri photo = Uri.fromFile(TestSupport.image(app.getCacheDir().getPath(), "photo" + i + ".png", 40, 40, Color.rgb(250, 25 * i, 0)));
            // The first URI creates the ClipData, and the other nine are added as items, giving a
            // ten-item multiple selection.
            if (photos == null) photos = ClipData.newRawUri("photos", photo);
            else photos.addItem(new ClipData.Item(photo));
        }
        Intent picked = new Intent();
        picked.setClipData(photos);
        Intent chooser = shadowOf(pick).getNextStartedActivity();
        // Delivers the picked photos as the result of the chooser the pick button started.
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, picked);

        SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class, next(pick, SelectGenderActivity.class)).setup().get();
        gender.findViewById(R.id.female_button).performClick();

        PurchaseAvatarPackActivity purchase = Robolectric.buildActivity(PurchaseAvatarPackActivity.class, next(gender, PurchaseAvatarPackActivity.class)).setup().get();
        MaterialCardView optionOne = purchase.findViewById(R.id.card_option_one);
        optionOne.performClick();
        assertTrue("option one can be chosen", optionOne.isChecked());
        assertFalse(((MaterialCardView) purchase.findViewById(R.id.card_option_two)).isChecked());
        purchase.findViewById(R.id.button_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on Purchase alone starts nothing; the screen moves on only after a purchase
        // update.
        assertNull("unpaid, the purchase goes no further", shadowOf(purchase).getNextStartedActivity());
        storeReportsBought(purchase, "pics.onetime.100avatars.guestuser");

        ProcessingScreenActivity processing = Robolectric.buildActivity(ProcessingScreenActivity.class, next(purchase, ProcessingScreenActivity.class)).setup().get();
        // The purchase screen finishes once it has started processing.
        assertTrue(purchase.isFinishing());
        // Advancing the clock by a minute runs the processing screen's delayed work until its done
        // dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlertDialog done = shownDialog();
        // The negative button of the done dialog leads to MainActivity.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(processing, MainActivity.class);

        // Reopened with the same intent, the list now shows the created job instead of the empty
        // state.
        MyAvatarActivity again = Robolectric.buildActivity(MyAvatarActivity.class, toList).setup().get();
        RecyclerView jobs = again.findViewById(R.id.recycler_avatars);
        // The row's second child holds the three previews; it becomes visible only after the
        // previews load, so the wait repeats the layout.
        waitFor(() -> {
            RecyclerView.ViewHolder row = laidOut(jobs).findViewHolderForAdapterPosition(0);
            return row != null && ((ViewGroup) row.itemView).getChildAt(1).getVisibility() == View.VISIBLE;
        });
        RecyclerView.ViewHolder job = jobs.findViewHolderForAdapterPosition(0);
        assertEquals("the three previews", View.VISIBLE, ((ViewGroup) job.itemView).getChildAt(1).getVisibility());
        job.itemView.performClick();

        AvatarPackViewActivity pack = Robolectric.buildActivity(AvatarPackViewActivity.class, next(again, AvatarPackViewActivity.class)).setup().get();
        RecyclerView grid = pack.findViewById(R.id.recycler_avatars);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("three tints, each a header and its photos", 13, grid.getAdapter().getItemCount());
        // Position 1 is tapped, the first photo after the first header at position 0.
        laidOut(grid).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent toLarge = next(pack, LargeAvatarActivity.class);
        // Pixel (20, 20) is the centre of the 40 x 40 first photo, whose source colour is rgb(250,
        // 0, 0); after the tint, red stays above 240 and blue is within 10 of 0x81 / 2, which is
        // 64.
        int pixel = BitmapFactory.decodeFile(toLarge.getStringExtra("path")).getPixel(20, 20); // a red photo half way to rose
        assertTrue("the photo tinted", Color.red(pixel) > 240 && Math.abs(Color.blue(pixel) - 0x81 / 2) < 10);
        LargeAvatarActivity large = Robolectric.buildActivity(LargeAvatarActivity.class, toLarge).setup().get();
        ((Toolbar) large.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(large).getNextStartedActivity();
        assertNotNull("the toolbar shares the avatar", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        large.findViewById(R.id.button_save).performClick();
        // Saving runs in the background and finishes the screen; the latest toast then confirms
        // the save.
        waitFor(large::isFinishing);
        assertEquals(app.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenTheServiceRefusesThePhotosTheScreenOffersARetry() throws Exception {
        // three photos left (the others failed to load): the service wants ten
        File photos = new File(AvatarStorage.getInstance(app).selectedPhotosPath);
        // Clears photos left by other tests, so that only the three written below are in the
        // folder.
        AvatarFiles.deleteAll(photos);
        for (int i = 0; i < 3; i++) {
            TestSupport.image(photos.getPath(), "img_0" + i + ".jpg", 40, 40, Color.BLUE);
        }
        // The gender is given in the intent, since this test starts at the purchase screen.
        Intent intent = new Intent(app, PurchaseAvatarPackActivity.class).putExtra("gender", "M");
        PurchaseAvatarPackActivity purchase = Robolectric.buildActivity(PurchaseAvatarPackActivity.class, intent).setup().get();
        purchase.findViewById(R.id.button_purchase).performClick();
        // A different pack, with a product id the test passes to the purchase listener.
        storeReportsBought(purchase, "pics.onetime.100avatars5animations.guestuser");

        AlertDialog failed = shownDialog();
        assertEquals(app.getString(R.string.msg_create_avatar_failed),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // After the failure the screen starts no processing screen.
        assertNull(shadowOf(purchase).getNextStartedActivity());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the failure dialog closes the purchase screen.
        assertTrue("Later leaves the screen", purchase.isFinishing());
    }
}
