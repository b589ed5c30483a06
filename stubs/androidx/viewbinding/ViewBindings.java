/*
 * Stand-in for androidx.viewbinding.ViewBindings (the view binding runtime, not on the registries
 * reachable here), written for this project: only what the binding classes use.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Lookups used by the bind methods of binding classes. */
public class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the view with the given id among the descendants of rootView, leaving rootView itself
     * out; null when there is none.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
