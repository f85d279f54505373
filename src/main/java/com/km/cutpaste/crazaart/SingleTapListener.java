/*
 * Gesture listener that reports every single-tap release as handled, so EditActivity can tell taps
 * from drags.
 */
package com.km.cutpaste.crazaart;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
  final EditActivity activity;

  SingleTapListener(EditActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }
}
