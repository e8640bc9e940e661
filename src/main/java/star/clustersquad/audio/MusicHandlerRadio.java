package star.clustersquad.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import star.clustersquad.R;
import star.clustersquad.animation.SettingsHandlerAFX;
import star.clustersquad.contexts.MyService;
import star.clustersquad.contexts.RadioActivity;

/**
 * Plays the songs found in the device's music folder and the radio channels. state tells the
 * screens how playback stands: 5 playing, 6 paused by an activity's onPause, 8 a player error.
 */
public class MusicHandlerRadio implements Player.Listener
{
    public static int state;
    /** One map per song: "songTitle", "songArtist" and "songPath". */
    public final ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    /** A song file, not the radio, is what plays. */
    public boolean filePlaying;
    /** The radio is switched on. */
    public boolean startRadio;
    private final Context context;
    private RadioActivity radioActivity;

    public MusicHandlerRadio(Context context)
    {
        this.context = context.getApplicationContext();
        findSongs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
    }

    /** Adds the audio files under the folder, title and artist from their tags or the file name. */
    private void findSongs(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        for (File file : files)
        {
            String name = file.getName();
            if (file.isDirectory())
            {
                findSongs(file);
            }
            else if (name.matches("(?i).+\\.(mp3|wav|ogg|m4a|aac|flac)"))
            {
                HashMap<String, String> song = new HashMap<>();
                String title = null;
                String artist = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try
                {
                    retriever.setDataSource(file.getPath());
                    title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                }
                catch (RuntimeException e)
                {
                    // Unreadable tags: the file name stands in.
                }
                song.put("songTitle", title != null ? title : name.substring(0, name.lastIndexOf('.')));
                song.put("songArtist", artist != null ? artist : "");
                song.put("songPath", file.getPath());
                songsList.add(song);
            }
        }
    }

    public void setRadioActivity(RadioActivity radioActivity)
    {
        this.radioActivity = radioActivity;
    }

    /** Plays the song at index of songsList. */
    public void playSong(int index)
    {
        HashMap<String, String> song = songsList.get(index);
        play(Uri.fromFile(new File(song.get("songPath"))));
        filePlaying = true;
        if (MyService.instance != null)
        {
            MyService.instance.UpdateSongInfo(song.get("songTitle"), song.get("songArtist"));
        }
    }

    /** Plays the stream of the channel chosen on the radio screen. */
    public void changeChannel()
    {
        String[] urls = context.getResources().getStringArray(R.array.channel_urls);
        SharedPreferences preferences = context.getSharedPreferences(SettingsHandlerAFX.PREFERENCES, Context.MODE_PRIVATE);
        int index = Math.max(0, Arrays.asList(urls).indexOf(preferences.getString("channel", urls[0])));
        play(Uri.parse(urls[index]));
        filePlaying = false;
        if (MyService.instance != null)
        {
            MyService.instance.UpdateSongInfo(context.getResources().getStringArray(R.array.channel_names)[index],
                    context.getString(R.string.radio));
        }
    }

    private void play(Uri uri)
    {
        ExoPlayerHandler.GetExoplayerhandler().play(context, uri, this);
        state = 5;
    }

    /** Stops and frees the player. */
    public void releasePlayer()
    {
        ExoPlayerHandler.GetExoplayerhandler().release();
        filePlaying = false;
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error)
    {
        state = 8;
        if (radioActivity != null && !radioActivity.isFinishing())
        {
            Toast.makeText(radioActivity, R.string.radio_error, Toast.LENGTH_LONG).show();
        }
    }
}
