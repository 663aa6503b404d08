/*
 * Single-method callback that performs an action on a given View and returns nothing.
 */
package callbacks;

import android.view.View;

public interface ViewAction
{
    void apply(View v);
}
