/* Stand-in for androidx.viewbinding (its AAR is served only from Google's repository): the
 * interface the hand-written bindings in app.binding implement. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
