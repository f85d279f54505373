/*
 * Keeps typed references to the processing layout's root and its two required children, the photo
 * and the scan line. inflate builds the view tree and passes it to bind, which finds each child by
 * id and either returns a complete binding or throws.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.km.cutpaste.util.R;

/**
 * Binding for processing: the photo being processed and the scan line moving over it.
 */
public final class ProcessingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView photoView;

  @NonNull
  public final View scanLine;

  private ProcessingBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView photoView, @NonNull View scanLine) {
    this.rootView = rootView;
    this.photoView = photoView;
    this.scanLine = scanLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never inflated straight into the parent. The parent is only added to on the
    // next lines, so it must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still naming the missing view,
    // so the single throw below reports whichever child was absent first.
    missingId: {
      id = R.id.photo_view;
      AppCompatImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.scan_line;
      View scanLine = ViewBindings.findChildViewById(rootView, id);
      if (scanLine == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new ProcessingBinding((ConstraintLayout) rootView, photoView, scanLine);
    }
    // The numeric id becomes its resource name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
