package star.clustersquad.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import star.clustersquad.animation.SettingsHandlerAFX;

/**
 * Shows a preference screen kept in the app's preferences file. A fragment rooted at a nested
 * screen (ARG_PREFERENCE_ROOT) shows that screen of the last file given to newInstance.
 */
public class PrefsFragment extends PreferenceFragmentCompat {
    public static PrefsFragment m_currentInstance;
    private static int m_xmlRes;

    /** Called on the activity once the fragment's preferences exist. */
    public interface OnPreferenceCreated {
        void postPreferenceCreation();
    }

    public PrefsFragment() {
    }

    public static PrefsFragment newInstance(int xmlRes) {
        m_xmlRes = xmlRes;
        return new PrefsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName(SettingsHandlerAFX.PREFERENCES);
        setPreferencesFromResource(m_xmlRes, rootKey);
        m_currentInstance = this;
        if (getActivity() instanceof OnPreferenceCreated) {
            ((OnPreferenceCreated) getActivity()).postPreferenceCreation();
        }
    }
}
