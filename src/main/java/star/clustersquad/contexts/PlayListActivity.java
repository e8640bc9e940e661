/*
 * Shows the radio handler's song list as tappable rows and hands the chosen row back to
 * GLActivity, while pausing and resuming the shared ExoPlayer along with this screen. onCreate
 * copies the handler's songsList into the list the adapter owns; a tap sends the row position back
 * as the "songIndex" extra and finishes the screen. onPause and onResume use the static
 * MusicHandlerRadio.state as a handshake: pause happens only from 5, which then becomes 6, and
 * resume only from 6, which goes back to 5. Playback the user paused (pressedPause) is never
 * touched.
 */
package star.clustersquad.contexts;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import star.clustersquad.R;
import star.clustersquad.audio.ExoPlayerHandler;
import star.clustersquad.audio.MusicHandlerRadio;

public class PlayListActivity extends ListActivity implements IBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this screen the shared MainMenuActivity.g_BaseActivity before anything else runs.
        MainMenuActivity.g_BaseActivity = this;

        setContentView(R.layout.playlist);

        // The adapter gets its own copy of the song maps; if the handler or its songsList is null,
        // the copy stays empty and the list shows no rows.
        ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (MainMenuActivity.musicHandlerRadio.songsList != null) {
                songsListData.addAll(MainMenuActivity.musicHandlerRadio.songsList);
            }
        } // End if

        // Each map's "songTitle" and "songArtist" values fill the matching TextViews in
        // playlist_item, pairing the keys and ids by position.
        ListAdapter adapter = new SimpleAdapter(this, songsListData,
                R.layout.playlist_item, new String[]{"songTitle", "songArtist"}, new int[]{
                R.id.songTitle, R.id.songArtist});
        setListAdapter(adapter);

        ListView lv = getListView();

        lv.setOnItemClickListener((parent, view, position, id) -> {

            // REORDER_TO_FRONT brings an existing GLActivity forward instead of stacking a new
            // one.
            Intent data = new Intent(PlayListActivity.this, GLActivity.class);
            data.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            data.putExtra("songIndex", position);
            setResult(999, data);
            // Both GLActivity flags are set before finish(), so they are already in place when the
            // result reaches GLActivity.
            GLActivity.pressedPause = false;
            GLActivity.newFile = true;
            finish();
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
            if (!GLActivity.pressedPause) {

                // Resumes only what onPause paused (state 6); any other state just clears the
                // activityChanging flag that onBackPressed set.
                if (MusicHandlerRadio.state == 6) { // Paused by onPause().
                    try {
                        MyService.instance.ResumeExoplayer();
                        MusicHandlerRadio.state = 5;
                        if ((MainMenuActivity.musicHandlerRadio.filePlaying) && (GLActivity.imgBtnPlay != null)) {
                            GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_pause);
                        } // End if
                    }
                    catch (IllegalStateException ise) {
                        // A failed player call leaves state 8, which matches neither the 5 nor the
                        // 6 test, so later lifecycle calls leave the player alone.
                        MusicHandlerRadio.state = 8;
                    } // End try catch.
                } //End if
                else {
                    MyService.activityChanging = false;
                } // End else.
            } // End if
        } // End if
    } // End function


    @Override
    protected void onPause() {
        super.onPause();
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
                    catch (IllegalStateException ise) {
                        MusicHandlerRadio.state = 8;
                    } // End try catch.
                } // End if
            } // End if
        } // End if
    } // End function


    @Override
    public void onBackPressed() {
        // Set before leaving so the change of screen is flagged while the transition runs.
        MyService.activityChanging = true;
        super.onBackPressed();
    } // End function

    @Override
    public Context getContext() {
        return this;
    } // End function

} // End class.
