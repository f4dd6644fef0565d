/*
 * Stand-in for androidx.viewbinding.ViewBinding (artifact androidx.databinding:viewbinding), which
 * the registry here does not serve. Balloon's compiled view-binding classes implement this
 * interface, so Balloon (the home's "otro día" hint) cannot load without it. It is the whole
 * interface: the root view of an inflated layout binding.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
