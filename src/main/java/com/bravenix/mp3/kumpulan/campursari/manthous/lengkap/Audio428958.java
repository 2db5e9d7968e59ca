package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the click listener of every player control and implements both adapter
 * callbacks, so onClick, onTrackClick and onCreateTrackMenu all run on the object that owns
 * `playlist` and `audioService`; refreshPlaylistAdapter passes the activity itself for three of
 * the adapter's constructor arguments.
 */
public class Audio428958 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.TrackClickListener, AudioListAdapter.TrackMenuListener {

    /**
     * The app id, needed for the default share message if nothing is playing.
     */
    int appNameId = -1;

    /**
     * If a permission request is pending, this is the request code that was requested,
     * otherwise -1.
     */
    private int pendingRequestCode = -1;

    /**
     * If a permission request is pending, this is the track index it was requested for,
     * otherwise -1.
     */
    private int pendingTrackIndex = -1;

    /**
     * Theme checker.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * What kind of audio player are we using - stream
     */
    private PlayerType playbackType = PlayerType.STREAM;

    /**
     * The playback service.
     */
    private AudioService audioService;

    /**
     * Whether we have requested to bind to the playback service.
     */
    private boolean serviceBindRequested = false;

    /**
     * Whether we are bound to the playback service.
     */
    private boolean serviceBound = false;

    /**
     * The cache service.
     */
    private AudioCacheService cacheService;

    /**
     * Whether we are bound to the cache service.
     */
    private boolean cacheBound;

    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi cacheApi;

    /**
     * Optional toolbar color.
     */
    private int toolbarColor;

    /**
     * The title of the track or other status text.
     */
    private String statusText;


    /**
     * The play/pause button icon color.
     */
    private int activeColor = -536870913;

    /**
     * The indicator button icon color when the feature is not enabled.
     */
    private int inactiveColor = -536870913;

    /**
     * Flag that turns ringtone setting on and off.
     */
    private boolean ringtoneEnabled = true;

    /**
     * Flag that turns notification sound setting on and off.
     */
    private boolean notificationEnabled = true;

    /**
     * Flag that turns alarm sound setting on and off.
     */
    private boolean alarmEnabled = true;

    /**
     * Flag that turns sharing a station on and off.
     */
    private boolean shareEnabled = true;

    /**
     * Flag that turns sharing a station on and off in the options menu.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Receives broadcast intents from the playback service.
     */
    private AudioServiceReceiver serviceReceiver;

    /**
     * Receives broadcast intents from the SetRingtoneService.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives broadcast intents from the playlist manager service.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The local broadcast manager.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The progress bar that displays time elapsed and total time.
     */
    private SeekBar seekBar;

    /**
     * The current-time label for the seek bar.
     */
    private TextView currentTimeView;

    /**
     * Whether the current time view is shown on the next blink.
     */
    private boolean blinkVisible = false;

    /**
     * The total-time label for the seek bar.
     */
    private TextView totalTimeView;

    /**
     * The title view of the track.
     */
    private TextView titleView;

    /**
     * The play button.
     */
    private ImageButton playButton;

    /**
     * The pause button.
     */
    private ImageButton pauseButton;

    /**
     * Handler for delayed actions.
     */
    private final Handler handler = new Handler();

