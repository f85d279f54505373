package com.km.cutpaste.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Avatar-flow flags and counters kept in preferences: the age consent, the animation credits
 * bought with a pack (each finished animation uses one), the last animation status and whether an
 * avatar job was created.
 */
public class CreditHelper {
    private static final String PREFS = "avatar_credits";
    private static final String KEY_AGE_CONSENT = "age_consent_given";
    private static final String KEY_CREDITS = "animation_credits";
    private static final String KEY_ANIMATION_STATUS = "animation_status";
    private static final String KEY_AVATAR_CREATED = "avatar_created";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAgeConsentGiven(Context context, boolean given) {
        prefs(context).edit().putBoolean(KEY_AGE_CONSENT, given).apply();
    }

    public static int getCredits(Context context) {
        return prefs(context).getInt(KEY_CREDITS, 0);
    }

    public static void addCredits(Context context, int credits) {
        prefs(context).edit().putInt(KEY_CREDITS, getCredits(context) + credits).apply();
    }

    /**
     * The badge of the pack screen shows the animation credits still to use.
     */
    public static int getBadgeCount(Context context) {
        return getCredits(context);
    }

    /**
     * Status 1 means an animation was made: it uses one credit (never below zero).
     */
    public static void setAnimationStatus(Context context, int status) {
        SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_ANIMATION_STATUS, status);
        if (status == 1) {
            editor.putInt(KEY_CREDITS, Math.max(0, getCredits(context) - 1));
        }
        editor.apply();
    }

    public static void setAvatarCreated(Context context, boolean created) {
        prefs(context).edit().putBoolean(KEY_AVATAR_CREATED, created).apply();
    }
}
