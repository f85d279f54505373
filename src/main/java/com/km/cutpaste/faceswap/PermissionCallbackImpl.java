/*
 * Carries the permission request made in onImageSelected back to FaceSwapScreen: on grant it
 * stores the grant flag and runs applyFaceSwap, while rationale and denial do nothing.
 */
package com.km.cutpaste.faceswap;

import permission.PermissionHelper;

class PermissionCallbackImpl implements PermissionHelper.PermissionCallback {
  PermissionCallbackImpl(FaceSwapScreen screen) {
    this.screen = screen;
  }

  final FaceSwapScreen screen;
  @Override
  public void onGranted() {
    PermissionHelper.PermissionStore.setGranted(screen, true);
    screen.applyFaceSwap();
  }

  @Override
  public void onRationale() {

  }

  @Override
  public void onDenied() {

  }
}
