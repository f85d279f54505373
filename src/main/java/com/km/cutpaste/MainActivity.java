package com.km.cutpaste;

import android.content.Intent;
import android.os.Bundle;

import com.km.cutpaste.aiavatars.AvatarPackViewActivity;

/**
 * The home screen under the name the other screens start and read: the same screen as
 * MainActivityNewUI (which forwards tablets here), holding the launch counter and the pro /
 * ad-free state under the names their readers use. MainActivityNewUI sets them where it sets
 * launchNumber; launchNumber and iapModel are its own statics. Started with a "guid" (the avatar
 * notification, the avatar processing screen's "Check it out") it opens that avatar pack over home.
 */
public class MainActivity extends MainActivityNewUI {

    public static int launchCount, sessionCount, appOpenCount;

    public static boolean isPro, proUser, isAdFree, adFree, adsDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String guid = getIntent().getStringExtra("guid");
        if (guid != null && savedInstanceState == null) {
            startActivity(new Intent(this, AvatarPackViewActivity.class).putExtra("guid", guid));
        }
    }
}
