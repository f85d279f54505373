/*
 * Binds the activity_template_downloader_screen_social layout: a progress bar, two images, a text
 * view, a toolbar, and an included upgrade section wrapped in its own ProUpgradeBinding. The root
 * LinearLayout is stored twice, as rootView and as the public container field, so both references
 * are the same object. Both inflate overloads end in bind, which resolves each child by ID and
 * throws a NullPointerException naming the first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.cutpaste.util.R;

public final class TemplateDownloaderSocialBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set in bind from the root itself rather than from a lookup, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imgStartDownloading;

  /**
   * Wraps the view found under ID layout_update. It is built by ProUpgradeBinding.bind only after
   * that view was found.
   */
  @NonNull
  public final ProUpgradeBinding layoutUpdate;

  @NonNull
  public final TextView textView;

  @NonNull
  public final MaterialToolbar toolbarDownloadTemplate;

  private TemplateDownloaderSocialBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ProgressBar downloadProgressBar,
      @NonNull ImageView imageView, @NonNull ImageView imgStartDownloading,
      @NonNull ProUpgradeBinding layoutUpdate, @NonNull TextView textView,
      @NonNull MaterialToolbar toolbarDownloadTemplate) {
    this.rootView = rootView;
    this.container = container;
    this.downloadProgressBar = downloadProgressBar;
    this.imageView = imageView;
    this.imgStartDownloading = imgStartDownloading;
    this.layoutUpdate = layoutUpdate;
    this.textView = textView;
    this.toolbarDownloadTemplate = toolbarDownloadTemplate;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateDownloaderSocialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateDownloaderSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing. Attaching, if requested, is done by addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_template_downloader_screen_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateDownloaderSocialBinding bind(@NonNull View rootView) {
    int id;
    // Because container is cast before any lookup, a root that is not a LinearLayout throws
    // ClassCastException before any missing child could be reported.
    missingId: {
      // The root layout doubles as the container view
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.downloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imgStartDownloading;
      ImageView imgStartDownloading = ViewBindings.findChildViewById(rootView, id);
      if (imgStartDownloading == null) {
        break missingId;
      }

      id = R.id.layout_update;
      // The include is fetched as a plain View so that its presence can be checked by ID before
      // ProUpgradeBinding.bind receives it.
      View layoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdate == null) {
        break missingId;
      }
      ProUpgradeBinding binding_layoutUpdate = ProUpgradeBinding.bind(layoutUpdate);

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar_download_template;
      MaterialToolbar toolbarDownloadTemplate = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDownloadTemplate == null) {
        break missingId;
      }

      // rootView and container are passed as separate arguments but refer to the same
      // LinearLayout.
      return new TemplateDownloaderSocialBinding((LinearLayout) rootView, container,
          downloadProgressBar, imageView, imgStartDownloading, binding_layoutUpdate, textView,
          toolbarDownloadTemplate);
    }
    // id holds the last lookup attempted, which after a break is the missing one. For example, a
    // missing imgStartDownloading leaves id at that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
