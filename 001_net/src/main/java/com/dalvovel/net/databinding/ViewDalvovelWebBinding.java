/*
 * View binding for the view_dalvovel_web layout, whose root must be a ConstraintLayout: inflate
 * builds the view tree and hands it to bind, which wraps the root by casting it.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovel.net.R;

public final class ViewDalvovelWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ViewDalvovelWebBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; if attachToParent is true, parent must not be null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.view_dalvovel_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDalvovelWebBinding bind(@NonNull View rootView) {
    return new ViewDalvovelWebBinding((ConstraintLayout) rootView);
  }
}
