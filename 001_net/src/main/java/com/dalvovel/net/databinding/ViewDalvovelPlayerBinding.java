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
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * A view binding class for the layout file R.layout.view_dalvovel_player.
 * This class holds references to all the views in the corresponding layout.
 */
public final class ViewDalvovelPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StyledPlayerView dalvovelPlayerView;

  @NonNull
  public final ImageView volumeImageView;

  private ViewDalvovelPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull StyledPlayerView dalvovelPlayerView, @NonNull ImageView volumeImageView) {
    this.rootView = rootView;
    this.dalvovelPlayerView = dalvovelPlayerView;
    this.volumeImageView = volumeImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new instance of {@link R.layout#view_dalvovel_player} from the given LayoutInflater.
   * This method does not attach the new view to its parent.
   */
  @NonNull
  public static ViewDalvovelPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new instance of {@link R.layout#view_dalvovel_player} from the given LayoutInflater.
   * 
   * <p>This can be used when you need to handle attaching the new view to its parent manually.
   * This will attach the new view to the parent when {@code attachToParent} is {@code true}.
   * 
   * @param inflater the LayoutInflater to be used to inflate the view
   * @param parent an optional parent to be used for the new view
   * @param attachToParent whether the view should be attached to the parent
   */
  @NonNull
  public static ViewDalvovelPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflated root gets matching layout params. Attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.view_dalvovel_player, parent, false);
    // With attachToParent true and a null parent, the addView call below throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind the given view to a new instance of ViewBinding.
   */
  @NonNull
  public static ViewDalvovelPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before its null check, so breaking out leaves id naming the first
    // missing view. The lookup order decides which view is reported.
    missingId: {
      id = R.id.dalvovelPlayerView;
      StyledPlayerView dalvovelPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelPlayerView == null) {
        break missingId;
      }

      id = R.id.volumeImageView;
      ImageView volumeImageView = ViewBindings.findChildViewById(rootView, id);
      if (volumeImageView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new ViewDalvovelPlayerBinding((ConstraintLayout) rootView, dalvovelPlayerView,
          volumeImageView);
    }
    // Reached only when a required view was not found, and id still holds that view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
