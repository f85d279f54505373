/*
 * Loads an animation from an anim resource and starts it on a view at once.
 */
package com.km.cutpaste.utility;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Starts a view animation from an anim resource. */
public class AnimUtils {

    public static void startAnimation(Context context, View view, int animResId, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        // A null listener is allowed; the animation then runs without any callbacks.
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }
}
