package com.km.cutpaste;

/**
 * The home screen under the name the other screens start and read: the same screen as
 * MainActivityNewUI (which forwards tablets here), holding the launch counter and the pro /
 * ad-free state under the names their readers use. MainActivityNewUI sets them where it sets
 * launchNumber; launchNumber and iapModel are its own statics.
 */
public class MainActivity extends MainActivityNewUI {

    public static int launchCount, sessionCount, appOpenCount;

    public static boolean isPro, proUser, isAdFree, adFree, adsDisabled;
}
