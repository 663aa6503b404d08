/*
 * Single-method callback that takes an Android Context and returns an int.
 */
package callbacks;

import android.content.Context;

public interface ContextFunction
{
    int compute(Context context);
}
