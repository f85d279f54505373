/*
 * Robolectric tests drive FCMService through its message and token callbacks. Each test builds a
 * fresh service and feeds it RemoteMessage objects made by message(). It then checks the
 * notification found under id 653 on the shadowed NotificationManager, and the PendingIntent that
 * notification carries. The first test also follows that intent into MainActivity to see it start
 * AvatarPackViewActivity for the same guid, and reads the saved token back from AppPreferences.
 */
package com.km.cutpaste.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.aiavatars.AvatarPackViewActivity;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.image.loader.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceJobTest {
    /**
     * The shadow wraps the application's NotificationManager, so notifications.size() counts what
     * the service posts during this test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * Arguments must come in key, value pairs, because keyValues[i + 1] is read for each even i;
     * message("guid", "pack-7") puts guid=pack-7 in the data bundle, and no arguments give an
     * empty bundle.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    @Test
    public void anAvatarMessagePostsANotificationThatOpensThePackAndANewTokenIsSaved() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(message("guid", "pack-7", "kind", "avatar"));

        assertEquals(1, notifications.size());
        // The notification is looked up by id 653, the same id the replacement test reads back
        // after two messages.
        Notification posted = notifications.getNotification(653);
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()));
        assertEquals(app.getString(R.string.title_avatar_pack_created), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.tap_to_see_avatar), posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap must open an activity directly rather than a broadcast or service.
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pack-7", open.getStringExtra("guid"));
        assertTrue(open.getBooleanExtra("isFromNotification", false));
        // setup() runs MainActivity through create, start and resume with the notification's
        // intent, so anything it starts in response is queued on its shadow.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertFalse(home.isFinishing());
        Intent pack = null;
        // Drains every started activity instead of taking the first, since the home screen may
        // start others too; if several match, the last one wins.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (AvatarPackViewActivity.class.getName().equals(next.getComponent().getClassName())) pack = next;
        }
        assertNotNull("home opens the finished pack over itself", pack);
        assertEquals("pack-7", pack.getStringExtra("guid"));

        // The token is read back right after the call, so it has to be stored before onNewToken
        // returns.
        service.onNewToken("token-42");
        assertEquals("token-42", AppPreferences.getFcmToken(app));
    }

    @Test
    public void aMessageWithoutAGuidPostsNothing() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // One message has data but no guid and the other has an empty bundle; neither may post
        // anything.
        service.onMessageReceived(message("kind", "promo"));
        service.onMessageReceived(message());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aSecondAvatarMessageReplacesTheFirstAndItsGuidWins() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // These messages carry no kind, so a guid alone is enough to post, and the second one's
        // guid must be what the single remaining notification opens.
        service.onMessageReceived(message("guid", "first"));
        service.onMessageReceived(message("guid", "second"));
        assertEquals(1, notifications.size());
        assertEquals("second", shadowOf(notifications.getNotification(653).contentIntent).getSavedIntent().getStringExtra("guid"));
    }
}
