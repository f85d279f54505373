/*
 * Binds the activity_manage_cut layout, giving typed access to its delete button, bottom bar,
 * RecyclerView and toolbar. Control runs from either inflate overload into bind, which resolves
 * each child by ID in field order. The private constructor only stores what bind found. Instances
 * are only produced through bind, so every public field is non-null once an instance exists.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class ManageCutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDeleteSelected;

  /**
   * Found by its own ID, separately from btnDeleteSelected. bind checks only that each ID exists
   * somewhere under the root, not how the views are nested.
   */
  @NonNull
  public final LinearLayoutCompat layoutBottom;

  @NonNull
  public final RecyclerView recyclerCuts;

  @NonNull
  public final MaterialToolbar toolbarManageCut;

  private ManageCutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDeleteSelected, @NonNull LinearLayoutCompat layoutBottom,
      @NonNull RecyclerView recyclerCuts, @NonNull MaterialToolbar toolbarManageCut) {
    this.rootView = rootView;
    this.btnDeleteSelected = btnDeleteSelected;
    this.layoutBottom = layoutBottom;
    this.recyclerCuts = recyclerCuts;
    this.toolbarManageCut = toolbarManageCut;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView attaches the view just as the inflater would,
    // while keeping the returned root as the layout's own top view.
    View root = inflater.inflate(R.layout.activity_manage_cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageCutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single exit for any missing child. break skips the constructor call
    // and lands at the error path with id still set to the lookup that failed.
    missingId: {
      id = R.id.btn_delete_selected;
      MaterialButton btnDeleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelected == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      LinearLayoutCompat layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.recycler_cuts;
      RecyclerView recyclerCuts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCuts == null) {
        break missingId;
      }

      id = R.id.toolbar_manage_cut;
      MaterialToolbar toolbarManageCut = ViewBindings.findChildViewById(rootView, id);
      if (toolbarManageCut == null) {
        break missingId;
      }

      return new ManageCutBinding((ConstraintLayout) rootView, btnDeleteSelected, layoutBottom,
          recyclerCuts, toolbarManageCut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
