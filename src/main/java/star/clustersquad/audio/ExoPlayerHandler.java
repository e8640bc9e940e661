package star.clustersquad.audio;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import star.clustersquad.musicvisualization.VisualizerHandler;

/**
 * The one holder of the app's player. The player is created when something is first played and
 * is gone again once released; the spectrum visualizer follows it.
 */
public class ExoPlayerHandler
{
    private static final ExoPlayerHandler exoPlayerHandler = new ExoPlayerHandler();
    private final VisualizerHandler visualizerHandler = new VisualizerHandler();
    private ExoPlayer player;

    public static ExoPlayerHandler GetExoplayerhandler()
    {
        return exoPlayerHandler;
    }

    /** The current player, or null while nothing has been played since the last release. */
    public ExoPlayer exoPlayerInstance()
    {
        return player;
    }

    /**
     * Plays the uri, creating the player first where there is none. The listener is added to a new
     * player only.
     */
    public void play(Context context, Uri uri, Player.Listener listener)
    {
        if (player == null)
        {
            ExoPlayer newPlayer = new ExoPlayer.Builder(context).build();
            newPlayer.addListener(listener);
            newPlayer.addListener(new Player.Listener()
            {
                @Override
                public void onIsPlayingChanged(boolean isPlaying)
                {
                    if (isPlaying)
                    {
                        visualizerHandler.start(newPlayer.getAudioSessionId());
                    }
                }
            });
            player = newPlayer;
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
    }

    /** Stops and frees the player. */
    public void release()
    {
        if (player != null)
        {
            visualizerHandler.release();
            player.release();
            player = null;
        }
    }
}
