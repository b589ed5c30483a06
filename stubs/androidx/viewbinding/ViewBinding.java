// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not reachable
// from Maven Central). Written from its use: the interface that the Cs*Binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A type which binds the views in a layout XML to fields. */
public interface ViewBinding {
    /** Returns the outermost view in the associated layout file. */
    @NonNull
    View getRoot();
}
