/*
 * Foreground playback service that owns the Playlist it plays and one MediaPlayer at a time, made
 * fresh for each track. Screens bind to it or send action intents; a PLAY for a playlist it does
 * not hold fires that playlist's load PendingIntent and parks the index until a playlist manager
 * hands the loaded playlist back through onPlaylistLoaded or onPlaylistExpanded. State goes from
 * Stopped to Preparing to Playing, can switch between Playing and Paused, and returns to Stopped;
 * each change is copied into the playlist and broadcast locally. The cache service is bound at
 * creation, so downloaded url tracks play from their file.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * The player: plays a playlist's tracks with MediaPlayer, bound by the screens and started with
 * the actions it hands out. Asset tracks are opened under the playlist folder, url tracks from
 * the cache when AudioCacheService holds a copy, live streams from their URL. Each change goes out
 * as a local broadcast; while playing, a notification opens the playlist's screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.";
    private static final String ACTION_PREFIX = PREFIX + "audio.action.";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final int NOTIFICATION_ID = 428900;

    /** The running instance, for the playlist managers' static calls. */
    private static AudioService running;

    /** The index PLAY starts at when its intent names none. */
    public int startIndex;

    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem = AudioItem.empty();
    /**
     * True while the current track is read from its remote uri rather than a local file.
     */
    private boolean streaming;
    /**
     * Read only when a START action arrives.
     */
    private boolean autoPlay;
    /** A PLAY for a playlist this service doesn't hold yet waits here for the playlist. */
    private String waitingPlaylistId;
    /**
     * The index to play once the awaited playlist arrives; it only matters while waitingPlaylistId
     * is set.
     */
    private int waitingIndex = -1;
    /**
     * Main-thread handler: hand-overs from static callers are posted here, so playlist changes
     * happen on the main thread like onStartCommand.
     */
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    /**
     * Null until the bind completes and again after a disconnect; play then streams every url
     * track.
     */
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other kind of binder leaves cacheService null.
            if (binder instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /** A playlist manager loaded a playlist: the service takes it when it holds or awaits it. */
    public static void onPlaylistLoaded(Playlist playlist) {
        handOver(playlist);
    }

    /** A playlist manager expanded a playlist: the service takes it when it holds or awaits it. */
    public static void onPlaylistExpanded(Playlist playlist) {
        handOver(playlist);
    }

    private static void handOver(final Playlist loaded) {
        final AudioService service = running;
        // With no running service or no playlist, the hand-over is dropped.
        if (service == null || loaded == null) {
            return;
        }
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                // A new version of the held playlist replaces it and keeps the current track; an
                // awaited playlist is taken and its parked index is played.
                if (loaded.matches(service.playlist)) {
                    service.setPlaylist(loaded);
                } else if (loaded.id.equals(service.waitingPlaylistId)) {
                    // Cleared first, so a later hand-over of the same playlist takes the first
                    // branch and only updates it.
                    service.waitingPlaylistId = null;
                    service.setPlaylist(loaded);
                    service.play(service.waitingIndex);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        ConnectivityHelper.init(this);
        // BIND_AUTO_CREATE creates the cache service if needed; cacheService stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Channels exist only from Android O on; the compat builder ignores the channel id on
        // older versions, and IMPORTANCE_LOW posts the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_player", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before the cache service is unbound and the static reference is
        // cleared.
        release();
        unbindService(cacheConnection);
        // The static is cleared only if no newer instance has already replaced it.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            // -1 names no track: nothing of the screen's playlist has been played yet.
            if (index == -1) {
                index = startIndex;
            }
            String playlistId = intent.getStringExtra(PREFIX + "extra.PLAYLIST_ID");
            PendingIntent load = intent.getParcelableExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT");
            // A load starts only when both the id and the load intent are given and the held
            // playlist is a different one or none; otherwise the held playlist plays directly.
            if (playlistId != null && load != null && (playlist == null || !playlistId.equals(playlist.id))) {
                waitingPlaylistId = playlistId;
                waitingIndex = index;
                try {
                    load.send();
                } catch (PendingIntent.CanceledException e) {
                    // The load intent was cancelled, so the wait is dropped and nothing plays.
                    waitingPlaylistId = null;
                }
            } else if (state == PlaybackState.Paused && playlist != null && index == playlist.getCurrentIndex()) {
                // The same index as the paused track resumes from where it stopped instead of
                // restarting it.
                resume();
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // When advance or moveToPrevious returns false, nothing is played and the state stays
            // as it was.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (getPrevAction().equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                play(playlist.getCurrentIndex());
            }
        } else if ((ACTION_PREFIX + "START").equals(action)) {
            // START plays only when autoPlay is on, nothing is loaded and a playlist is held, so a
            // repeated START never restarts playback.
            if (autoPlay && state == PlaybackState.Stopped && playlist != null) {
                play(startIndex);
            }
        }
        // Not sticky: a service killed by the system is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    public String getNextAction() {
        return ACTION_PREFIX + "NEXT";
    }

    public String getPrevAction() {
        return ACTION_PREFIX + "PREVIOUS";
    }

    /**
     * Hands a playlist to the player. A new version of the playlist it plays keeps the current
     * track where the new one still has it.
     */
    public void setPlaylist(Playlist newPlaylist) {
        // Only a matching playlist arriving while a track is loaded or preparing carries over the
        // position: e.g. the current track moved from index 3 to 5 after an expansion, so index 5
        // becomes current; a track that is no longer listed leaves the new playlist's own index.
        if (newPlaylist != null && newPlaylist.matches(playlist) && state != PlaybackState.Stopped) {
            int index = newPlaylist.indexOf(currentItem);
            if (index >= 0) {
                newPlaylist.setCurrentIndex(index);
            }
        }
        playlist = newPlaylist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Plays the track at index of the playlist. */
    void play(int index) {
        // With no playlist or an invalid index, an error is broadcast and the current player is
        // left untouched.
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        // The previous player is released before a new one is made, so at most one exists.
        release();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // A fresh player for each track, with this service receiving its prepared, completion and
        // error callbacks.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            streaming = false;
            if (currentItem.isAsset()) {
                String folder = playlist.folder;
                // Asset paths are relative to the playlist folder: e.g. folder "songs" and uri
                // "a.mp3" open "songs/a.mp3", and with no folder the uri itself is opened.
                String path = folder != null && folder.length() > 0 ? folder + "/" + currentItem.uri : currentItem.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                // The cached copy is used only when the cache service is bound, reports the uri as
                // cached, and the file still exists; otherwise the uri is streamed.
                String cached = cacheService != null && cacheService.isCached(currentItem.uri) ? cacheService.getCachedPath(currentItem.uri) : "";
                if (cached.length() > 0 && new File(cached).exists()) {
                    player.setDataSource(cached);
                } else {
                    streaming = true;
                    player.setDataSource(currentItem.uri);
                }
            }
            // Preparing and TRACK_CHANGED go out before prepareAsync, so screens update before the
            // track is ready; playback itself starts in onPrepared.
            setState(PlaybackState.Preparing);
            broadcast("TRACK_CHANGED");
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening the source stops playback and reports the exception's
            // message, or its toString when the message is null.
            stop();
            broadcastError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only here; after that the title is broadcast and the service goes
        // foreground with its notification.
        mp.start();
        setState(PlaybackState.Playing);
        Intent text = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", currentItem.title);
        broadcastManager.sendBroadcast(text);
        startForeground(NOTIFICATION_ID, notification());
    }

    /** At the end of a track the playlist moves on as its repeat and shuffle modes say. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the playlist cannot advance, the player stops and leaves the foreground.
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        broadcastError("Unable to play " + currentItem.title + " (" + what + ", " + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void pause() {
        // Only a playing track can pause; while Preparing or Stopped this does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void resume() {
        // Reached only from onStartCommand while Paused, when a player always exists.
        player.start();
        setState(PlaybackState.Playing);
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
        // Passing true also removes the playing notification.
        stopForeground(true);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void seekTo(int position) {
        // Seeking needs a loaded track; while Preparing or Stopped the call is ignored and nothing
        // is broadcast.
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(position);
            Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** A track is loaded: playing or paused. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The current track plays from its URL rather than from a local file. */
    public boolean isStreaming() {
        // streaming is reset only by the next play, so the stopped check hides a stale value.
        return streaming && state != PlaybackState.Stopped;
    }

    public AudioItem getCurrentItem() {
        // A stopped service reports the empty item, even though currentItem still holds the last
        // track.
        return state == PlaybackState.Stopped ? AudioItem.empty() : currentItem;
    }

    public String getCurrentTitle() {
        return getCurrentItem().title;
    }

    /** The position in milliseconds, -1 when no track is loaded. */
    public int getPosition() {
        // Guarded because player is null after stop, and while Preparing the position is not yet
        // meaningful.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : 0;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // Without a playlist the mode is dropped, and the getters then report OFF and SEQUENTIAL.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Copied into the playlist so whoever holds it can read the player state too.
            playlist.playerState = newState;
        }
        Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        // Every state broadcast carries PlayerType.STREAM's id as the player type.
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", PlayerType.STREAM.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcast(String what) {
        Intent intent = new Intent(PREFIX + "broadcast." + what);
        // -1 when no playlist is held.
        intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(PREFIX + "broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    /** The playing notification; a tap opens the playlist's screen. */
    private Notification notification() {
        Intent open = new Intent();
        // Without a player class the intent names no component.
        if (playlist != null && playlist.playerClass.length() > 0) {
            open.setClassName(this, playlist.playerClass);
        }
        open.putExtra("fromNotification", true);
        // SINGLE_TOP reuses the screen when it is already on top instead of opening another copy.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, whose extras each new
        // notification replaces.
        PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, "audio_player")
                .setContentTitle(currentItem.title)
                .setContentText(playlist != null ? playlist.title : "")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }
}
