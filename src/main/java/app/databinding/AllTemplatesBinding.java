/*
 * Holds typed references to the tab layout, toolbar and view pager of the activity_all_templates
 * layout. inflate builds the layout and passes it to bind, which checks the children in a fixed
 * order and stops at the first one that is missing. Either every field is filled or bind throws,
 * so a maintainer who adds a view to the layout must also add a lookup step here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

// generated viewbinding from xml file (R.layout.activity_all_templates)
public final class AllTemplatesBinding {
  /**
   * Same instance as rootLayout; bind passes rootView for both arguments.
   */
  private final CoordinatorLayout root;

  public final CoordinatorLayout rootLayout;

  public final TabLayout tabLayoutCategory;

  public final MaterialToolbar toolbarAllTemplates;

  public final ViewPager vpTemplate;

  private AllTemplatesBinding(CoordinatorLayout root, CoordinatorLayout rootLayout,
      TabLayout tabLayoutCategory, MaterialToolbar toolbarAllTemplates, ViewPager vpTemplate) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.tabLayoutCategory = tabLayoutCategory;
    this.toolbarAllTemplates = toolbarAllTemplates;
    this.vpTemplate = vpTemplate;
  }

  @androidx.annotation.NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static AllTemplatesBinding bind(@androidx.annotation.NonNull View rootView) {
    // A ClassCastException is thrown here if the layout root is not a CoordinatorLayout.
    CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

    // Updated before each lookup, so after a break it still holds the id that failed; for example,
    // a missing pager leaves it at vp_template.
    int id;
    missingId: {
      id = com.km.cutpaste.util.R.id.tab_layout_category;
      com.google.android.material.tabs.TabLayout tabLayoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutCategory == null) {
        break missingId;
      }

      id = com.km.cutpaste.util.R.id.toolbar_all_templates;
      com.google.android.material.appbar.MaterialToolbar toolbarAllTemplates = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAllTemplates == null) {
        break missingId;
      }

      id = com.km.cutpaste.util.R.id.vp_template;
      androidx.viewpager.widget.ViewPager vpTemplate = ViewBindings.findChildViewById(rootView, id);
      if (vpTemplate == null) {
        break missingId;
      }

      return new AllTemplatesBinding((CoordinatorLayout) rootView, rootLayout, tabLayoutCategory,
          toolbarAllTemplates, vpTemplate);
    }
    // Only runs after a break out of the block above, turning the failed id into its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @androidx.annotation.NonNull
  public static AllTemplatesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static AllTemplatesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so that inflate returns the layout root itself rather than
    // the parent; the addView call below does the attaching.
    View root = inflater.inflate(com.km.cutpaste.util.R.layout.activity_all_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
