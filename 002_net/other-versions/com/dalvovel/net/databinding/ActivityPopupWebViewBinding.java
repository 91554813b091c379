/*
 * Binds the popup web view layout to typed fields: inflate builds the view tree from the layout
 * resource, then hands its root to bind, which looks up the close button and the DalvovelWebView
 * by id and wraps them with the root in one immutable holder. Both child views must exist, or bind
 * throws before any holder is created.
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

public final class ActivityPopupWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final DalvovelWebView webView;

  private ActivityPopupWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeBtn, @NonNull DalvovelWebView webView) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPopupWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPopupWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root itself, so parent only supplies
    // layout parameters; attachToParent true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.activity_popup_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPopupWebViewBinding bind(@NonNull View rootView) {
    int id;
    // The id variable always holds the id being looked up, so after a break it names the first
    // missing view in the exception message.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.webView;
      DalvovelWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityPopupWebViewBinding((ConstraintLayout) rootView, closeBtn, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
