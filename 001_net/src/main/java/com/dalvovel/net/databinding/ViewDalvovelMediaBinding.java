/*
 * Binds the media view layout, which holds a player view, a web view and a background image, to
 * typed fields alongside its ConstraintLayout root. The inflate overloads create the view tree
 * from the layout resource and pass its root to bind. bind resolves every child by id before
 * constructing the binding, so no field is ever null. When a child is absent, bind stops at the
 * first missing id in lookup order and throws an exception naming it.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvovel.net.R;
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;

public final class ViewDalvovelMediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DalvovelPlayerView dalvovelPlayerView;

  @NonNull
  public final DalvovelWebView dalvovelWebView;

  @NonNull
  public final ImageView backgroundHolder;

  private ViewDalvovelMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull DalvovelPlayerView dalvovelPlayerView, @NonNull DalvovelWebView dalvovelWebView,
      @NonNull ImageView backgroundHolder) {
    this.rootView = rootView;
    this.dalvovelPlayerView = dalvovelPlayerView;
    this.dalvovelWebView = dalvovelWebView;
    this.backgroundHolder = backgroundHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDalvovelMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dalvovel_media, parent, false);
    // Attaching is done here rather than by inflate so that the inflated root, not parent, is what
    // gets bound. parent must be non-null in this case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDalvovelMediaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.dalvovelPlayerView;
      DalvovelPlayerView dalvovelPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelPlayerView == null) {
        break missingId;
      }

      id = R.id.dalvovelWebView;
      DalvovelWebView dalvovelWebView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelWebView == null) {
        break missingId;
      }

      id = R.id.backgroundHolder;
      ImageView backgroundHolder = ViewBindings.findChildViewById(rootView, id);
      if (backgroundHolder == null) {
        break missingId;
      }

      return new ViewDalvovelMediaBinding((ConstraintLayout) rootView, dalvovelPlayerView,
          dalvovelWebView, backgroundHolder);
    }
    // getResourceName turns the numeric id into its resource name for the message, for example the
    // backgroundHolder entry when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
