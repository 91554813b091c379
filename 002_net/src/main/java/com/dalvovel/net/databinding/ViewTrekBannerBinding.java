/*
 * Binds the banner layout, whose only required child is the backgroundHolder ImageView, to a
 * holder object. inflate produces the view tree and calls bind, which looks that child up by id
 * under the root and either returns the holder or throws a NullPointerException naming the missing
 * resource.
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

public final class ViewTrekBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundHolder;

  private ViewTrekBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundHolder) {
    this.rootView = rootView;
    this.backgroundHolder = backgroundHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrekBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTrekBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; when attachToParent is true, parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.view_trek_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTrekBannerBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the break can only be taken while id is R.id.backgroundHolder.
    missingId: {
      id = R.id.backgroundHolder;
      ImageView backgroundHolder = ViewBindings.findChildViewById(rootView, id);
      if (backgroundHolder == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ViewTrekBannerBinding((ConstraintLayout) rootView, backgroundHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
