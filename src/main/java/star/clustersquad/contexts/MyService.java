/*
 * Runs as a started service and publishes itself in a static field, so the screens can pause and
 * resume the shared player and show the current song. Pause and resume act on the player held by
 * ExoPlayerHandler and do nothing while there is none. The notification channel is created in
 * onCreate, before startForeground can use it. Destroying the service releases the player.
 */
package star.clustersquad.contexts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.google.android.exoplayer2.ExoPlayer;

import star.clustersquad.R;
import star.clustersquad.audio.ExoPlayerHandler;

/**
 * Keeps the music going while the screens come and go, and shows the song that plays in its
 * ongoing notification.
 */
public class MyService extends Service
{
    /**
     * Set in onCreate and cleared in onDestroy, so callers must check it for null.
     */
    public static MyService instance;
    /** Set when a screen is left with back; the next screen's onResume clears it. */
    public static boolean activityChanging;
    private static final String CHANNEL_ID = "music";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.music), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service if it is killed; the intent is not
        // used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered; screens reach the service through instance instead.
        return null;
    }

    @Override
    public void onDestroy()
    {
        // The player is released before instance is cleared.
        ExoPlayerHandler.GetExoplayerhandler().release();
        instance = null;
        super.onDestroy();
    }

    public void PauseExoplayer()
    {
        ExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        if (player != null)
        {
            player.pause();
        }
    }

    public void ResumeExoplayer()
    {
        ExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        if (player != null)
        {
            player.play();
        }
    }

    /** Shows the song in the ongoing notification; empty strings clear it. */
    public void UpdateSongInfo(String title, String artist)
    {
        // When both strings are empty, the service leaves the foreground and removes the
        // notification; otherwise startForeground replaces it under the same id.
        if (title.isEmpty() && artist.isEmpty())
        {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            return;
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(artist)
                .setOngoing(true)
                .build());
    }
}
