/*
 * Wraps the dialog popup web view layout: either inflate overload builds the view tree and passes
 * its root to bind, which finds the close button and the DalvovelWebView by id and returns a
 * holder exposing them along with the root. The holder's fields are final, so each inflated tree
 * needs its own binding.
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
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;

public final class FragmentDialogPopupWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closePopupWebViewBtn;

  @NonNull
  public final DalvovelWebView popupWebView;

  private FragmentDialogPopupWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closePopupWebViewBtn, @NonNull DalvovelWebView popupWebView) {
    this.rootView = rootView;
    this.closePopupWebViewBtn = closePopupWebViewBtn;
    this.popupWebView = popupWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here; only the optional addView below does, so with
    // attachToParent false the caller must attach the returned root.
    View root = inflater.inflate(R.layout.fragment_dialog_popup_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null; for example, a layout without
    // popupWebView leaves id set to R.id.popupWebView, and the error reports that resource name.
    missingId: {
      id = R.id.closePopupWebViewBtn;
      ImageView closePopupWebViewBtn = ViewBindings.findChildViewById(rootView, id);
      if (closePopupWebViewBtn == null) {
        break missingId;
      }

      id = R.id.popupWebView;
      DalvovelWebView popupWebView = ViewBindings.findChildViewById(rootView, id);
      if (popupWebView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentDialogPopupWebviewBinding((ConstraintLayout) rootView,
          closePopupWebViewBtn, popupWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
