/*
 * Binds an already inflated view whose root is a MaterialCardView holding a RecyclerView and a
 * TabLayout. There is no inflate method, so the layout must be inflated or included elsewhere and
 * passed to bind. bind finds both children by ID and throws, naming the first one missing.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.util.R;

public final class ToolTabsBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TabLayout toolTabLayout;

  private ToolTabsBinding(@NonNull MaterialCardView rootView, @NonNull RecyclerView recycler,
      @NonNull TabLayout toolTabLayout) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.toolTabLayout = toolTabLayout;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolTabsBinding bind(@NonNull View rootView) {
    int id;
    // recycler is checked before tool_tab_layout, so if both IDs are absent the error names
    // recycler.
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.tool_tab_layout;
      TabLayout toolTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolTabLayout == null) {
        break missingId;
      }

      // The MaterialCardView cast happens only after both children were found, so a wrong root
      // type surfaces as ClassCastException here rather than as the missing-view error.
      return new ToolTabsBinding((MaterialCardView) rootView, recycler, toolTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
