/*
 * Shared base for fragments hosted by MainActivity. popSelf removes the fragment by popping the
 * back stack to the entry named with its simple class name, so it only works if the fragment was
 * added under that name. onStop returns the activity's toolbar to its home state.
 */
package app.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;

public class BaseFragment extends Fragment {

    /**
     * Does nothing while the activity is detached or finishing. Otherwise it casts to MainActivity
     * without checking, so the host must be one.
     */
    public void popSelf() {
        if (isActivityUnavailable())
            return;

        MainActivity mainActivity = (MainActivity) getActivity();
        String tag = getClass().getSimpleName();
        if (!mainActivity.isFinishing()) {
            // Pop the back stack up to and including this fragment's entry
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            // Example: for a ProfileFragment the tag is "ProfileFragment", and every entry from
            // the top down to that one is removed.
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * True when the fragment is detached, giving a null activity, or when its activity is
     * finishing.
     */
    public boolean isActivityUnavailable() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Home state: the app name as title, no title icon, back or done icon, and the more and
        // add icons shown.
        if (!isActivityUnavailable() && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setBackIconVisible(false);
            mainActivity.setTitleIcon(null);
            mainActivity.setTitleText(getString(R.string.app_name));
            mainActivity.setMoreIconVisible(true);
            mainActivity.setAddIconVisible(true);
            mainActivity.setDoneIconVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
