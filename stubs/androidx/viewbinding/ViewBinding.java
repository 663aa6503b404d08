/*
 * Stand-in for AndroidX's ViewBinding interface (androidx.viewbinding), which no registry here
 * serves: only what the generated bindings call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
