/*
 * Holds typed references to the views of the activity_all_postcards layout. inflate creates the
 * layout and hands it to bind, which casts the root, looks up each required child by id and then
 * builds the instance. If a child is missing, bind throws a NullPointerException naming its id, so
 * a caller gets either a complete binding or an exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBindings;

// generated viewbinding from xml file (R.layout.activity_all_postcards)
public final class AllPostcardsBinding {
  /**
   * Same object as rootLayout, because bind passes rootView for both; getRoot returns this one.
   */
  private final CoordinatorLayout root;

  public final CoordinatorLayout rootLayout;

  public final RecyclerView recyclerPostcards;

  public final MaterialToolbar toolbarAllTemplates;

  private AllPostcardsBinding(CoordinatorLayout root, CoordinatorLayout rootLayout,
      RecyclerView recyclerPostcards, MaterialToolbar toolbarAllTemplates) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.recyclerPostcards = recyclerPostcards;
    this.toolbarAllTemplates = toolbarAllTemplates;
  }

  @androidx.annotation.NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static AllPostcardsBinding bind(@androidx.annotation.NonNull View rootView) {
    // Throws ClassCastException if the view passed in is not a CoordinatorLayout.
    CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

    // Holds the id of the latest lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = com.km.cutpaste.util.R.id.recycler_postcards;
      androidx.recyclerview.widget.RecyclerView recyclerPostcards = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPostcards == null) {
        break missingId;
      }

      id = com.km.cutpaste.util.R.id.toolbar_all_templates;
      com.google.android.material.appbar.MaterialToolbar toolbarAllTemplates = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAllTemplates == null) {
        break missingId;
      }

      return new AllPostcardsBinding((CoordinatorLayout) rootView, rootLayout, recyclerPostcards,
          toolbarAllTemplates);
    }
    // Reached only through a break; getResourceName turns the int id into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @androidx.annotation.NonNull
  public static AllPostcardsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static AllPostcardsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(com.km.cutpaste.util.R.layout.activity_all_postcards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