    /**
     * The play timer used to make the playing time blink when paused.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        // Each tick flips the current-time label between visible and invisible; because
        // blinkVisible starts false, the first tick hides it. The Paused broadcast starts the
        // blinker, and resetBlinker stops it and forces the label visible, so a Playing or Stopped
        // state leaves the label shown.
        @Override
        public void run() {
            // The label is found lazily by setCurrentTime, so until the first time update there is
            // nothing to blink and the tick does nothing.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared static checker whether a parent screen is reachable, passing the theme
        // key "material"; being static, the checker is shared by every instance of this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent candidates come from the activity_000_classes string array resource, read again
        // on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Reloads the content ad.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The ad is reloaded into the same contentAdLayout container that onCreate fills, after
        // the base class has run its own delayed-load step.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio428958_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Handles clicks on the player controls.
     */
    @Override
    public void onClick(View view) {
        // A click on a view whose id matches none of the branches below does nothing.
        if (view == null) {
            return;
        }

        int id = view.getId();
        // Play hands our playlist to the service, resets its start index, then sends the play
        // action with the playlist's current index (0 when there is no playlist) and player type
        // 0. With no service object yet the click is ignored, so Play does nothing until
        // onServiceConnected has set audioService.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                // The intent is built from the service's own play action and class, so it targets
                // whatever service class audioService is, not a fixed component.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }

        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.prev) {
            // When the service already plays this list, the service moves to the previous track
            // itself. Otherwise only our playlist's cursor moves and the rows are redrawn: with
            // current index 3 and nothing playing, Prev makes index 2 current and a later Play
            // sends TRACK_INDEX 2. isPlayingCurrentPlaylist is true only with a non-null
            // audioService, so the dereference inside is covered.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.moveToPrevious();

                // Refresh the list so the current track reflects the previous track
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.next) {
            // Next mirrors Prev: the service advances when it plays this list; otherwise the local
            // cursor advances with reason MANUAL and the list redraws; with no playlist at all a
            // toast reports it.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);

                // Refresh the list so the current track reflects the next track
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.indicator_shuffle) {
            // The toggle reads the persisted mode rather than `playlist.shuffleMode`, so it flips
            // what the preferences say: SEQUENTIAL becomes SHUFFLE and any other value becomes
            // SEQUENTIAL, each with its own toast.
            Playlist.ShuffleMode mode = getSavedShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
            // persisted mode; each step stores the new mode and shows the matching toast.
            Playlist.RepeatMode mode = getSavedRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a small popup message.
     */
    private Toast toast = null;

    /**
     * One Toast is created on first use and reused, so rapid toggles replace the visible text
     * instead of queueing one toast per tap; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Returns the analytics event name for this activity type.
     */
    private static String getEventName() {
        // Builds "audio_event" from the fixed type name.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * statusText is updated even when the view cannot be found, because onSaveInstanceState
     * persists it and several branches compare it with the no_track text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stops the blinking and shows the current time.
     */
    private void resetBlinker() {
        // Stops blinking only once both the blinker and the time label exist; before
        // setCurrentTime has looked the label up there is nothing to reset.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when a service and a playlist both exist and our playlist matches the service's
     * list. Most service broadcasts and UI refreshes are gated on this, so a different list
     * playing in the service does not drive this screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null && playlist != null) ? playlist.matches(audioService.getPlaylist()) : false;
    }

    /**
     * Updates the play and pause buttons based on the playback state.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when playback is running and the service plays our list; in
        // every other case the play button shows. When both views exist, exactly one of them is
        // visible.
        boolean playingCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a request to play a track.
     */
    private void playTrack(int index) {
        // The cursor moves before anything else, so the playlist handed to the service already
        // points at the chosen track, and the cursor moves even when the service is not bound yet.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter row is fetched only to confirm that the index names an item; nothing is sent
        // to the service when the adapter has no item there.
        AudioItem item = null;
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        // The service's start index is reset to 0 and its auto-play flag cleared before the
        // explicit play intent carrying the chosen index is sent.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again, and
            // makes updateServiceState treat the title as stale and replace it with the service's
            // current title.
            titleView = null;

            // If not yet bound, the same play intent is used to bind, and onServiceConnected
            // refreshes the UI; when already bound the UI is refreshed at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateServiceState();
            }
        }
    }

    /**
     * Receives intents from the playback service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Handles the playback service's local broadcasts registered in onStart; the actions acted
         * on are STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while there is no service or it plays another list, so
            // that list's state does not reset this screen's title or seek bar.
            if (isPlayingCurrentPlaylist() == false) {
                return;
            }

            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.STATE");
                intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to name a PlaybackState constant; a missing or
                // unknown name throws out of onReceive.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title from the service, shows the pause button ahead
                    // of actual playback, and resets the bar and label to 0:00 because the
                    // previous track's position no longer applies.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }
                        updatePlayPauseButtons(true);
                        resetBlinker();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Playing pulls duration, position and title from the service through
                    // updateServiceState, which also starts the one-second progress loop.
                    case Playing:
                        updateServiceState();
                        updatePlayPauseButtons(true);
                        resetBlinker();
                        break;

                    // Paused keeps the position on screen and starts blinking the current time;
                    // the play button reappears because updatePlayPauseButtons gets false.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    // Stopped looks the seek bar up if the field is empty, zeroes it, and clears
                    // the title unless it already shows the no_track text, so that text survives a
                    // stop.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetBlinker();
                        if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Refresh the list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // The same value drives the bar and TimeFormatter, so it must be in the units
                // getDuration uses, since updateServiceState sets the bar's maximum from
                // getDuration.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    setCurrentTime(TimeFormatter.format(seekPosition));
                }

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.NOW_PLAYING_TEXT");

                // Empty now-playing text becomes the no_track text. Non-empty text is blanked
                // while the service is stopped, unless the title already shows no_track, matching
                // the Stopped branch, so a late text broadcast does not bring back a stopped
                // track's name.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a broadcast without a message
                // leaves the title alone.
                String errorMessage = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Connection to the playback service.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        // Takes the service object out of the binder, marks the binding live, and refreshes the UI
        // before reconciling playlists, so the first screen update reflects what the service was
        // already doing.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder; get() on its `service` field supplies the
            // instance that all later intents and queries use.
            audioService = (AudioService) ((ServiceBinder) service).service.get();
            serviceBound = true;

            updateServiceState();

            // If the service is in the paused state, the blinker won't be started unless we start it
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service has no playlist, it is seeded with ours. If the playlists
            // match, our playlist is replaced by the one playing in the service.
            boolean sameContent = false;
            // Reconciliation needs both objects. Adopting the service's list means later index
            // changes and shuffle calls act on the very object the service plays, and the adapter
            // is pointed at it so rows show the service's current track.
            if (playlist != null && audioService != null) {
                Playlist playingPlaylist = audioService.getPlaylist();
                if (playingPlaylist == null || playingPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else {
                    sameContent = playlist.matches(playingPlaylist);
                    if (sameContent) {
                        playlist = playingPlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        // Tell the adapter about the new playlist
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playingPlaylist);
                        }
                    }
                }

                // A track requested by the launching intent (AutoPlayTrack extra) wins over
                // playFirstPending, and both are consumed here so the request runs once. They are
                // cleared only on this path, so without a playlist they stay set for
                // refreshPlaylistAdapter to handle.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }

            // Indicators are drawn from the persisted modes, not from the service's own modes.
            updateShuffleIndicator(getSavedShuffleMode());
            updateRepeatIndicator(getSavedRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy, so
            // code testing it for null still sees the old instance.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On connection the cache service is given "audio_cache.dat" as its current file and
            // asked to merge "Audio428958_cache.dat".
            cacheService = (AudioCacheService) ((ServiceBinder) service).service.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestMerge("Audio428958_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Disconnection clears the bound flag and cacheApi; cacheService keeps its reference,
            // so code checking it for null still reaches the old object.
            cacheBound = false;
            cacheApi = null;
        }
    };

    /**
     * Updates the UI with the current playback state.
     */
    private void updateServiceState() {
        // The seek bar is looked up on every call because onStop clears the field; without it in
        // the layout the method returns before touching any other control.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        // When the service is missing or plays another list, everything returns to the idle look:
        // seeking disabled, 0:00 on both labels, the no_track title, play button shown, no
        // blinking, and the list redrawn.
        if (audioService == null || isPlayingCurrentPlaylist() == false) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlinker();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // From here on the service plays our list, so seeking is allowed.
        seekBar.setEnabled(true);

        // The bar's maximum is the duration, so positions from the service map directly onto it.
        // The title is taken from the service only when it is null, the no_track text, or the
        // title view was dropped (playTrack drops it), so a title set by an error broadcast is not
        // overwritten on each refresh.
        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());
            if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getCurrentTitle());
            }

            // -1 means the service has no position; the bar and label show 0 rather than a
            // negative time.
            int seekPosition = audioService.getPosition();
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            // A -1 duration likewise shows 0:00 as the total.
            int duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTime(TimeFormatter.format(duration));
            } else {
                setTotalTime("0:00");
            }

            // The progress loop starts only while playing; progressRunnable then reposts itself
            // each second until playback stops, the seek bar field is cleared, or the service
            // reference is gone.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }

        } else {
            seekBar.setProgress(0);
        }

        // Attach the change listener here since we know the service is available
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This listener is set again on every refresh; setOnSeekBarChangeListener keeps only
            // the latest one.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, because the bar is also moved programmatically on
                // every progress tick and those moves must not seek the service back to where it
                // already is.
                if (fromUser && audioService != null) {
                    // A drag seeks the service only if it still plays our list; the time label
                    // follows the thumb either way.
                    if (isPlayingCurrentPlaylist()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The final button state comes from the service's playing flag, combined with the list
        // match inside updatePlayPauseButtons.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Sets the indicator for the shuffle mode.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        // Shuffle on keeps the current drawable and tints it with the active color; off and any
        // other mode reset the shuffle icon and tint it with the inactive color.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Sets the shuffle mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        // Set the new playlist mode in our playlist
        if (playlist != null) {
            // Our list takes the new mode and, when shuffle is turned on, is reshuffled at once.
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Propagate to the playing playlist
        Playlist playingPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        // The playing list gets the mode too. It is reshuffled only when we have no list or its
        // tracks differ from ours; a playing list holding the same tracks only has its mode flag
        // set.
        if (playingPlaylist != null) {
            playingPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || playingPlaylist.hasSameTracks(playlist) == false) {
                    // Our playlist and the playing one differ, so shuffle the playing one
                    playingPlaylist.shuffle();
                }
            }
        }

        // Show the new indication
        updateShuffleIndicator(shuffleMode);

        // Persist the state
        SharedPreferences settings = getPlayerPrefs();
        // commit() writes synchronously, so getSavedShuffleMode, which the toggle and the menus
        // read, sees the new mode right away.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        // Show a popup if a message was specified
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the indicator for the repeat mode.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Sets the repeat mode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        // Update the playing service state
        if (audioService != null) {
            // The service, our list, the indicator and the preferences each receive the same mode;
            // the committed preference is what the toggle and menus read back.
            audioService.setRepeatMode(mode);
        }

        // Set the mode in our playlist
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Show the new indication
        updateRepeatIndicator(mode);

        // Persist the state
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        // Show a popup if a message was specified
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Updates the seek bar and current time every second while playing.
     */
    private Runnable progressRunnable = new Runnable() {
        // Each run copies the service's position to the bar and label, then reposts itself one
        // second later while the service reports playing.
        @Override
        public void run() {
            int seekPosition;

            // A missing service ends the loop without rescheduling.
            if (audioService == null) {
                return;
            }

            // onStop clears seekBar, which is what ends this loop once the activity is stopped.
            if (seekBar == null) {
                return;
            }

            seekPosition = audioService.getPosition();

            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
                // With position -1 the bar is given -1, which a SeekBar clamps to its minimum, and
                // the label shows 0:00.
                seekBar.setProgress(seekPosition);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    };

    /**
     * Looks the label up on first use; this cached view is also the one the blinker toggles.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Keeps track of the current position in the list view.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The view used by the dialog that shows track info.
     */
    private View trackInfoView;

    /**
     * The saved scroll position of the track info view in the dialog.
     */
    int trackInfoScrollY;

    /**
     * This stuff is kept temporarily until the dialog is created.
     */
    String trackInfoTitle;
    /**
     * These fields are filled by fillTrackInfo, TrackInfoFileCallback or TrackInfoFailedRunnable,
     * survive recreation through onSaveInstanceState, and are copied into the views by
     * onPrepareDialog for dialog 2.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track that is currently being loaded for display by the info dialog.
     */
    AudioItem trackInfoItem;

    /**
     * Task that fetches track info for display in the info dialog.
     */
    MetadataTask trackInfoTask;

    /**
     * Last URL whose track info could not be loaded.
     */
    volatile String lastBadHtml;

    /**
     * Whether the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * The track to play automatically once the service is available, otherwise -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Whether the first track should be played once the service is available.
     */
    private boolean playFirstPending;

    /**
     * The current player/playlist state.
     */
    private Playlist playlist;

    /**
     * Whether the playlist can be expanded.
     */
    private boolean playlistExpandable;

    /**
     * The display rotation when the activity was created.
     */
    private int displayRotation = -1;

    /**
     * Whether we are retaining the instance while the configuration changes.
     */
    private boolean retainingInstance;

    /**
     * The recycler view that lists the tracks.
     */
    protected RecyclerView recyclerView;

    /**
     * The refresh menu item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Whether to start the progress animation.
     */
    private boolean progressStartPending;

    /*
     * True if we need to show a refresh action button.
     */
    private boolean needRefreshAction;

    /**
     * Starts the refresh action.
     */
    private void startRefreshAnimation() {
        // If the options menu has not created the refresh item yet, the request is only
        // remembered; onCreateOptionsMenu calls this again once the item exists, which clears the
        // flag.
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        progressStartPending = pending;
    }

    /**
     * Stops the refresh action.
     */
    private void stopRefreshAnimation() {
        // Collapsing is skipped when there is no menu item, but the pending flag is always
        // cleared, so a stop that arrives before the menu exists cancels a pending start.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Expands the playlist.
     */
    private void expandPlaylist() {
        // Asks the playlist manager service to build the list from resource arrays; the answer
        // comes back as a PLAYLIST_EXPANDED or ERROR broadcast handled by PlaylistManagerReceiver.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio428958_PlaylistManager.class);

        // Fill out the expander info
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        // The expander carries the playlist id, the persisted shuffle and repeat modes, and this
        // activity's class name, so the built list starts with the user's modes.
        expander.id = "Audio428958/playlist_857004_671315_428958";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getSavedShuffleMode();
        expander.repeatMode = getSavedRepeatMode();
        expander.playerClass = getClass().getName();

        // The built list is stored in the manager's static slot before the service is started; the
        // PLAYLIST_EXPANDED handler later reads that same slot back through getCurrentPlaylist.
        Audio428958_PlaylistManager.setCurrentPlaylist(expander.build());

        // Start the expansion
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio428958_track_files);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio428958_track_titles);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio428958_track_descriptions);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio428958_track_types);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME",
                "Audio428958_playlist.json");
        // The manager is asked to save after expanding; unlike the PLAYLIST_LOADED handler, the
        // PLAYLIST_EXPANDED handler sends no SAVE request of its own.
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);

        // The PLAYLIST_EXPANDED broadcast from the service will clear the animation
        startRefreshAnimation();
    }

    /**
     * The receiver for playlist manager broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED and ERROR; any
            // other action registered in onStart passes through without effect.
            String action = intent.getAction();

            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode oldRepeatMode;
                Playlist.ShuffleMode oldPlayMode;
                boolean playingCurrentPlaylist = false;

                // If our playlist matches the playing playlist, then we have to copy
                // the loaded list to the playing one. Otherwise, the original list
                // in the playing service is used.
                if (audioService != null) {
                    // Whether the service plays our list is decided before `playlist` is replaced,
                    // because afterwards matches() would compare against the new list. A service
                    // with no list counts as ours; with no service the answer stays false.
                    Playlist currentPlaylist = audioService.getPlaylist();
                    playingCurrentPlaylist = (currentPlaylist == null || currentPlaylist.matches(playlist));
                }

                // Update the repeat and playmode based on what was saved
                oldRepeatMode = getSavedRepeatMode();
                // The persisted modes override whatever modes the loaded list carried.
                oldPlayMode = getSavedShuffleMode();

                // Replace the old playlist with the one that was loaded
                Playlist loadedList = Audio428958_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the current list and UI untouched.
                if (loadedList != null) {
                    playlist = loadedList;

                    // Update the playlist with the repeat/playmode
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldPlayMode;

                    // Carry the playing position over to the loaded playlist
                    mergePlaylistInto(playlist);

                    // Update the UI
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());

                    // The loaded list is written back through the manager right after loading.
                    savePlaylist();

                    // Tell the service about the new playlist
                    if (playingCurrentPlaylist) {
                        // playingCurrentPlaylist can only be true when audioService was non-null
                        // above, so this call does not reach a null service. mergePlaylistInto may
                        // already have handed the list over; this sets it again and resets the
                        // start index.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // After the swap the controls are refreshed and, as in onServiceConnected,
                    // blinking restarts if the service sits paused on this list.
                    updateServiceState();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was loaded, so one is built from the resource arrays instead.
                expandPlaylist();

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, except that no save request is sent and the seek
                // bar and buttons are not refreshed here; the refresh animation stops whether or
                // not a list arrived.
                Playlist.RepeatMode oldRepeatMode;
                Playlist.ShuffleMode oldPlayMode;
                boolean playingCurrentPlaylist = false;

                // If our playlist matches the playing playlist, then we have to copy
                // the loaded list to the playing one. Otherwise, the original list
                // in the playing service is used.
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    playingCurrentPlaylist = (currentPlaylist == null || currentPlaylist.matches(playlist));
                }

                // Update the repeat and playmode based on what was saved
                oldRepeatMode = getSavedRepeatMode();
                oldPlayMode = getSavedShuffleMode();

                // Replace the old playlist with the one that was expanded
                Playlist loadedList = Audio428958_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;

                    // Update the playlist with the repeat/playmode
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldPlayMode;

                    // Carry the playing position over to the expanded playlist
                    mergePlaylistInto(playlist);

                    // Update the UI
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());

                    // Tell the service about the new playlist
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Stop the animation if it was started
                stopRefreshAnimation();

            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant, since valueOf throws
                // otherwise; a missing extra is ignored.
                String statusString = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;

                        // Only an expansion failure stops the animation; load and save failures
                        // change nothing on screen.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives intents from the Audio Cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * The receiver for SetRingtoneService broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The broadcast manager is fetched first because onStart registers every receiver through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio428958_activity_title);

        // The controls are inflated from music_controls in the stub's place; with NO_ID as the
        // inflated id, the inflated root keeps the id from its own layout file.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control button present in the layout routes its clicks to onClick; missing buttons
        // are skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Get the list of audio tracks and their details
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The adapter is not created here; refreshPlaylistAdapter creates it once a playlist
        // exists, either below for a static list or from a playlist manager broadcast.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // First get the app id, needed for the default share message if nothing is playing
        if (appNameId == -1) {
            // The app name id is resolved once and reused by both share paths as fallback text.
            appNameId = AppInfo.getNameId(this);
        }

        boolean gettingInfo = false;
        // Restored state covers the track info dialog, its pending fetch, the status text and the
        // refresh flags; the keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored AudioItem means a track info fetch was under way when the activity was
            // destroyed.
            gettingInfo = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A refresh animation that was pending before recreation is started once the options
            // menu appears.
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check the intent for auto-play
        Intent intent = getIntent();
        if (intent != null) {
            // A launching intent can request a track by index; -1 means none. The request is
            // consumed in onServiceConnected or refreshPlaylistAdapter, whichever first finds both
            // a service and a playlist.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstPending = false;

        // Is this static or expandable?
        if (Audio428958_PlaylistManager.isLoading(this) == false) {
            // When the manager is not loading, fromResources decides from the types and files
            // arrays whether the list must be loaded through the manager or can be built directly.
            playlistExpandable = Playlist.fromResources(this,
                    R.array.Audio428958_track_types, R.array.Audio428958_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // An expandable list is loaded from the saved JSON. While track info is showing or
                // being fetched, the max age passed is 0 instead of DateUtils.DAY_IN_MILLIS
                // (86,400,000 ms).
                loadPlaylist(showingTrackInfo || gettingInfo ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // A static list is built synchronously from the four resource arrays with the
                // persisted modes and shown at once, with no broadcast round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio428958/playlist_857004_671315_428958";
                expander = expander.withResources(this, R.array.Audio428958_track_files,
                        R.array.Audio428958_track_titles,
                        R.array.Audio428958_track_descriptions,
                        R.array.Audio428958_track_types);

                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getSavedShuffleMode();
                expander.repeatMode = getSavedRepeatMode();
                expander.playerClass = getClass().getName();

                playlist = expander.build();
                refreshPlaylistAdapter();
            }

        } else {
            // The manager is already loading, as after a rotation, so no new request is sent;
            // expandability is recomputed only on a fresh launch because restored state already
            // holds it, and the animation resumes if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.fromResources(this,
                        R.array.Audio428958_track_types, R.array.Audio428958_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio428958_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Try to keep the volume control in the proper stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember the screen rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display screen = wm.getDefaultDisplay();
        if (screen != null) {
            displayRotation = screen.getRotation();
        }

        // -1 makes applyThemeColors take the active color from the toolbar theme;
        // onToolbarSwatchReady may later apply other colors.
        applyThemeColors(-1);
    }

    /**
     * Starts the playlist load.
     */
    private void loadPlaylist(long expirationPeriod) {
        // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; on the latter the receiver
        // expands the list from resources.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.action.LOAD",
                null, this, Audio428958_PlaylistManager.class);

        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME",
                "Audio428958_playlist.json");
        // The max age is passed through unchanged; the callers here use DateUtils.DAY_IN_MILLIS or
        // 0.
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expirationPeriod);
        startService(intent);
    }

    /**
     * Saves the player and list state in preferences.
     */
    private void savePlaylistState() {
        // Save the current list state
        if (layoutManager != null) {
            // The first fully visible row is saved; -1 (no row fully visible, or an empty list) is
            // stored as 0, so refreshPlaylistAdapter scrolls to the top.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            // These values live in this activity's own preferences, separate from the player-mode
            // file returned by getPlayerPrefs.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {

                    // Save the list position so we can return to the same place
                    editor.putInt("listIndex", listIndex);

                    // The player state and current track index are stored only when a playlist
                    // exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());

                        // Track the current track
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // Save it
                    editor.commit();
                }
            }
        }
    }

    /**
     * onStart() binds to the service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        // The bind made here pairs with the unbind in onStop, and the receivers registered here
        // are unregistered there.
        super.onStart();

        // Start the service if it wasn't started already, and bind to it
        playbackType = PodcastPreferences.getPlayerType(this);
        // The two flags prevent a second bind while one is pending or live; onStop clears both, so
        // the next onStart binds again.
        if (serviceBound == false && serviceBindRequested == false) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; a bind does not deliver this START
            // intent to onStartCommand.
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Receive changes to the playback state
        if (serviceReceiver == null) {
            // Each receiver is created and registered only while its field is null; onStop
            // unregisters and nulls all three, so registration happens once per start.
            IntentFilter filter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                broadcastManager.registerReceiver(serviceReceiver, filter);
            }
        }

        // Receive results of setting the ringtone
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Receive playlist state changes
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Update the playback state
        updateServiceState();
    }

    /**
     * onStop() saves the playlist, unbinds from the playback service
     * and unregisters the broadcast receivers.
     */
    @Override
    protected void onStop() {
        // In order: save an expandable list unless the manager is already saving, cancel the cache
        // sync task, unbind, unregister receivers, and drop cached views.
        super.onStop();

        if (playlistExpandable) {
            if (Audio428958_PlaylistManager.isSaving(this) == false) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding also covers a bind that is still pending, and both flags are reset so onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing seekBar ends the progress loop at its next run, and both views are looked up
        // again after a restart.
        titleView = null;
        seekBar = null;

        // Stopping also clears progressStartPending, so a refresh animation does not resume by
        // itself when the activity returns.
        stopRefreshAnimation();
    }

    @Override
    protected void onDestroy() {
        // The metadata fetch is cancelled and the item and service references are dropped as the
        // activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable list is refreshed on restart: an EXPANDED status starts a new
        // expansion, and a SAVED status reloads the saved JSON with a one-day max age; other
        // statuses do nothing.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audio428958_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // retainingInstance is set here and cleared again in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in onCreate. The dialog's scroll offset is captured only
        // while it is showing and its view exists; otherwise no scroll offset is written.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Saves the playlist through the playlist manager service.
     */
    private void savePlaylist() {
        // The current playlist is placed in the manager's static slot before the SAVE intent is
        // sent; the file name is the same one loadPlaylist and expandPlaylist use.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.action.SAVE",
                null, this, Audio428958_PlaylistManager.class);

        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME",
                "Audio428958_playlist.json");

        Audio428958_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Persists the list state when the activity is paused.
     */
    @Override
    protected void onPause() {
        // The list position is saved on every pause, so returning from any other screen scrolls
        // back to it in refreshPlaylistAdapter.
        super.onPause();

        // Always persist these preferences
        savePlaylistState();

        retainingInstance = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the collected track info and dialog 3 is the spinner shown while it is
        // fetched. The info view is inflated once per dialog creation, and onPrepareDialog fills
        // it each time the dialog is shown.
        Dialog dialog = null;

        if (id == 2) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // Closing the dialog either way clears showingTrackInfo, so
                        // onSaveInstanceState stops carrying it across recreation.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();

        } else if (id == 3) {
            // Show the cancellable spinner to tell the user the track info is being fetched
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the spinner cancels the fetch and forgets the item; removeDialog discards
            // the managed dialog, so the next request builds and prepares a fresh one.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        trackInfoItem = null;

                        removeDialog(3);
                    }
                }
            });

            dialog = progressDialog;
        }

        // Ids other than 2 and 3 fall back to the base class.
        return (dialog != null) ? dialog : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time dialog 2 or 3 is shown, not only when it is created; for dialog 3 this
        // is what starts the metadata fetch, so each showDialog(3) starts a new one.
        super.onPrepareDialog(id, dialog);

        // Each optional field (artist, album, year, trackInfoShoutcast, description) shows its
        // heading, divider and text only when non-empty, otherwise all three are GONE; an empty
        // title shows the track_has_no_title text instead.
        if (id == 2) {
            // Fill in the track info dialog
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    title.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Get the ScrollView and scroll to the requested position after it's ready
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The saved scroll offset is applied in a posted runnable, so it runs
                        // after the description text has been laid out; it is restored only when a
                        // description is present.
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == 3) {
            // Load the track info
            AudioItem item = trackInfoItem;

            // trackInfoItem is set by the context menu before showDialog(3), or restored from
            // saved state; without it a posted runnable dismisses the spinner and shows a toast.
            if (item != null) {
                // Live streams are queried through StreamMetadataTask unless their URI equals the
                // last one recorded as failing, in which case an empty result is shown straight
                // away without a fetch.
                if (item.source.isLiveStream()) {
                    if (hasNewHtml(item.uri)) {
                        trackInfoItem = item;
                        TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
                        StreamMetadataTask task = new StreamMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(item.uri);

                    } else {
                        // Tell the user we have nothing to show
                        showTrackInfo(item, ResultItem.empty());
                    }
                    return;
                }

                trackInfoItem = item;
                TrackInfoFileCallback callback = new TrackInfoFileCallback(this, item);

                // Assets are opened as file descriptors, with the playlist folder prefixed when it
                // is non-empty; for example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
                // openFd throws IOException for a missing or unreadable asset.
                if (item.isAsset()) {
                    AssetMetadataTask task = new AssetMetadataTask(callback);
                    trackInfoTask = task;

                    try {
                        String uri = item.uri;
                        String folder = playlist.folder;
                        String path = (folder != null && ("".equals(folder) == false)) ? folder + "/" + uri : uri;
                        task.execute(getAssets().openFd(path));
                    } catch (IOException e) {
                        e.printStackTrace();

                        trackInfoTask = null;
                        trackInfoItem = null;

                        // The failure is handled in a posted runnable, so the spinner is removed
                        // and the fallback dialog shown after onPrepareDialog has returned.
                        if (handler != null) {
                            handler.post(new TrackInfoFailedRunnable(this, item));
                        }
                    }
                    return;
                }

                // Anything that is neither a live stream nor an asset is read by FileMetadataTask
                // from its URI.
                FileMetadataTask task = new FileMetadataTask(callback);
                trackInfoTask = task;
                task.execute(item.uri);

            } else {
                // Nothing is being loaded
                if (handler != null) {
                    handler.post(new TrackInfoMissingRunnable(this));
                }
            }
        }
    }

    /**
     * Builds the share text for a track.
     */
    private String describeItem(AudioItem item) {
        // Builds the name inside listening_to: the title, followed by album, artist and year in
        // parentheses with empty parts skipped. For title "Song", an empty album, artist "B" and
        // year "1999" the name is "Song (B, 1999)"; a remote item then gets a space and its URI.
        // Without a title the URI alone is used, and without either the name is empty.
        String name = "";
        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ')';
                }
                name = title;

                if (item.isRemote()) {
                    if (name.length() > 0) {
                        name = name + " ";
                    }
                    name = name + item.uri;
                }

            } else if (item.uri != null && item.uri.length() > 0) {
                name = item.uri;
            }
        }
        return getString(R.string.listening_to, name);
    }

    /**
     * Returns whether the URL differs from the last one whose track info failed to load.
     */
    private boolean hasNewHtml(String url) {
        // False for a null URL, so a live stream without a URI is not fetched; a URL equal to
        // lastBadHtml, recorded by TrackInfoLoadCallback on certain errors, is skipped as well.
        return (url != null && url.equals(lastBadHtml) == false);
    }

    /**
     * Checks for the storage permission, requests it if needed, and
     * otherwise sets the track as the requested sound.
     */
    private void handleStoragePermission(int requestCode, int trackIndex) {
        // The request code and track are remembered first, because a granted request is answered
        // later in onRequestPermissionsResult, which reads pendingTrackIndex.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a confirm dialog comes first; OK requests the
            // permission with the remembered code, while Cancel, any other button or dismissal
            // forget the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio428958.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        return;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            // Without a rationale, the permission is requested directly with the caller's code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        // Already granted: the code picks the ringtone type, the sound is set immediately, and the
        // pending state is cleared.
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION:
                setItemAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION_SOUND_PERMISSION:
                setItemAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM_SOUND_PERMISSION:
                setItemAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the user to allow this app to modify the system settings.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        // Asks through a confirm dialog before opening the system screen; the pending code and
        // track stay set while the user is away, and onActivityResult continues from them.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.bravenix.mp3.kumpulan.campursari.manthous.lengkap"));
                                // Request code 50 identifies the return from the write-settings
                                // screen in onActivityResult.
                                startActivityForResult(intent, 50);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, a granted permission continues into the
        // storage permission step with the remembered code and track; otherwise the pending
        // request is dropped. A ringtone request can thus pass write-settings, then storage,
        // before setItemAsRingtone runs.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    handleStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each sound type is set only if the first result is granted; an empty results array
        // counts as not granted. The pending state is cleared for every code, including those
        // passed to the base class.
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_SOUND_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_SOUND_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Handles the user's selection from the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The group id selects the action and the item id carries the track index, as
        // onCreateTrackMenu adds them; an item id of -1 goes to the base class.
        boolean handled = true;

        int groupId = menuItem.getGroupId();
        int trackIndex = menuItem.getItemId();

        if (trackIndex != -1) {
            switch (groupId) {
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15:
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Groups 1 to 3 set a ringtone, notification sound or alarm sound; without
                // write-settings permission the user is sent to the system screen first, otherwise
                // the storage permission step runs.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(REQUEST_RINGTONE_PERMISSION, trackIndex);
                        } else {
                            requestWriteSettings(REQUEST_RINGTONE_PERMISSION, trackIndex);
                        }
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(REQUEST_NOTIFICATION_SOUND_PERMISSION, trackIndex);
                        } else {
                            requestWriteSettings(REQUEST_NOTIFICATION_SOUND_PERMISSION, trackIndex);
                        }
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(REQUEST_ALARM_SOUND_PERMISSION, trackIndex);
                        } else {
                            requestWriteSettings(REQUEST_ALARM_SOUND_PERMISSION, trackIndex);
                        }
                    }
                    break;

                case 4:
                    // Sharing uses describeItem on the chosen row; an empty description falls back
                    // to the app name.
                    if (shareEnabled) {
                        AudioItem activeItem = null;
                        String trackInfo;
                        Intent shareIntent;
                        if (playlist != null) {
                            activeItem = playlist.getItem(trackIndex);
                            if (activeItem != null) {
                                trackInfo = describeItem(activeItem);

                                // If we can't describe the active item, use the app name
                                if (trackInfo.length() == 0) {
                                    trackInfo = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
                                }

                                // Launch the share menu
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Show the file information
                case 6:
                    // Track info: the item is remembered and the spinner dialog is shown;
                    // onPrepareDialog for that spinner starts the actual fetch.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            item.source.isLiveStream();
                            // Remember the track we will load
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;

                // Download the track and then play it when it is downloaded
                case 11:
                    // Download-then-play applies only to remote items that are not live streams. A
                    // PLAY intent for the service, carrying the track index, playlist id, manager
                    // prefix, optional title and a pending reload of the saved playlist, is
                    // wrapped in a PendingIntent and handed to the cache service as the auto-play
                    // intent.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isRemote() && (item.source.isLiveStream() == false)) {
                            // A fresh request code from IdGenerator keeps each PendingIntent
                            // distinct; with equal intents and the same code, the system would
                            // return the existing PendingIntent with its old extras.
                            int requestCode = IdGenerator.next();
                            PendingIntent intent;

                            Playlist currentList = playlist;
                            String titleOrName = item.title;
                            Intent playIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                            if (currentList != null) {
                                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_ID", currentList.id);
                            }
                            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio428958_PlaylistManager.getActionPrefix());
                            if (titleOrName != null && (titleOrName.isEmpty() == false)) {
                                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TITLE", titleOrName);
                            }

                            PendingIntent loadIntent;
                            Intent listLoadIntent = Audio428958_PlaylistManager.createLoadIntent(this, "Audio428958_playlist.json");
                            loadIntent = PendingIntent.getService(this, IdGenerator.next(), listLoadIntent, 0);
                            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                            intent = PendingIntent.getService(this, requestCode, playIntent, 0);

                            if (intent != null) {
                                // A bound cache service takes the job directly; otherwise the
                                // service is started with a DOWNLOAD intent carrying the same URI
                                // and auto-play intent.
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(item.uri, false, true, intent);

                                } else {
                                    Intent cacheIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);

                                    cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT", intent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();

                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Download the track and add it to the download list
                case 12:
                    // Plain download uses the same eligibility test and fallback intent, but with
                    // AUTOPLAY false and no play intent.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isRemote() && (item.source.isLiveStream() == false)) {
                            if (cacheService != null) {
                                cacheService.downloadFile(item.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", item.uri);
                                cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                // Cancel the pending download
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            cacheService.cancelDownload(item.uri);
                        }
                    }
                    break;

                // Pause the track if it is the one playing
                case 16:
                    // Pause acts only when the service plays our list and the row is its current
                    // item; other rows are left alone.
                    if (audioService != null && playlist != null) {
                        if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentItem(trackIndex))) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                // Stop the track if it is the one playing
                case 17:
                    // Stop follows the same rule as pause: only the current item of our playing
                    // list is affected.
                    if (audioService != null && playlist != null) {
                        if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentItem(trackIndex))) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                // Resets the playback position to the beginning
                case 18:
                    // Rewind seeks the service to 0 when the row is playing in our list, and
                    // zeroes the cached progress whenever the cache service is bound; the list is
                    // redrawn only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentItem(trackIndex))) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            // Refresh the list
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Delete the cached track
                case 19:
                    // Deleting the cached copy goes straight to a bound cache service, or through
                    // a DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.removeCached(item.uri);

                            } else {
                                Intent cacheIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                cacheIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", item.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                // Any other group goes to the base class.
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Returns whether the cached file at the given path exists.
     */
    private boolean isCachedFile(String path) {
        // True only when the cache service is bound, the path is non-empty, and a file exists at
        // the cache service's path for it.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachedPath(path)).exists();
    }

    /**
     * The task that syncs the cache status of the playlist tracks.
     */
    private CacheSyncTask cacheTask;

    /**
     * Background pass that reconciles each playlist track's cache record: kept flags, stale
     * playing statuses, queued downloads, and the status of the service's current track. It
     * returns whether anything changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        // The parent activity
        Audio428958 activity;

        /**
         * Updates the cache status of each track in the background.
         */
        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean changed = false;

            // Reads activity fields from the background thread; nothing happens without both a
            // playlist and a cache service.
            Playlist list = activity.playlist;
            if (list != null && activity.cacheService != null) {
                // The Wi-Fi check governs whether downloaded files are kept; the mobile check
                // governs whether queued downloads are resumed.
                boolean wifiConnected = ConnectivityHelper.isWifi();
                boolean downloadsAllowed = ConnectivityHelper.isMobile();

                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentTrack;
                    // With a different list in the service, AudioItem.empty() is used as the
                    // current track, so isCurrent is false for every row.
                    if (samePlaylist) {
                        currentTrack = activity.audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }

                    int count = activity.playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            boolean isCurrent = item.isSameAs(currentTrack);

                            // Only tracked URIs are touched. A downloaded record that is not kept
                            // becomes kept when on Wi-Fi with its file present, otherwise it drops
                            // back to NONE; a kept record loses the flag when Wi-Fi is off or its
                            // file is gone.
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.keep == false) {
                                    // Keep a downloaded file only while it still exists
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        if (wifiConnected && activity.isCachedFile(cacheItem.path)) {
                                            activity.cacheService.setKeep(uri, true);
                                        } else {
                                            activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }

                                } else {
                                    if (wifiConnected == false || (activity.isCachedFile(cacheItem.path) == false)) {
                                        activity.cacheService.setKeep(uri, false);
                                        changed = true;
                                    }
                                }

                                // Resume queued downloads when downloads are allowed
                                CacheItem.CacheStatus status = cacheItem.status;
                                // QUEUED downloads resume only for remote, non-live items, and
                                // only when the mobile check allows it.
                                if (downloadsAllowed && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if ((item.isRemote()) && (item.source.isLiveStream() == false)) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }

                                } else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                                    // A PLAYING or STREAMING record that is not the service's
                                    // current track of our list is marked STOPPED.
                                    if ((samePlaylist == false) || (isCurrent == false)) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // Reflect the service's state on its current item
                            if (samePlaylist && isCurrent) {
                                // The current track's record follows the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused; other states leave
                                // it unchanged.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the kept and downloaded checks run; playing statuses
                    // are not touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.keep == false) {
                                    // Keep a downloaded file only while it still exists
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        if (wifiConnected && activity.isCachedFile(cacheItem.path)) {
                                            activity.cacheService.setKeep(uri, true);
                                        } else {
                                            activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }

                                } else {
                                    if (wifiConnected == false || (activity.isCachedFile(cacheItem.path) == false)) {
                                        activity.cacheService.setKeep(uri, false);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Refreshes the list when a status changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean is doInBackground's autoboxed flag; the list is redrawn only for a pass
            // that completed and changed something.
            Boolean modified = (Boolean) result;

            // Update the list
            if ((isCancelled() == false) && modified.booleanValue() && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Carries the playing position over to the loaded playlist and hands it to the service.
     */
    private void mergePlaylistInto(Playlist loaded) {
        // Both call sites assign the loaded list to `playlist` first, so `playlist` and `loaded`
        // are the same object here. Without a service or a loaded list nothing happens.
        if (audioService != null && loaded != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.prepareCompare();
                // If the service's list equals ours, the index search is skipped and only the
                // player state is copied. Otherwise a playing list that does not match the loaded
                // one ends the method, so the service keeps its own list.
                if (!playingPlaylist.isEqualTo(playlist)) {
                    if (!playingPlaylist.matches(loaded)) {
                        return;
                    }
                    // The playing index is trusted only when it names the service's current item;
                    // otherwise the item is searched in the loaded list, first as an item and then
                    // by URI. Example: index 5 holds a different item and the current item sits at
                    // loaded index 7, so 7 is used.
                    int index = playingPlaylist.getCurrentIndex();
                    if (index == -1 || !audioService.getCurrentItem().isSameAs(playingPlaylist.getItem(index))) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the loaded list's cursor as it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded list takes the service's playback state, and it replaces the
                // service's list even when the service had none.
                loaded.playerState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    /**
     * Refreshes the data set and scrolls to the saved item.
     */
    private void refreshPlaylistAdapter() {
        // Called whenever `playlist` is replaced: it creates the adapter the first time, scrolls
        // to the saved row, and starts a pending auto-play if the service's state permits.
        RecyclerView.Adapter adapter;

        if (recyclerView == null) {
            return;
        }

        adapter = recyclerView.getAdapter();

        // Create a new adapter or update the existing one
        if (adapter == null) {
            // The adapter receives the activity for three arguments, together with the playlist
            // and this screen's row layout.
            adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio428958);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter listAdapter = (AudioListAdapter) adapter;
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }

        // Scroll to the last-known position
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            // The saved row comes from savePlaylistState; with no saved value the list scrolls to
            // row 0.
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Start the pending track if the service allows it
        if (playlist != null && audioService != null) {
            // For example, AutoPlayTrack 4 while the service plays our list is dropped; with the
            // service stopped, track 4 plays.
            if (autoPlayTrack >= 0) {
                Playlist playingPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(playingPlaylist);
                // A pending track starts only when the service is stopped, or is paused
                // on a different list. In every other state the request is dropped.
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (samePlaylist == false))) {
                    playTrack(autoPlayTrack);
                }
                // autoPlayTrack is cleared whether or not the track was started, so the same
                // request is not retried.
                autoPlayTrack = -1;

            } else {
                // Without a play-first request the method ends here, skipping the flag reset
                // below.
                if (!playFirstPending) {
                    return;
                }
                Playlist playingPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(playingPlaylist);
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (samePlaylist == false))) {
                    playTrack(0);
                }
            }
            // playFirstPending is cleared after either path, once a service and a playlist were
            // both present.
            playFirstPending = false;
        }
    }

    /**
     * Returns the player preferences.
     */
    private SharedPreferences getPlayerPrefs() {
        // Player modes live in their own preferences file, separate from the list position that
        // `getPreferences(MODE_PRIVATE)` holds for this activity.
        return getSharedPreferences("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioActivity", MODE_PRIVATE);
    }
    /**
     * Preference keys for the player modes; the stored values are enum constant names read back
     * with valueOf.
     */
    private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";


    /**
     * Gets the saved repeat mode.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        // Reads REPEAT_MODE, defaulting to OFF when the key is absent; valueOf throws for a stored
        // name that is not a RepeatMode constant. The playlist, service and OFF fallbacks apply
        // only when no preferences object is returned.
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            String modeName = settings.getString(PREFERENCE_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Gets the saved playlist mode.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        // Same lookup for PLAYLIST_MODE, with SEQUENTIAL as the default and the same fallbacks.
        Playlist.ShuffleMode playMode = null;
        SharedPreferences settings = getPlayerPrefs();
        if (settings != null) {
            String modeName = settings.getString(PREFERENCE_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            playMode = Playlist.ShuffleMode.valueOf(modeName);
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playMode = audioService.getShuffleMode();
            } else {
                playMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Returns whether we have the permission to write to the Settings.System database.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        // The write-settings permission exists from API 23 (M); earlier versions are treated as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Returns whether the device has a phone radio.
     */
    private boolean hasTelephony() {
        boolean hasPhone;
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none.
        // The result hides the ringtone menu entry and refuses the ringtone type in
        // setItemAsRingtone.
        if (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasPhone = true;
        } else {
            hasPhone = false;
        }
        return hasPhone;
    }

    /**
     * Applies colors to the buttons and text views. -1 reads the color from the toolbar theme.
     */
    private void applyThemeColors(int viewColor) {
        // With -1 the active color comes from the toolbar theme; if the theme attribute does not
        // resolve (0), the previous active color stays. The inactive color is the theme's accent,
        // falling back to the active color.
        if (viewColor == -1) {
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                activeColor = ThemeUtils.readToolbarColor(ThemeUtils.obtainTheme(this, themeId));
            }
        } else {
            activeColor = viewColor;
        }

        // Now use the above as the active color
        inactiveColor = activeColor;

        // Get the alternate color for shuffle and repeat off
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), activeColor);
        }

        // Play, pause, prev, next, the title and both time labels use the active color; shuffle
        // and repeat get the inactive tint until their indicators are redrawn.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Receives toolbar color changes.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int viewColor) {
        // -1 means no toolbar color; the controls' background is painted only for a real color,
        // but the view colors are applied in both cases.
        if (color != -1) {
            toolbarColor = color;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        // Apply the colors
        applyThemeColors(viewColor);
    }

    /**
     * Set an item as ringtone.
     */
    private void setItemAsRingtone(int trackIndex, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist, a valid index, not a live
        // stream, and a phone for the ringtone type; each failure shows its own toast. Otherwise
        // SetRingtoneService gets the item, the playlist folder and the type.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }

                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        // Tell the user we can't set a stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else {
                        if ((hasTelephony() == false) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Results of setting the sound come back as RINGTONE_SET or ERROR
                            // broadcasts, which SetRingtoneReceiver is registered for in onStart.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            // Tell the user what's up
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the name of the ringtone type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to their display strings; any other type throws,
        // and the callers in this class pass only these three.
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // audio_main is the layout holding the stub, controls and recycler view that onCreate
        // looks up.
        setContentView(R.layout.audio_main);
    }

    /**
     * Request codes for the three sound types; their values equal the context menu group ids 1 to
     * 3 that start the same actions, and they are passed as permission request codes.
     */
    private static final int REQUEST_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_NOTIFICATION_SOUND_PERMISSION = 2;
    private static final int REQUEST_ALARM_SOUND_PERMISSION = 3;

    /**
     * Called when a track row item is clicked.
     */
    @Override
    public void onTrackClick(int position) {
        // Negative positions are ignored; a row tap plays the track just as the context menu's
        // play groups do.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Creates the track row item's context menu.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int trackIndex) {
        // Each entry uses the action as group id and the track index as item id, which
        // onContextItemSelected reads back. Nothing is added for an invalid index; the info entry
        // appears only when the row has an item, and the ringtone entry only on devices with a
        // phone.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Add items depending on the enabled settings
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Inflate the menu for use in the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing enabled the share item is pinned to the action bar with the share icon;
        // otherwise it is removed.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }


        // The refresh item exists only for expandable lists. Once it is found, an animation
        // requested before the menu existed is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the current shuffle and repeat modes in the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        SubMenu subMenu;
        Playlist.ShuffleMode playlistMode;
        Playlist.RepeatMode repeatMode;

        // Show a check mark beside the applicable option
        menuItem = menu.findItem(R.id.shuffle_mode);
        // Check marks mirror the persisted modes: shuffle on for anything but SEQUENTIAL, and
        // repeat off unless ONE_TRACK or ALL_TRACKS is stored.
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                playlistMode = getSavedShuffleMode();
                int itemId = R.id.shuffle_mode_on;
                if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                repeatMode = getSavedRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles option selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;

        // Shuffle items set the mode silently but report not handled, so the base class also sees
        // them. Repeat items need a playlist; without one they go to the base class.
        switch (menuItem.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                // goto_current_track only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.share:
                String name = "";
                // The share text comes from the service's current title when it has a track
                // (ignoring the no_track text), plus the URI for remote items; otherwise from the
                // playlist's current item through describeItem; an empty result falls back to the
                // app name.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false) {
                        name = getString(R.string.listening_to, title);
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (name.length() > 0) {
                            name = name + " ";
                        }
                        name = name + item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    name = describeItem(item);
                }

                // If we can't describe the active item, use the app name
                if (name.length() == 0) {
                    name = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
                }

                // Launch the share menu
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, name);
                startActivity(shareIntent);
                break;

            case R.id.refresh:
                // Save the current position in the list
                savePlaylistState();
                // The list position is saved before expanding, so refreshPlaylistAdapter can
                // scroll back to it when the expanded list arrives.
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                break;

            default:
                handled = false;
        }

        // Unhandled items return exactly what the base class returns.
        if (handled == false) {
            if (super.onOptionsItemSelected(menuItem) == false) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Shows the track info dialog once the information has been loaded.
     */
    void showTrackInfo(final AudioItem item, final ResultItem result) {
        // Task references are cleared at once; the UI work is posted to the handler created with
        // the activity, so it runs on that thread even if this is called from another one.
        trackInfoTask = null;
        trackInfoItem = null;

        // Inside the post the order matters: the spinner is removed, the fields are filled and the
        // scroll reset, and only then is dialog 2 shown, whose onPrepareDialog copies those fields
        // into the view.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Close the progress dialog
                    removeDialog(3);

                    // Store values that get copied to the view by onPrepareDialog()
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    // Show the dialog
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Stores the track info fields shown by the info dialog.
     */
    private void fillTrackInfo(AudioItem item, ResultItem result) {
        String shoutcast;
        // A real result extends the title with the current song after a blank line, for example
        // item "Radio" and song "Tune" give "Radio", two line separators, then "Tune", and builds
        // a status block of online state, listeners, peak, maximum and bitrate, one per line. An
        // empty result keeps just the item title and an empty block.
        if (result != null && result != ResultItem.empty()) {
            String lineSep = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSep + lineSep + result.getSongTitle()
                    : item.title;

            shoutcast = new StringBuilder()
                    .append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSep)
                    .append(getString(R.string.metadata_current_listeners,
                            result.currentListeners, result.uniqueListeners))
                    .append(lineSep)
                    .append(getString(R.string.metadata_peak_listeners, result.peakListeners))
                    .append(lineSep)
                    .append(getString(R.string.metadata_max_listeners, result.maxListeners))
                    .append(lineSep)
                    .append(getString(R.string.metadata_bitrate, result.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for live streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Shows a confirm dialog before continuing with a permission request.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by its `which` argument;
        // dismissing without a button reaches the cancel listener instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Links StreamMetadataTask results back to the activity: a loaded result goes to
     * showTrackInfo.
     */
    static final class TrackInfoLoadCallback implements LoadCallbacks.LoadCallback {
    	final Audio428958 owner;
    	final AudioItem item;
    	TrackInfoLoadCallback(Audio428958 owner, final AudioItem item) {this.owner=owner; this.item =item;}
		
            @Override
            public final void onLoaded(final ResultItem result) {
    		owner.showTrackInfo(item, result);
    	}

        @Override
        public final void onError(final String url, final int errorCode) {
    		// Only fetch failures and non-status pages are recorded as the last bad URL, which
    		// hasNewHtml then refuses to fetch again; other error codes are ignored.
    		if (errorCode != StreamMetadataTask.ERROR_FETCH_FAILED && errorCode != StreamMetadataTask.ERROR_NOT_STATUS_PAGE)
    			return;
    		owner.lastBadHtml = url;
    	}
    }

    /**
     * Handles metadata read from assets or files: it dismisses the spinner, copies artist, album
     * and year (blank when no info came back), and shows dialog 2 directly.
     */
    static final class TrackInfoFileCallback implements TrackInfoListener {
    	final AudioItem item;
    		final Audio428958 owner;
    		TrackInfoFileCallback(Audio428958 owner, final AudioItem item) {this.owner = owner; this.item = item;}
		
    		@Override
    		public final void onTrackInfo(final TrackInfo trackInfo) {
    			owner.removeDialog(3);
			
    			owner.stopRefreshAnimation();
			
    			owner.trackInfoTitle = item.title;
    			if (trackInfo != null) {
    				owner.trackInfoArtist = trackInfo.artist;
    				owner.trackInfoAlbum = trackInfo.album;
    				owner.trackInfoYear = trackInfo.year;
    			}
    			else {
    				owner.trackInfoArtist = "";
    				owner.trackInfoAlbum = "";
    				owner.trackInfoYear = "";
    			}
    			owner.trackInfoShoutcast = "";
    			owner.trackInfoDescription = item.description;

    			owner.trackInfoScrollY = 0;

    			owner.showingTrackInfo = true;

    			owner.resetBlinker();

    			owner.showDialog(2);
    		}
    }

    /**
     * Used when an asset could not be opened: shows dialog 2 with only the title and description.
     */
    static final class TrackInfoFailedRunnable implements Runnable {
    	final AudioItem item;
    		final Audio428958 owner;
    		TrackInfoFailedRunnable(Audio428958 owner, final AudioItem item) {this.owner = owner; this.item = item;}
		
    		@Override
    		public final void run() {
    			owner.removeDialog(3);
    			owner.stopRefreshAnimation();
			
    			owner.resetBlinker();

    			owner.trackInfoTitle = item.title;
    			owner.trackInfoArtist = "";
    			owner.trackInfoAlbum = "";
    			owner.trackInfoYear = "";
    			owner.trackInfoShoutcast = "";
    			owner.trackInfoDescription = item.description;
    			owner.trackInfoScrollY = 0;

    			owner.showingTrackInfo = true;

    			owner.showDialog(2);
    		}
    }

    /**
     * Runs when the spinner was shown without a track to load: dismisses it and tells the user no
     * info is available.
     */
    static final class TrackInfoMissingRunnable implements Runnable {
    	final Audio428958 owner;
    	TrackInfoMissingRunnable(Audio428958 context) {owner=context;}
	
    	@Override
    	public final void run() {
    		owner.removeDialog(3);
    		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}
    }
}
