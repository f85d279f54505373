/*
 * Gives typed access to the views of the select_gender layout. inflate builds the view tree and
 * passes its root to bind, or a caller can bind a tree it already has. bind looks up the four
 * required children in a fixed order and builds the object only when each one is found. The
 * private constructor sets every field once, so the references never change afterwards.
 */
package com.km.cutpaste.util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for select_gender: toolbar and the male, female and non-binary buttons.
 */
public final class SelectGenderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton femaleButton;

  @NonNull
  public final MaterialButton maleButton;

  @NonNull
  public final MaterialButton nonBinaryButton;

  @NonNull
  public final MaterialToolbar toolbar;

  private SelectGenderBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton femaleButton, @NonNull MaterialButton maleButton, @NonNull MaterialButton nonBinaryButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.femaleButton = femaleButton;
    this.maleButton = maleButton;
    this.nonBinaryButton = nonBinaryButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectGenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the root gets no layout parameters from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that inflate returns the layout root rather than the parent;
    // the root is added to parent by hand below when asked.
    View root = inflater.inflate(R.layout.select_gender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectGenderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves it at the first view not
    // found, and the later ones are never searched.
    missingId: {
      id = R.id.female_button;
      MaterialButton femaleButton = ViewBindings.findChildViewById(rootView, id);
      if (femaleButton == null) {
        break missingId;
      }

      id = R.id.male_button;
      MaterialButton maleButton = ViewBindings.findChildViewById(rootView, id);
      if (maleButton == null) {
        break missingId;
      }

      id = R.id.non_binary_button;
      MaterialButton nonBinaryButton = ViewBindings.findChildViewById(rootView, id);
      if (nonBinaryButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new SelectGenderBinding((ConstraintLayout) rootView, femaleButton, maleButton, nonBinaryButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
