/*
 * Gives typed access to the views of the activity_main layout. inflate builds the layout and
 * passes its root to bind, which looks up five required children by id. bind wraps them and the
 * root in one immutable object, or throws if any is missing, so callers can use every field
 * without null checks. getRoot returns the RelativeLayout that the layout was inflated into.
 */
package com.cysatix.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cysatix.fx.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final Button btnPaygo;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView level;

  @NonNull
  public final Button nextLevelButton;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull TextView appTitle,
      @NonNull Button btnPaygo, @NonNull ImageView imageView2, @NonNull TextView level,
      @NonNull Button nextLevelButton) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.btnPaygo = btnPaygo;
    this.imageView2 = imageView2;
    this.level = level;
    this.nextLevelButton = nextLevelButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root by hand, so parent must be non-null
    // when attachToParent is true. bind then runs in both cases.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the id of the view that was not found.
    int id;
    // Each lookup sets id before searching, so breaking out leaves id naming the first missing
    // view. The method returns only when all five views are found.
    missingId: {
      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.btn_paygo;
      Button btnPaygo = ViewBindings.findChildViewById(rootView, id);
      if (btnPaygo == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.level;
      TextView level = ViewBindings.findChildViewById(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.next_level_button;
      Button nextLevelButton = ViewBindings.findChildViewById(rootView, id);
      if (nextLevelButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainBinding((RelativeLayout) rootView, appTitle, btnPaygo, imageView2,
          level, nextLevelButton);
    }
    // getResourceName turns the numeric id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
