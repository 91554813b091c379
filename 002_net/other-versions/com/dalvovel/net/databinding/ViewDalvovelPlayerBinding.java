/*
 * Gives typed access to the player layout, holding its ConstraintLayout root, the ExoPlayer
 * PlayerView and a volume ImageView. inflate creates the tree from the layout resource and
 * delegates to bind; bind resolves the two children by id and fails with a NullPointerException
 * naming the resource of the first one not found.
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
import com.google.android.exoplayer2.ui.PlayerView;

public final class ViewDalvovelPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerView dalvovelPlayerView;

  @NonNull
  public final ImageView volumeImageView;

  private ViewDalvovelPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerView dalvovelPlayerView, @NonNull ImageView volumeImageView) {
    this.rootView = rootView;
    this.dalvovelPlayerView = dalvovelPlayerView;
    this.volumeImageView = volumeImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters for the root, and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDalvovelPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dalvovel_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDalvovelPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The player view is resolved first, so if both children are absent the error names
      // dalvovelPlayerView.
      id = R.id.dalvovelPlayerView;
      PlayerView dalvovelPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelPlayerView == null) {
        break missingId;
      }

      id = R.id.volumeImageView;
      ImageView volumeImageView = ViewBindings.findChildViewById(rootView, id);
      if (volumeImageView == null) {
        break missingId;
      }

      return new ViewDalvovelPlayerBinding((ConstraintLayout) rootView, dalvovelPlayerView,
          volumeImageView);
    }
    // Reached only through a break from the block above, so id is the child lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
