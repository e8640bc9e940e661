/*
 * Hosts the radio settings as a preference fragment and keeps the on/off switch, the channel list
 * and a first-run tutorial entry in step with the shared MusicHandlerRadio and MainMenuActivity
 * state. onCreate builds a container with a generated id and loads the radio_paid preferences into
 * it; nested screens replace that container and go on the back stack. postPreferenceCreation runs
 * once the fragment's preferences exist: it syncs the widgets from startRadio and wires the
 * switch. onResume and onPause register the preference listener and pause or resume playback
 * through MusicHandlerRadio.state, as the playlist screen does, except that a back press that
 * leaves the screen skips the pause.
 */
package star.clustersquad.contexts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import star.clustersquad.R;
import star.clustersquad.animation.SettingsHandlerAFX;
import star.clustersquad.audio.ExoPlayerHandler;
import star.clustersquad.audio.MusicHandlerRadio;
import star.clustersquad.fragments.PrefsFragment;

public class RadioActivity extends AppCompatActivity implements IBaseActivity,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, PrefsFragment.OnPreferenceCreated,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Tutorial entry looked up in postPreferenceCreation and kept so anotherStep can remove it
     * later; null until that lookup finds it.
     */
    private PreferenceScreen radioact_tut;
    private SettingsHandlerAFX settingsHandler;
    /**
     * Id of the generated container, reused by onPreferenceStartScreen so nested screens replace
     * the same view.
     */
    private int m_fragmentID;
    /**
     * Set by a back press that leaves the screen, so the following onPause leaves playback alone;
     * a back that only closes a nested screen clears it. Reset in onResume.
     */
    private boolean backChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainMenuActivity.g_BaseActivity = this;

        SettingsHandlerAFX.currentActivity = 3;

        if (MainMenuActivity.musicHandlerRadio != null) {
            MainMenuActivity.musicHandlerRadio.setRadioActivity(this);
        } // End if

        // Must exist before onResume registers the listener, because onSharedPreferenceChanged
        // uses it without a null check.
        settingsHandler = new SettingsHandlerAFX(this, this, false);
        settingsHandler.valuesOnCreate();

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A generated id avoids clashing with ids declared in resources.
        m_fragmentID = View.generateViewId();
        ll.setId(m_fragmentID);

        setContentView(ll);

        // The root fragment is not added to the back stack, so the count is 0 on the top-level
        // screen; onBackPressed relies on that.
        getSupportFragmentManager().beginTransaction().
                replace(m_fragmentID, PrefsFragment.newInstance(R.xml.radio_paid)).commit();
    } // End function onCreate

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
                                           PreferenceScreen pref) {
        Log.i("LISTENER", "Preference Start screen");
        // Each nested screen gets a new fragment rooted at the tapped screen's key through
        // ARG_PREFERENCE_ROOT.
        PrefsFragment fragment = new PrefsFragment();

        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);


        // addToBackStack lets Back pop to the parent screen instead of closing the activity;
        // returning true marks the navigation as handled.
        getSupportFragmentManager().beginTransaction().
                replace(m_fragmentID, fragment, pref.getKey()).addToBackStack(null).
                commit();

        return true;
    } // End function

    @Override
    public void postPreferenceCreation() {
        // Nothing to sync until a fragment has published itself as m_currentInstance.
        if (PrefsFragment.m_currentInstance == null) {
            return;
        }
        SwitchPreference onOffRadio = (SwitchPreference)
                PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
        ListPreference channel = (ListPreference)
                PrefsFragment.m_currentInstance.findPreference("channel");
        radioact_tut = (PreferenceScreen)
                PrefsFragment.m_currentInstance.findPreference("radioact_tut");

        // The initial widget state comes from startRadio; with no handler, the widgets keep their
        // inflated values.
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (MainMenuActivity.musicHandlerRadio.startRadio) {
                Log.i("CHECK", "StartRadio YES");

                if (onOffRadio != null) {
                    onOffRadio.setTitle(R.string.radiob2);
                    onOffRadio.setChecked(true);
                } // End if

                if (channel != null) {
                    channel.setEnabled(true);
                } // End if
            } // End if
            else {
                Log.i("CHECK", "StartRadio NO");
                if (onOffRadio != null) {
                    onOffRadio.setTitle(R.string.radiob);
                    onOffRadio.setChecked(false);
                } // End if

                if (channel != null) {
                    channel.setEnabled(false);
                } // End if
            } // End else
        } // End if

        if (onOffRadio != null) {
            // The change listener runs before the switch stores the new value, so isChecked()
            // still holds the old state: false here means the user is turning the radio on.
            onOffRadio.setOnPreferenceChangeListener((preference, newValue) -> {
                if (preference != null) {
                    SwitchPreference onOffRadio1 = (SwitchPreference) preference;
                    if (!onOffRadio1.isChecked()) {
                        Log.i("CHECK", "OnOffRandom YES");
                        if (MainMenuActivity.musicHandlerRadio != null) {
                            MainMenuActivity.musicHandlerRadio.startRadio = true;
                            // startRadio is set before changeChannel is called.
                            MainMenuActivity.musicHandlerRadio.changeChannel();

                            preference.setTitle(R.string.radiob2);
                            onOffRadio1.setChecked(true);

                            if (channel != null) {
                                channel.setEnabled(true);
                            } // End if
                        } // End if


                        // Switching the radio on also counts as the first-run step for unpaid
                        // users who have a first-run state.
                        if ((!MainMenuActivity.paid) && (MainMenuActivity.currentFtueState != null)) {
                            anotherStep();
                        } // End if
                    } // End if
                    else {
                        Log.i("CHECK", "OnOffRandom NO");
                        if (MainMenuActivity.musicHandlerRadio != null) {
                            MainMenuActivity.musicHandlerRadio.startRadio = false;

                            if (MyService.instance != null) {
                                // Empty title and artist clear the song info shown by the service.
                                MyService.instance.UpdateSongInfo("", "");
                            } // End if
                            // The player is released only when no local file is playing, so file
                            // playback keeps running when the radio is switched off.
                            if (MainMenuActivity.musicHandlerRadio.filePlaying == false) {
                                MainMenuActivity.musicHandlerRadio.releasePlayer();
                            } // End if

                            preference.setTitle(R.string.radiob);
                            onOffRadio1.setChecked(false);

                            if (GLActivity.imgBtnPlay != null) {
                                GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_play);
                            } // End if

                            if (channel != null) {
                                channel.setEnabled(false);
                            } // End if
                        } // End if
                    } // End else
                } // End if

                // Returning false rejects the framework's own change; the title and checked state
                // were already set by hand above.
                return false;
            });
        } // End if

        // The tutorial entry stays only for unpaid users whose first-run state is RADIO_ACTIVITY;
        // a paid user, a null state or any other state removes it.
        PreferenceScreen preferenceScreen = PrefsFragment.m_currentInstance.getPreferenceScreen();
        if (!MainMenuActivity.paid) {
            if (MainMenuActivity.currentFtueState != null) {
                if ((!MainMenuActivity.currentFtueState.equals(
                        MainMenuActivity.FTUEStates.RADIO_ACTIVITY.name())) &&
                        preferenceScreen != null && radioact_tut != null) {
                    preferenceScreen.removePreference(radioact_tut);
                } // End if
            } //End if
            else {
                if (preferenceScreen != null && radioact_tut != null) {
                    preferenceScreen.removePreference(radioact_tut);
                } // End if
            } // End else
        } // End if
        else {
            if (preferenceScreen != null && radioact_tut != null) {
                preferenceScreen.removePreference(radioact_tut);
            } // End if
        } // End else
    } // End function

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // startMusic is set before valuesOnChange reads the changed preferences.
        settingsHandler.startMusic = true;
        settingsHandler.valuesOnChange(sharedPreferences);
    } // End function

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so preference changes are handled
        // only while this screen is in front.
        SharedPreferences mPrefs = getSharedPreferences("3dsdfdsfsdsjkljkls33", MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
            if (!GLActivity.pressedPause) {
                if (MusicHandlerRadio.state == 6) { //Paused by onPause().
                    try {
                        MyService.instance.ResumeExoplayer();
                        MusicHandlerRadio.state = 5;

                        if ((MainMenuActivity.musicHandlerRadio.filePlaying) &&
                                (GLActivity.imgBtnPlay != null)) {
                            GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_pause);
                        } // End if
                    }
                    catch (IllegalStateException e) {
                        MusicHandlerRadio.state = 8;
                    } // End try catch.
                } // End if
                else {
                    MyService.activityChanging = false;
                } // End else.
            } // End if
        } // End if

        // Cleared here so a pause that does not come from leaving by Back pauses playback again.
        backChosen = false;
    } // End function

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences mPrefs = getSharedPreferences("3dsdfdsfsdsjkljkls33", MODE_PRIVATE);
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);

        // A back press that leaves the screen skips the pause, so playback carries on into the
        // next screen.
        if (!backChosen) {
            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                if (!GLActivity.pressedPause) {
                    if (MusicHandlerRadio.state == 5) {
                        try {
                            MyService.instance.PauseExoplayer();
                            MusicHandlerRadio.state = 6;

                            if (GLActivity.imgBtnPlay != null) {
                                GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_play);
                            } // End if
                        }
                        catch (IllegalStateException e) {
                            MusicHandlerRadio.state = 8;
                        } // End try catch.
                    } // End if
                } // End if
            } // End if
        } // End if
    } // End function

    @Override
    public void onBackPressed() {
        // A count of 0 means Back closes the activity (true); otherwise it only pops a nested
        // screen, and the flag stays false.
        backChosen = getSupportFragmentManager().getBackStackEntryCount() == 0;
        Log.i("Back Check", "Here back...");
        MyService.activityChanging = true;
        // Unpaid users advance the first-run step before leaving; both branches then do the normal
        // back handling.
        if (!MainMenuActivity.paid) {
            anotherStep();
            super.onBackPressed();
        } // End if
        else {
            super.onBackPressed();
        } // End else
    } // End function

    /**
     * Acts only while the first-run state is RADIO_ACTIVITY. It removes the tutorial entry, drops
     * the head of statesQueue and stores the new head's name in the editor and in
     * currentFtueState. For example, with a queue of RADIO_ACTIVITY followed by one more state,
     * the second state becomes current and is saved. If the queue then holds nothing, peek gives
     * null and the stored and current values stay as they were.
     */
    private void anotherStep() {
        if ((MainMenuActivity.currentFtueState != null) &&
                (MainMenuActivity.currentFtueState.equals(MainMenuActivity.FTUEStates.RADIO_ACTIVITY.name()))) {
            if (radioact_tut != null) {
                // Removed from the fragment currently on screen, the same one
                // postPreferenceCreation searched.
                PrefsFragment.m_currentInstance.getPreferenceScreen().removePreference(radioact_tut);
            } // End if

            MainMenuActivity.FTUEStates removingst = MainMenuActivity.statesQueue.peek();
            MainMenuActivity.statesQueue.remove(removingst);

            MainMenuActivity.FTUEStates nextst = MainMenuActivity.statesQueue.peek();

            String nextst_name = "";
            if (nextst != null) {
                nextst_name = nextst.name();
                MainMenuActivity.editor.putString("sd2dsfZf1gZ", nextst_name);
            } // End if

            // apply() runs even when no new state was written, and the write happens in the
            // background.
            MainMenuActivity.editor.apply();

            if (nextst != null) {
                MainMenuActivity.currentFtueState = nextst_name;
            } // End if
        } // End if
    } // End function

    @Override
    public Context getContext() {
        return this;
    } // End function

} // End class.
