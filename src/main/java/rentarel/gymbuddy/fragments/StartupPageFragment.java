/*
 * Base for pages that report whether the user chose them as startup page.
 */
package rentarel.gymbuddy.fragments;

import androidx.fragment.app.Fragment;

public abstract class StartupPageFragment extends Fragment {
    public abstract boolean isStartupPage();
}
