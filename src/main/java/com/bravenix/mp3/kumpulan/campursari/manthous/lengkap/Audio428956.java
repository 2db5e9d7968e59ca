/*
 * Shows a playlist of audio tracks in a RecyclerView under a control bar (play, pause, previous,
 * next, seek bar, shuffle and repeat), and drives playback through a bound AudioService. On start
 * it binds the service and registers three local broadcast receivers. Playback-state, position and
 * now-playing broadcasts from the service update the controls, and playlist-manager broadcasts
 * replace the shown playlist after a load or expand. The playlist is either built at once from
 * resource arrays or, when expandable, loaded from a saved JSON file through
 * Audio428956_PlaylistManager; a not-loaded reply makes the activity expand it instead. Long-press
 * items set a track as a ringtone, notification or alarm sound after permission checks, share it,
 * manage its cache entry, or open a track-info dialog filled by background metadata tasks, while
 * shuffle and repeat modes persist in preferences and are copied into both the local and the
 * service playlist.
 */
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
 * Acts as the click listener for the control-bar buttons and as both adapter listeners.
 * refreshList passes this activity into all three listener slots when it creates the adapter, so
 * the track callbacks arrive only after refreshList has run.
 */
public class Audio428956 extends AndromoActivity
  implements View.OnClickListener,
             AudioListAdapter.TrackClickListener,
             AudioListAdapter.TrackMenuListener {
    private static boolean debugEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
     * with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Obtained in onCreate. onStart registers the three receivers through it and onStop
     * unregisters them, so both rely on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Scroll offset of the track-info dialog's ScrollView. It is reset to 0 whenever new info is
     * filled, captured in onSaveInstanceState only while the dialog shows, and reapplied by
     * onPrepareDialog after the description is set.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are what dialog 2 displays. They are written by fillTrackInfo or by
     * the metadata listener in onPrepareDialog and saved and restored through the instance-state
     * bundle. A null or empty value hides the matching section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Result of Playlist.fromResources for this screen's resource arrays, or the saved value after
     * recreation. When true the playlist goes through the manager: it is loaded on create, saved
     * on stop and reloaded on restart. When false onCreate builds it in place.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;

    /**
     * Plays the clicked row through playTrack. A negative index returns before the playlist or the
     * service is touched. After playback is requested the analytics event name and title are
     * evaluated, as on the other play paths.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) return;
        this.playTrack(trackIndex);
        Audio428956.buildEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds the share text for one item. Present tags go in parentheses after the title,
     * comma-separated in the order album, artist, year, and remote items then get their uri after
     * a space. Example: title "Song", album "Live", no artist, year "1999" builds "Song (Live,
     * 1999)". The result is formatted into the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackAlbum = item.album;
                String trackArtist = item.artist;
                String trackYear = item.year;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                nowPlaying = trackTitle;
                // The parentheses are added only when at least one of the three tags is non-empty,
                // so a title with no tags stays bare, for example just "Song".
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasAlbum) {
                        nowPlaying = nowPlaying + trackAlbum;
                        // A comma goes only before a tag that follows another present one.
                        // Example: artist "Band" and year "2001" with no album take the else
                        // branch and give "Song (Band, 2001)".
                        if (hasArtist) {
                            nowPlaying = nowPlaying + ", " + trackArtist;
                        }
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + trackYear;
                        }
                    } else {
                        if (hasArtist) {
                            nowPlaying = nowPlaying + trackArtist;
                            if (hasYear) {
                                nowPlaying = nowPlaying + ", " + trackYear;
                            }
                        } else if (hasYear) {
                            nowPlaying = nowPlaying + trackYear;
                        }
                    }
                    nowPlaying = nowPlaying + ")";
                }
                // On the titled path only, a remote item's uri is appended, with a space first
                // when text already exists, for example "Song (Live)", a space, then the uri.
                // Local items end with the tags.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0)
                        nowPlaying = nowPlaying + " ";
                    nowPlaying = nowPlaying + item.uri;
                }
            } else {
                // Without a title the text falls back to the uri alone, and a null or empty uri
                // leaves it empty. The remote-uri step above is not reached on this path, so the
                // uri is not added twice.
                trackTitle = item.uri;
                nowPlaying = "";
                if (trackTitle != null) {
                    nowPlaying = "";
                    if (trackTitle.length() > 0)
                        nowPlaying = item.uri;
                }
            }
        }
        // An empty nowPlaying is still passed as the format argument, so callers get the
        // resource's formatted text in every case.
        return this.getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Lower-cases the literal "Audio" and adds the suffix, giving "audio_event". It reads no
     * state, so every call returns the same value.
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Takes the RingtoneManager types for ringtone, notification and alarm. Any other value
     * throws, so callers must pass TYPE_ALARM for an alarm, never menu group 3.
     */
    private String getSoundTypeName(int soundType) {
        int soundTypeResId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                soundTypeResId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                soundTypeResId = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                soundTypeResId = R.string.notification_sound;
                break;
            }
            // setAsSound gets its type only from requestSetSound and onRequestPermissionsResult.
            // Both map menu groups 1, 2 and 3 to the three types above, so this branch is reached
            // only if a new caller passes another value.
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return this.getString(soundTypeResId);
    }

    /**
     * Reloaded from PodcastPreferences on every onStart; the STREAM value holds only until the
     * first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True only when the service is bound, a local playlist exists and the two playlists match.
     * While this is false, AudioServiceReceiver drops every broadcast, updatePlayerUi shows the
     * idle state, and prev and next move only the local index instead of the service.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Set by onCreateOptionsMenu only when needRefresh is true, and null otherwise. While it is
     * null, startRefreshAnimation and stopRefreshAnimation work only through the progressRunning
     * flag.
     */
    private MenuItem refreshMenuItem;
    /**
     * Below API 23 (M) there is no separate write-settings grant, so writing settings counts as
     * allowed. From M on the answer comes from Settings.System.canWrite, which the user changes on
     * the system screen that requestWriteSettings opens.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The playlist shown in the list. It is built in onCreate and replaced by the manager's
     * playlist on load or expand broadcasts. In onServiceConnected it is swapped for the service's
     * own instance when both match, after which both sides share one object.
     */
    private Playlist playlist;
    /**
     * Pending sound request: the menu group (1, 2 or 3) and the track index, with -1 meaning none.
     * requestSetSound and requestWriteSettings set them, onActivityResult and
     * onRequestPermissionsResult consume them, and every path that ends a request resets them to
     * -1. They are not part of the saved instance state.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * Stores the request code and track as pending, because the permission result can arrive in a
     * later callback that must know which track to use.
     */
    private void requestSetSound(int requestCode, int trackIndex) {
        this.permissionRequestCode = requestCode;
        this.permissionTrackIndex = trackIndex;
        // When storage write permission is missing, both branches return after asking, and
        // setAsSound runs later from onRequestPermissionsResult with the stored track index. The
        // rationale branch first explains the request in a confirm dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The dialog's click listener resets the pending pair for the negative button or
                // any other non-positive button, and the cancel listener does the same, so a
                // dismissed dialog leaves no request behind.
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            default: {
                                Audio428956.this.permissionRequestCode = -1;
                                Audio428956.this.permissionTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // BUTTON_POSITIVE asks for the permission with the stored
                                // request code. Any other button, or cancelling the dialog, drops
                                // the pending request.
                                ActivityCompat.requestPermissions(Audio428956.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio428956.this.permissionRequestCode);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audio428956.this.permissionRequestCode = -1;
                                Audio428956.this.permissionTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio428956.this.permissionRequestCode = -1;
                        Audio428956.this.permissionTrackIndex = -1;
                    }
                });
            } else {
                // The request code is the menu group (1, 2 or 3), not the ringtone type.
                // onRequestPermissionsResult turns code 3 back into TYPE_ALARM.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            return;
        }
        // request code 3 stands for the alarm sound, which is TYPE_ALARM
        switch (requestCode) {
            case 1: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        // Once cleared, a later onActivityResult with request code 50 finds -1 and does not repeat
        // a request that already ran.
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    /**
     * Fills the long-press menu for one row. Each entry's group id selects the action in
     * onContextItemSelected, and its item id carries the row position. Example: a long-press on
     * row 4 with ringtones enabled adds an entry with group 1 and id 4, which later calls
     * requestSetSound(1, 4).
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        // With no playlist or an invalid position nothing is added, not even a header, so the menu
        // has no entries.
        if (this.playlist == null || !this.playlist.isValidIndex(position)) return;
        AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The track-info entry (group 6) is offered only when the row has an item; without one
            // the header falls back to a generic title.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone radio; notification, alarm and share depend only
        // on their flags.
        if (this.ringtoneEnabled && this.hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * PHONE_TYPE_NONE means the device has no phone radio. A missing TelephonyManager counts
     * as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            return false;
        return true;
    }

    private Toast toast = null;
    /**
     * Reads REPEAT_MODE from the named preference file, with OFF as default. getString supplies a
     * default, and valueOf either returns a constant or throws IllegalArgumentException for an
     * unknown name. So the playlist, service and OFF fallbacks below are reached only when
     * getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences settings = this.getPrefs();
        if (settings != null) {
            repeatMode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode != null) return repeatMode;
        if (this.playlist != null) return this.playlist.repeatMode;
        if (this.audioService != null) return this.audioService.getRepeatMode();
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Follows getRepeatMode with the PLAYLIST_MODE key and SEQUENTIAL as default: the stored name
     * wins, and the fallbacks below apply only when no preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences settings = this.getPrefs();
        if (settings != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (shuffleMode != null) return shuffleMode;
        if (this.playlist != null) return this.playlist.shuffleMode;
        if (this.audioService != null) return this.audioService.getShuffleMode();
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Asks the playlist manager to read the saved playlist file. The result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass one day
     * (DAY_IN_MILLIS) or 0.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The action, file name and age limit travel as intent extras to
        // Audio428956_PlaylistManager. The file name is the same JSON name that expandPlaylist,
        // savePlaylist and the load intent of menu group 11 use.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.LOAD", null, this, Audio428956_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428956_playlist.json");
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * String resource id of the app name, -1 until onCreate fetches it. It is used for the
     * fallback share text.
     */
    int appNameId = -1;
    /**
     * Both colors start at a fixed default and are replaced by applyThemeColors, which onCreate
     * calls with -1 and onToolbarSwatchReady calls again with the swatch text color. tintColor
     * colors the controls and text, and accentColor colors the shuffle and repeat icons in their
     * off state.
     */
    private int tintColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound is set in onServiceConnected, and bindPending is set right before each
     * bindService call. onStart binds only when both are false, and onStop unbinds when either is
     * set and then clears both.
     */
    private boolean serviceBound = false;
    /**
     * Taken from the binder in onServiceConnected and dropped in onDestroy. onServiceDisconnected
     * clears only serviceBound, so this can stay non-null while unbound.
     */
    private AudioService audioService;

    private boolean bindPending = false;
    /**
     * Feature switches for the long-press menu. They start true and this class never reassigns
     * them. Each one both hides its menu entry and makes onContextItemSelected ignore that group.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Keeps the share action on the toolbar; when false, onCreateOptionsMenu removes the share
     * item.
     */
    private boolean shareMenuShown = true;
    /**
     * Last text put in the title line, stored even when the view is missing. Other code compares
     * it with the no_track string to decide whether a new title may replace it, and it is saved
     * across recreation.
     */
    private String statusText;
    /**
     * True when the playlist goes through the manager; only then does the options menu keep the
     * refresh item.
     */
    private boolean needRefresh;
    /**
     * Looked up lazily by updatePlayPauseButtons and wired to this listener in onCreate.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Each receiver field is non-null only while registered, between onStart and onStop; onStart
     * creates one only when its field is null.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Set in onCreate. Several methods call trackList.getAdapter() without a null check, so they
     * must run only after onCreate.
     */
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    /**
     * Looked up again on every updatePlayerUi call and cleared in onStop, so it refers to the
     * current layout.
     */
    private SeekBar seekBar;
    /**
     * Created with the looper of the thread that constructs the activity, the main thread, so
     * metadata callbacks post their dialog work here to run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Toggles the current-time view between VISIBLE and INVISIBLE. INVISIBLE keeps the
     * view's space, so the control row does not shift while it blinks.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // Skips the tick until setCurrentTimeText has looked the view up.
            if (Audio428956.this.currentTimeView == null)
                return;
            Audio428956.this.currentTimeView.setVisibility(Audio428956.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag flips after it is applied: starting from false, the first tick hides the
            // time and the second shows it again.
            Audio428956.this.blinkVisible = !Audio428956.this.blinkVisible;
        }
    });
    /**
     * Moves the seek bar and time text to the service position once a second. It posts itself
     * again only while the service is playing, so it stops on its own after a pause or stop, and
     * updatePlayerUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audio428956.this.audioService == null) return;
            if (Audio428956.this.seekBar == null) return;
            int position = Audio428956.this.audioService.getPosition();
            // A position of -1 means the service has none, and the time text then shows "0:00".
            if (position != -1) {
                Audio428956.this.seekBar.setProgress(position);
                Audio428956.this.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                Audio428956.this.seekBar.setProgress(position);
                Audio428956.this.setCurrentTimeText("0:00");
            }
            if (Audio428956.this.audioService.isPlaying()) {
                Audio428956.this.seekBar.postDelayed(Audio428956.this.progressUpdater, 1000L);
            }
        }
    };
    /**
     * Views cached lazily by the set...Text helpers. playTrack and onStop clear titleView so that
     * the next setTitleText finds it again.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * Phase of the blinking current-time view, toggled by the blinker runnable.
     */
    private boolean blinkVisible = false;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Stores the text in statusText before the view check, so the saved state and later
     * comparisons see the title even when the view is not available.
     */
    private void setTitleText(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Takes the AudioService from its binder and reconciles the playlists. An empty service
     * playlist is replaced by ours, a matching one is adopted by this screen, and a different one
     * is left playing. Then any pending autoplay request runs and the shuffle and repeat icons are
     * redrawn.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder must be a ServiceBinder whose service reference yields the AudioService;
            // another binder type fails the cast.
            Audio428956.this.audioService = (AudioService)((ServiceBinder)binder).service.get();
            Audio428956.this.serviceBound = true;
            // The UI is redrawn before the playlist swap below, so isPlayingThisPlaylist here
            // compares against the local playlist as it was before binding.
            Audio428956.this.updatePlayerUi();
            // A service paused on this playlist restarts the blinking time, as in the Paused case
            // of AudioServiceReceiver.
            if (Audio428956.this.audioService != null && Audio428956.this.isPlayingThisPlaylist() && Audio428956.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Audio428956.this.blinker != null) {
                    Audio428956.this.blinker.start();
                }
            }
            if (Audio428956.this.playlist != null && Audio428956.this.audioService != null) {
                Playlist playlist = Audio428956.this.audioService.getPlaylist();
                // An empty or missing service playlist receives ours with autoplay off, so binding
                // alone does not start playback.
                if (playlist == null || playlist.size() == 0) {
                    Audio428956.this.audioService.setPlaylist(Audio428956.this.playlist);
                    Audio428956.this.audioService.startIndex = 0;
                    Audio428956.this.audioService.setAutoPlay(false);
                } else if (Audio428956.this.playlist.matches(playlist)) {
                    Audio428956.this.playlist = playlist;
                    Audio428956.this.audioService.startIndex = 0;
                    Audio428956.this.audioService.setAutoPlay(false);
                    AudioListAdapter audioListAdapter = (AudioListAdapter)Audio428956.this.trackList.getAdapter();
                    if (audioListAdapter != null) {
                        audioListAdapter.setPlaylist(playlist);
                    }
                }
                // The intent's AutoPlayTrack comes first; pendingAutoPlay starts index 0 only when
                // no track number was given. The values used are cleared so that a later
                // connection does not play again.
                if (Audio428956.this.autoPlayTrack >= 0) {
                    Audio428956.this.playTrack(Audio428956.this.autoPlayTrack);
                    Audio428956.this.autoPlayTrack = -1;
                    Audio428956.this.pendingAutoPlay = false;
                } else if (Audio428956.this.pendingAutoPlay) {
                    Audio428956.this.playTrack(0);
                    Audio428956.this.pendingAutoPlay = false;
                }
            }
            Audio428956.this.updateShuffleIcon(Audio428956.this.getShuffleMode());
            Audio428956.this.updateRepeatIcon(Audio428956.this.getRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio428956.this.serviceBound = false;
        }
    };
    /**
     * True while the track-info dialog (id 2) is meant to be shown. Both dismiss paths reset it,
     * onPrepareDialog refills the dialog only while it is set, and it is saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Root of the inflated track-info layout, created in onCreateDialog for id 2.
     */
    private View trackInfoView;
    /**
     * The item whose info is being fetched. It is non-null from the menu request until the fetch
     * answers or is cancelled, and it is saved so that a recreated screen can reopen the flow.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, cancelled in onDestroy or when the progress dialog is cancelled.
     */
    MetadataTask metadataTask;
    /**
     * Uri of the last stream whose status fetch failed. isNewBadHtml refuses that uri so it is not
     * queried again. It is written from the stream task's error callback and read from other
     * callbacks, hence volatile.
     */
    volatile String lastBadHtml;
    /**
     * Starts an expand of the playlist from resource arrays. A playlist with the same id, modes
     * and player class is handed to the manager as its current playlist before the EXPAND action
     * starts. The refresh spinner then runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio428956_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // Same id as onCreate uses for a playlist built directly, so both paths give this screen's
        // playlist one name.
        playlistExpander.id = "Audio428956/playlist_857004_671315_428956";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getShuffleMode();
        playlistExpander.repeatMode = this.getRepeatMode();
        playlistExpander.playerClass = this.getClass().getName();
        Playlist playlist = playlistExpander.build();
        Audio428956_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audio428956_track_files);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio428956_track_titles);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio428956_track_descriptions);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio428956_track_types);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428956_playlist.json");
        // The manager is asked to write the expanded result to the same JSON file that
        // loadPlaylist reads.
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Hands the local playlist to the manager and starts the SAVE action for the shared JSON file.
     * onStop calls it only when the manager is neither saving nor expanding.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.SAVE", null, this, Audio428956_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428956_playlist.json");
        Audio428956_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private boolean progressRunning;
    /**
     * Shows the spinner through the refresh action view if the menu item exists. Otherwise it only
     * sets progressRunning, which onCreateOptionsMenu checks and which is saved across recreation.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.progressRunning = false;
        } else {
            // remembered until the refresh menu item exists
            this.progressRunning = true;
        }
    }

    /**
     * Creates the adapter on the first call or hands it the new playlist, restores the list
     * position, then settles any autoplay request. The position comes from the activity's own
     * getPreferences file, written by savePlaylistState, which is separate from the getPrefs file
     * that holds the modes.
     */
    private void refreshList() {
        if (this.trackList == null) return;
        if (this.trackList.getAdapter() == null) {
            this.trackList.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio428956));
        } else {
            AudioListAdapter audioListAdapter = (AudioListAdapter)this.trackList.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(this.playlist);
            }
        }
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            // A missing value scrolls to the top (0).
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
        // Autoplay needs both a playlist and a bound service; without them the request stays for
        // onServiceConnected.
        if (this.playlist == null) return;
        if (this.audioService == null) return;
        // The autoplay request plays when the service is stopped, or when it is paused on a
        // different playlist. autoPlayTrack is cleared even when nothing played.
        if (this.autoPlayTrack >= 0) {
            boolean sameTracks = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !sameTracks) {
                this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        } else if (this.pendingAutoPlay) {
            boolean sameTracks = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !sameTracks) {
                this.playTrack(0);
            }
        } else return;
        this.pendingAutoPlay = false;
    }

    /**
     * Picks the repeat icon. OFF and any other unlisted mode show the plain repeat icon in the
     * accent color, ONE_TRACK shows the repeat-one icon in the tint color, and ALL_TRACKS shows
     * the plain icon in the tint color. A layout without the indicator skips all of it.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView == null) return;
        switch (repeatMode) {
            default: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case OFF: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case ONE_TRACK: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            // ALL_TRACKS has no body, so it leaves the switch and runs the code below.
            case ALL_TRACKS:
        }
        imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
        imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * SEQUENTIAL and any unlisted mode set the shuffle icon in the accent color. SHUFFLE falls
     * through and only recolors the drawable already set, using the tint color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton == null) return;
        switch (shuffleMode) {
            default: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case SEQUENTIAL: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case SHUFFLE:
        }
        imageButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * A fixed, named preference file rather than getPreferences, so REPEAT_MODE and PLAYLIST_MODE
     * are kept apart from the activity's private file that holds the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Clears progressRunning even without a menu item, so a deferred spinner request does not
     * start later.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressRunning = false;
    }

    /**
     * One Toast is reused so quick successive messages replace each other instead of queuing.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) return;
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast == null) return;
        this.toast.setText(message);
        this.toast.show();
    }

    /**
     * Redraws the control bar from the service. When nothing of this playlist is playing it shows
     * the idle state. Otherwise it sets the maximum, position, times and title, starts the
     * progress updater while playing, and installs the seek listener. A layout without a seek bar
     * skips all of it.
     */
    private void updatePlayerUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar == null) return;
        // Idle state: the seek bar is disabled at 0, play is shown, both times read "0:00", the
        // title is no_track, blinking stops and the list is redrawn.
        if (this.audioService == null || !this.isPlayingThisPlaylist()) {
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTitleText(this.getString(R.string.no_track));
            this.stopBlinking();
            RecyclerView.Adapter adapter = this.trackList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            this.seekBar.setEnabled(true);
            // Without a loaded track the bar is enabled but left at 0.
            if (this.audioService.hasTrack()) {
                String timeText;
                this.seekBar.setMax(this.audioService.getDuration());
                // The service title is used only when no title is set yet or the placeholder is
                // showing, so a title set from a now-playing broadcast is kept.
                if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                    this.setTitleText(this.audioService.getCurrentTitle());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    timeText = TimeFormatter.format(position);
                } else {
                    this.seekBar.setProgress(0);
                    timeText = "0:00";
                }
                this.setCurrentTimeText(timeText);
                int duration = this.audioService.getDuration();
                // A duration of -1 means unknown and shows "0:00".
                timeText = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                this.setTotalTimeText(timeText);
                // Starts the once-a-second updater, which stops itself when playback ends.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // Each call replaces the previous listener.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. The service seeks only while it plays this playlist,
                    // but the time text follows the thumb in either case.
                    if (!fromUser || Audio428956.this.audioService == null) return;
                    if (Audio428956.this.isPlayingThisPlaylist()) {
                        Audio428956.this.audioService.seekTo(progress);
                    }
                    Audio428956.this.setCurrentTimeText(TimeFormatter.format(progress));
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Stops the blinker and forces the time view visible, since the blinker may have left it
     * invisible. Nothing happens before the view has been looked up.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the first fully visible row, the playlist's player state and its current index in the
     * activity's private preferences. commit writes synchronously, so the values are on disk when
     * onPause returns. In this class only listIndex is read back, by refreshList.
     */
    private void savePlaylistState() {
        if (this.layoutManager == null) return;
        int firstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        // -1 means no row is fully visible, for example with an empty list, and 0 is stored
        // instead.
        if (firstCompletelyVisibleItemPosition == -1) {
            firstCompletelyVisibleItemPosition = 0;
        }
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstCompletelyVisibleItemPosition);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.playerState.name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Works out the tint and accent colors and applies them to the control bar. A color of -1
     * means no swatch color, so the tint comes from the toolbar_theme attribute and stays
     * unchanged if that attribute is missing (0). The accent starts as the tint and is replaced by
     * the theme's accent when the theme resolves.
     */
    private void applyThemeColors(int toolbarSwatchColor) {
        if (toolbarSwatchColor == -1) {
            int res = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (res != 0) {
                toolbarSwatchColor = ThemeUtils.readToolbarColor(ThemeUtils.obtainTheme(this, res));
                this.tintColor = toolbarSwatchColor;
            }
        } else {
            this.tintColor = toolbarSwatchColor;
        }
        // Without a toolbar theme the accent equals the tint.
        this.accentColor = this.tintColor;
        int res = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (res != 0) {
            android.content.res.Resources.Theme theme = ThemeUtils.obtainTheme(this, res);
            this.accentColor = ThemeUtils.getAccentColor(theme, this.tintColor);
        }
        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
        textView = (TextView)this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
        imageView = (ImageView)this.findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)this.findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat start in the accent color; updateShuffleIcon and updateRepeatIcon
        // later recolor them according to the mode.
        imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)this.findViewById(R.id.time_total);
        if (textView == null) return;
        textView.setTextColor(this.tintColor);
    }

    /**
     * Dispatches the control-bar buttons by view id. Play, pause and stop need a bound service.
     * Prev and next move only the local playlist when the service plays something else. Shuffle
     * toggles between two modes and repeat cycles through three.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        // Play hands our playlist to the service and sends its play action with player type 0 and
        // the local current index, or 0 when there is no playlist.
        if (id == R.id.play) {
            if (this.audioService == null) return;
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
            this.startService(playIntent);
            Audio428956.buildEventName();
            this.getActivityTitleForAnalytics();
            return;
        } else if (id == R.id.pause) {
            if (this.audioService == null) return;
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            return;
        } else if (id == R.id.stop) {
            if (this.audioService == null) return;
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            return;
        } else if (id == R.id.prev) {
            // While the service plays this playlist, the service moves the track itself. Otherwise
            // only the local current index moves and the list is redrawn to show it.
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle is a two-state toggle; setShuffleMode shows the message as a toast.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                return;
            }
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            return;
        } else {
            if (id != R.id.indicator_repeat) return;
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; any other value does
            // nothing.
            Playlist.RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
                default: {
                    return;
                }
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    return;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    return;
                }
                // ALL_TRACKS has no body, so it leaves the switch and reaches the OFF step below.
                case ALL_TRACKS:
            }
            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
        }
    }

    /**
     * Returns false for null or for the uri stored in lastBadHtml, and true otherwise. Example:
     * after a failed fetch stored "x", asking about "x" gives false and any other uri gives true.
     */
    private boolean isNewBadHtml(String html) {
        boolean res = true;
        if (html == null) return false;
        if (html.equals(this.lastBadHtml)) {
            res = false;
        }
        return res;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid with
     * an item, the item is not a live stream, and, for a ringtone, a phone radio exists. Each
     * failure shows a long toast, most of them naming the sound type. On success
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        AudioItem selectedItem;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist != null) {
            selectedItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
            if (selectedItem != null) {
                // A live stream is refused for every sound type.
                if (selectedItem.source.isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                this.startService(intent);
                return;
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the dialog fields for a stream. With a non-empty result the title gets two line
     * separators and the stream's song title, and the status text lists online state, current and
     * unique listeners, peak, maximum and bitrate, one per line. Example: item "Radio" with song
     * "Tune" gives "Radio", two line breaks, then "Tune". Artist, album and year are cleared, and
     * the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, ResultItem result) {
        String metaInfo;
        // The test uses reference inequality, so only the exact object that ResultItem.empty()
        // returns counts as empty; a null result is treated the same way.
        if (result != null && result != ResultItem.empty()) {
            String eol = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + eol + eol + result.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            metaInfo = this.getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol + this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol + this.getString(R.string.metadata_peak_listeners, result.peakListeners) + eol + this.getString(R.string.metadata_max_listeners, result.maxListeners) + eol + this.getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            metaInfo = "";
        }
        this.trackInfoShoutcast = metaInfo;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Finishes a stream info fetch. The task fields are cleared at once, then the UI steps are
     * posted to the handler: remove the progress dialog (3), fill the fields, reset the scroll,
     * mark the dialog as shown and show dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final ResultItem result) {
        this.metadataTask = null;
        this.pendingTrackItem = null;
        if (this.handler == null) return;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // removeDialog discards dialog 3, so the next showDialog(3) creates it again and
                // runs onPrepareDialog again.
                Audio428956.this.removeDialog(3);
                Audio428956.this.fillTrackInfo(item, result);
                Audio428956.this.trackInfoScrollY = 0;
                Audio428956.this.showingTrackInfo = true;
                Audio428956.this.showDialog(2);
                Audio428956.this.isNewBadHtml(item.uri);
            }
        });
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the service's place in it. Both
     * callers assign newPlaylist to this.playlist first, so the isEqualTo test compares the
     * service playlist with the new one. A service playlist that differs and does not match the
     * new one ends the method without being replaced.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService == null || newPlaylist == null) return;
        Playlist servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepareCompare();
            if (!servicePlaylist.isEqualTo(this.playlist)) {
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                // keep the track that the service is on when its playlist is replaced
                int index = servicePlaylist.getCurrentIndex();
                // The service's index is kept when the item at that index is the service's current
                // item. Otherwise the current item is searched in the new playlist, first as an
                // item and then by uri, which gives -1 when it is absent or when there is no
                // current item.
                if (index == -1 || !this.audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(index))) {
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        index = -1;
                    }
                }
                // An index of -1 leaves the new playlist's own current index unchanged.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            // The playback state is copied whenever the service had a playlist, even when the two
            // were equal.
            newPlaylist.playerState = this.audioService.getState();
        }
        // Every setPlaylist call in this class is followed by startIndex = 0; keep the two
        // together.
        this.audioService.setPlaylist(newPlaylist);
        this.audioService.startIndex = 0;
    }

    /**
     * Applies a repeat mode to the service, the local playlist, the icon and the REPEAT_MODE
     * preference, then shows the message as a toast. Menu callers pass null, so menu changes are
     * silent while the button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message == null || message.length() <= 0) return;
        this.showToast(message);
    }

    /**
     * Applies a shuffle mode to both playlists, the icon and the PLAYLIST_MODE preference. Turning
     * shuffle on reorders the local playlist, and the service's playlist is reordered too only
     * when it holds different tracks, so one shared object or an identical track set is not
     * shuffled twice. Switching to SEQUENTIAL only sets the mode field here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        Playlist playlist = null;
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // With no local playlist, turning shuffle on reorders the service's playlist with no
            // further test.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null ? true : !playlist.hasSameTracks(this.playlist))) {
                playlist.shuffle();
            }
        }
        this.updateShuffleIcon(mode);
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message == null || message.length() <= 0) return;
        this.showToast(message);
    }

    /**
     * Both buttons share one listener and are told apart by BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Looks the view up on first use and ignores the call when the layout has none.
     */
    private void setTotalTimeText(String totalText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView == null) return;
        this.totalTimeView.setText(totalText);
    }

    /**
     * Pause shows, and play hides, only while the service plays this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Play and pause share one slot in the bar: exactly one of them is visible whenever both
        // views exist.
        boolean showPause = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton == null) return;
        if (showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
            return;
        }
        this.pauseButton.setVisibility(View.GONE);
    }

    /**
     * Asks the user for write-settings access. The pending pair is stored first. On OK the system
     * write-settings screen for this app's package opens with request code 50, and
     * onActivityResult resumes with requestSetSound if access was granted. Cancel, another button
     * or dismissing the dialog clears the pair.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        this.permissionRequestCode = requestCode;
        this.permissionTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    default: {
                        Audio428956.this.permissionRequestCode = -1;
                        Audio428956.this.permissionTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravenix.mp3.kumpulan.campursari.manthous.lengkap"));
                        Audio428956.this.startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audio428956.this.permissionRequestCode = -1;
                        Audio428956.this.permissionTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audio428956.this.permissionRequestCode = -1;
                Audio428956.this.permissionTrackIndex = -1;
            }
        });
    }

    /**
     * Uses the same lazy lookup as setTotalTimeText; this is also the view that the blinker
     * toggles.
     */
    private void setCurrentTimeText(String currentText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView == null) return;
        this.currentTimeView.setText(currentText);
    }

    /**
     * Plays one track: selects it in the local playlist, fetches the row's item from the adapter,
     * hands the playlist to the service and sends the play action with the index. A missing
     * adapter, item or service ends the method quietly, after the local selection has already
     * moved.
     */
    private void playTrack(int trackIndex) {
        AudioItem selectedItem;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter audioListAdapter = (AudioListAdapter)this.trackList.getAdapter();
        if (audioListAdapter != null) {
            // The item comes from the adapter, not from the playlist, so playback needs the list
            // adapter, which refreshList creates.
            selectedItem = (AudioItem) audioListAdapter.getItem(trackIndex);
        } else {
            selectedItem = null;
        }
        if (selectedItem == null) return;
        if (this.audioService == null) return;
        this.audioService.setPlaylist(this.playlist);
        this.audioService.startIndex = 0;
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
        this.startService(intent);
        // Cleared so the next setTitleText looks the title view up again.
        this.titleView = null;
        // bindPending stops onStart from starting a second bind before
        // this one connects.
        if (!this.serviceBound) {
            // Reached only with a non-null audioService, so this bind runs when the connection was
            // lost (serviceBound false) while the reference stayed. The play intent also serves as
            // the bind intent.
            this.bindPending = true;
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.updatePlayerUi();
        }
    }

    /**
     * Brings the cache service's per-track statuses in line with connectivity and playback, in the
     * background. The activity field must be set before execute, because doInBackground reads the
     * playlist, cacheService and audioService through it. The result is a Boolean that tells
     * onPostExecute whether to redraw the list.
     */
    final class CacheSyncTask
    extends AsyncTask {
        Audio428956 activity;

        CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean wifi;
            boolean mobile;
            boolean changed = false;
            // With no playlist or no cache service nothing is checked and false is returned.
            if (this.activity.playlist != null && this.activity.cacheService != null) {
                // Connectivity is read once per run, and every track is judged against that same
                // reading.
                wifi = ConnectivityHelper.isWifi();
                mobile = ConnectivityHelper.isMobile();
                if (this.activity.audioService != null) {
                    changed = false;
                    // The current track counts only when the service plays this playlist;
                    // otherwise tracks are compared with AudioItem.empty().
                    boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    AudioItem currentTrack = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = this.activity.playlist.size();
                    // The loop checks isCancelled before each track, so the cancel(true) in onStop
                    // stops it between items.
                    for (int i = 0; i < n && !this.isCancelled(); ++i) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                        if (this.activity.cacheService.isTracked(uri)) {
                            CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                            // A kept item stays kept only on Wi-Fi with a non-empty cache path
                            // whose file exists; otherwise the keep flag is dropped. Example: a
                            // kept item loses its flag while the device is on a mobile connection.
                            if (cacheItem.keep) {
                                String key = cacheItem.path;
                                boolean canKeep = wifi
                                  && this.activity.cacheService != null
                                  && key != null
                                  && key.length() > 0
                                  && new File(this.activity.cacheService.getCachedPath(key)).exists();
                                if (!canKeep) {
                                    this.activity.cacheService.setKeep(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                String key = cacheItem.path;
                                boolean canKeep = wifi
                                  && this.activity.cacheService != null
                                  && key != null
                                  && key.length() > 0
                                  && new File(this.activity.cacheService.getCachedPath(key)).exists();
                                if (canKeep) {
                                    this.activity.cacheService.setKeep(uri, true);
                                } else {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheStatus status = cacheItem.status;
                            // Queued downloads start only on a mobile connection, and only for
                            // downloadable items that are not live streams.
                            if (mobile && status == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {
                                    this.activity.cacheService.downloadFile(audioItem.uri);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                if (!samePlaylist || !isCurrentTrack) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // For the current track the status follows the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. A stopped service leaves the
                        // status untouched.
                        if (!samePlaylist || !isCurrentTrack) continue;
                        if (this.activity.audioService.isPlaying()) {
                            this.activity.cacheService.setStatus(uri, this.activity.audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                            changed = true;
                            continue;
                        }
                        if (!this.activity.audioService.isPaused()) continue;
                        this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                        changed = true;
                    }
                } else {
                    changed = false;
                    int n = this.activity.playlist.size();
                    for (int i = 0; i < n && !this.isCancelled(); ++i) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String key = audioItem.uri;
                        if (!this.activity.cacheService.isTracked(key)) continue;
                        CacheItem cacheItem = this.activity.cacheService.getCacheItem(key);
                        if (cacheItem.keep) {
                            String path = cacheItem.path;
                            boolean canKeep = wifi
                              && this.activity.cacheService != null
                              && path != null
                              && path.length() > 0
                              && new File(this.activity.cacheService.getCachedPath(path)).exists();
                            // A kept item that still qualifies is skipped without marking a
                            // change.
                            if (canKeep) continue;
                            this.activity.cacheService.setKeep(key, false);
                        } else {
                            if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) continue;
                            String path = cacheItem.path;
                            boolean canKeep = wifi && this.activity.cacheService != null && path != null && path.length() > 0 && new File(this.activity.cacheService.getCachedPath(path)).exists();
                            if (canKeep) {
                                this.activity.cacheService.setKeep(key, true);
                            } else {
                                this.activity.cacheService.setStatus(key, CacheItem.CacheStatus.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a Boolean, so this cast holds. A cancelled task or a missing
            // list does nothing.
            Boolean changed = (Boolean)result;
            if (this.isCancelled() || !changed || this.activity.trackList == null) return;
            RecyclerView.Adapter adapter = this.activity.trackList.getAdapter();
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * cacheBound and cacheService are set when the cache service connects, and cacheApi is cleared
     * on disconnect.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private AudioCacheApi cacheApi;
    private CacheSyncTask cacheTask;
    /**
     * On connect the cache service is pointed at the shared audio_cache.dat file and asked to
     * merge this screen's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            Audio428956.this.cacheService = (AudioCacheService)((ServiceBinder)binder).service.get();
            Audio428956.this.cacheBound = true;
            Audio428956.this.cacheService.setCurrentFile("audio_cache.dat");
            Audio428956.this.cacheService.requestMerge("Audio428956_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio428956.this.cacheBound = false;
            Audio428956.this.cacheApi = null;
        }
    };
    /**
     * autoPlayTrack comes from the launching intent's AutoPlayTrack extra, with -1 meaning none,
     * and onServiceConnected or refreshList consumes it. pendingAutoPlay is reset in onCreate;
     * when true, it plays index 0 in those same places.
     */
    private boolean pendingAutoPlay;
    /**
     * Display rotation recorded in onCreate, -1 until then.
     */
    private int lastRotation = -1;
    private int autoPlayTrack = -1;
    /**
     * Background color from the last toolbar swatch, applied to the music controls bar.
     */
    private int toolbarColor;

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Title and type reported to the base class for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio428956_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string array resource for the base class.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives the toolbar swatch colors. A background of -1 leaves the controls bar as it is. The
     * text color goes to applyThemeColors, where -1 again means the colors are read from the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout)this.findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(textColor);
    }

    /**
     * Creates the two dialogs by id. Id 2 is the track-info alert built on the inflated
     * audio_track_info layout, and id 3 is the indeterminate progress dialog shown while info is
     * fetched. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both OK and cancel clear showingTrackInfo, so onPrepareDialog stops
                        // refilling the view and the flag saved across recreation is false.
                        Audio428956.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio428956.this.showingTrackInfo = false;
                    }
                }).create();
                return dialog;
            }
            // Id 3 has no body; it leaves the switch and builds the progress dialog below.
            case 3:
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Cancelling the wait interrupts the running task, drops the pending item and
                // removes dialog 3, so the dialog is built again for the next request. Without a
                // task the dialog just closes.
                if (Audio428956.this.metadataTask == null) return;
                Audio428956.this.metadataTask.cancel(true);
                Audio428956.this.metadataTask = null;
                Audio428956.this.pendingTrackItem = null;
                Audio428956.this.removeDialog(3);
            }
        });
        return progressDialog;
    }

    @Override
    protected boolean isParentReachable() {
        return Audio428956.parentChecker.isReachable(this, "material");
    }

    /**
     * Loads the ad into the content ad layout when the base class delays ad loading.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds the screen. It inflates the controls stub, wires each button to onClick, sets up the
     * list, restores saved dialog and title state and reads the autoplay extra. It then gets the
     * playlist by asking the manager to load it, by building it from resources, or by waiting for
     * a load already running. Theme colors are applied last, once all views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audio428956_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout, and a null inflate result hides the
        // stub.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            // onToolbarSwatchReady finds it under R.id.music_controls.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Play and pause are cached in fields for updatePlayPauseButtons; the other buttons only
        // need their listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The layout must contain the recycler; setHasFixedSize tells it that item changes do not
        // alter its own size.
        this.trackList = (RecyclerView)this.findViewById(R.id.recycler);
        this.trackList.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.trackList.setLayoutManager(this.layoutManager);
        if (this.appNameId == -1) {
            this.appNameId = AppInfo.getNameId(this);
        }
        boolean showInfo;
        // Restores the dialog state saved by onSaveInstanceState, so the keys, including
        // "LastBad7Html", must match the ones used there. A saved pendingTrackItem means a fetch
        // was under way, which also counts as showing info.
        if (savedInstanceState != null) {
            showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                showInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTitleText(this.statusText);
            }
            // Restoring progressRunning lets onCreateOptionsMenu start the spinner again.
            this.progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showInfo = false;
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            // AutoPlayTrack selects a track to play once the playlist and service are ready; -1
            // means none.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingAutoPlay = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file with a
        // one-day limit (DateUtils.DAY_IN_MILLIS, 86,400,000 ms), or with 0 while track info is
        // shown or being fetched. A playlist that is not expandable is built from resources and
        // shown at once.
        if (!Audio428956_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.fromResources(this, R.array.Audio428956_track_types, R.array.Audio428956_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                this.loadPlaylist(!this.showingTrackInfo && !showInfo ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio428956/playlist_857004_671315_428956";
                expander = expander.withResources(this, R.array.Audio428956_track_files, R.array.Audio428956_track_titles, R.array.Audio428956_track_descriptions, R.array.Audio428956_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = this.getShuffleMode();
                expander.repeatMode = this.getRepeatMode();
                expander.playerClass = this.getClass().getName();
                this.playlist = expander.build();
                this.refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.fromResources(this, R.array.Audio428956_track_types, R.array.Audio428956_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            if (Audio428956_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // The current display rotation is stored in lastRotation.
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        this.applyThemeColors(-1);
    }

    /**
     * Runs the action chosen in the long-press menu. The item id is the track index, with -1 going
     * to the base class, and the group id is the action. Groups 1 to 3 set sounds, 4 shares, 6
     * opens track info, 14 and 15 play, 16 and 17 pause or stop, 18 rewinds, and 11, 12, 13 and 19
     * manage the cache. Disabled features and missing state return true without doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            default: {
                return super.onContextItemSelected(item);
            }
            case 1: {
                if (!this.ringtoneEnabled) return true;
                // Write-settings access is checked before storage permission. Example for group 3
                // on API 23 without access: requestWriteSettings(3, i) runs, the user grants
                // access on the system screen, onActivityResult(50) calls requestSetSound(3, i),
                // which checks storage and finally calls setAsSound(i, TYPE_ALARM).
                if (this.canWriteSettings()) {
                    this.requestSetSound(1, trackIndex);
                    return true;
                } else {
                    this.requestWriteSettings(1, trackIndex);
                    return true;
                }
            }
            case 2: {
                if (!this.notificationEnabled) return true;
                if (this.canWriteSettings()) {
                    this.requestSetSound(2, trackIndex);
                    return true;
                } else {
                    this.requestWriteSettings(2, trackIndex);
                    return true;
                }
            }
            case 3: {
                if (!this.alarmEnabled) return true;
                if (this.canWriteSettings()) {
                    this.requestSetSound(3, trackIndex);
                    return true;
                } else {
                    this.requestWriteSettings(3, trackIndex);
                    return true;
                }
            }
            case 4: {
                if (!this.shareEnabled) return true;
                // Shares the row's text through an ACTION_SEND intent of type text/plain.
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        String track = this.buildNowPlayingText(selectedItem);
                        // With an empty text, the share falls back to the default name from
                        // AppInfo.
                        String nowPlaying = track.length() == 0 ? this.getString(R.string.listening_to, AppInfo.getName(this, this.appNameId)) : track;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        this.startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case 6: {
                if (this.playlist == null) return true;
                AudioItem selectedItem = this.playlist.getItem(trackIndex);
                if (selectedItem == null) return true;
                selectedItem.source.isLiveStream();
                // The item is stored before showDialog(3), because onPrepareDialog for id 3 reads
                // pendingTrackItem to start the fetch.
                this.pendingTrackItem = selectedItem;
                this.showDialog(3);
                return true;
            }
            case 17: {
                // Stop (17) and pause (16) act only when this row is the service's current track
                // on this playlist; startIndex and autoplay are reset before the action is sent.
                if (this.audioService == null || this.playlist == null) return true;
                boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(trackIndex);
                if (!isCurrentTrack) return true;
                this.audioService.startIndex = 0;
                this.audioService.setAutoPlay(false);
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(stopIntent);
                return true;
            }
            case 16: {
                if (this.audioService == null || this.playlist == null) return true;
                boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(trackIndex);
                if (!isCurrentTrack) return true;
                this.audioService.startIndex = 0;
                this.audioService.setAutoPlay(false);
                Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                this.startService(pauseIntent);
                return true;
            }
            // The play groups reach the analytics step below through break.
            case 14:
            case 15: {
                this.playTrack(trackIndex);
                break;
            }
            // Downloads without playing. A bound cache service queues the uri directly; otherwise
            // the DOWNLOAD action goes to AudioCacheService with autoplay off. Items that cannot
            // be downloaded and live streams are ignored.
            case 12: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                if (!audioItem.isDownloadable()) return true;
                if (audioItem.source.isLiveStream()) return true;
                if (this.cacheService != null) {
                    this.cacheService.downloadFile(audioItem.uri);
                    return true;
                }
                Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                this.startService(intent);
                return true;
            }
            // Cancelling needs the bound cache service; there is no intent fallback here.
            case 13: {
                if (this.playlist == null) return true;
                if (this.cacheService == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                this.cacheService.cancelDownload(audioItem.uri);
                return true;
            }
            // Downloads, then plays. A PendingIntent for the service's play action is built and
            // handed to the cache with the download. It carries the track index, player type 0,
            // the playlist id, the manager's action prefix, the title when present, and a second
            // PendingIntent that reloads the playlist JSON.
            case 11: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                if (!audioItem.isDownloadable()) return true;
                if (audioItem.source.isLiveStream()) return true;
                // A fresh request code from IdGenerator keeps this PendingIntent distinct:
                // PendingIntents whose intents are equal under filterEquals and share a request
                // code are one token, and extras take no part in that comparison.
                int requestCode = IdGenerator.next();
                Playlist playlist = this.playlist;
                String title = audioItem.title;
                Intent playIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                if (playlist != null) {
                    playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_ID", playlist.playerClass);
                }
                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audio428956_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty()) {
                    playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TITLE", title);
                }
                Intent loadIntent = Audio428956_PlaylistManager.createLoadIntent(this, "Audio428956_playlist.json");
                playIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (autoplayIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    return true;
                }
                // With a bound cache service the download is enqueued with the play PendingIntent;
                // otherwise the DOWNLOAD action carries it with AUTOPLAY set to true.
                if (this.cacheService != null) {
                    this.cacheService.enqueueDownload(audioItem.uri, false, true, autoplayIntent);
                    break;
                }
                Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", true);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
                this.startService(intent);
                break;
            }
            // Rewinds. The current track is sought to 0 and its cached progress set to zero, while
            // another track only gets its cached progress set to zero, which needs the cache
            // service. The list is redrawn when something changed.
            case 18: {
                if (this.audioService == null) return true;
                if (this.playlist == null) return true;
                boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(trackIndex);
                boolean changed;
                if (isCurrentTrack) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.audioService.seekTo(0);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                    }
                    changed = true;
                } else if (this.cacheService != null) {
                    this.cacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                if (!changed) return true;
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter == null) return true;
                adapter.notifyDataSetChanged();
                return true;
            }
            // Removes the cached file through the bound cache service, or with the DELETE action
            // when the service is not bound.
            case 19: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                if (this.cacheService != null) {
                    this.cacheService.removeCached(audioItem.uri);
                    return true;
                }
                Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", audioItem.uri);
                this.startService(intent);
                return true;
            }
        }
        // Only the play groups (14, 15) and a started download-and-play (11) reach this analytics
        // step; every other group returns earlier.
        Audio428956.buildEventName();
        this.getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Inflates the options menu, keeps share as a toolbar action or removes it, and keeps the
     * refresh item only for playlists that the manager handles. A spinner requested before the
     * menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuShown) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share on the toolbar instead of the
                // overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refreshMenuItem must be stored before startRefreshAnimation runs; otherwise the call
        // would only set the flag again.
        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressRunning) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Request code 50 is the return from the system write-settings screen. Its result code is not
     * used. Access is checked again, and the pending sound request goes on only when both stored
     * values are set. Other codes go straight to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1) {
                    this.requestSetSound(this.permissionRequestCode, this.permissionTrackIndex);
                }
            } else {
                this.permissionRequestCode = -1;
                this.permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1, 2 and 3 are the menu groups that requestSetSound uses, and each maps back to its
     * RingtoneManager type. Only the first grant result is checked, since one permission is
     * requested. The pending pair is cleared afterwards for every code, so setAsSound reads the
     * track index before that.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
        }
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    /**
     * Handles the options menu. handled starts true; items that leave it false also reach the base
     * class, whose answer is returned. Share builds its text from the service's current title plus
     * a remote uri, or from the local current item, and falls back to the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                    break;
                }
                break;
            }
            // The shuffle items set handled to false after applying the mode, so the base class
            // also sees them.
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.share: {
                String nowPlaying = "";
                // The service title counts only when it is non-empty and not the no_track
                // placeholder; a remote current item adds its uri even without a title.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        nowPlaying = this.getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    nowPlaying = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, AppInfo.getName(this, this.appNameId)) : nowPlaying;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(intent);
                break;
            }
            // The repeat items apply only when a playlist exists; without one they pass to the
            // base class.
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            // Refresh saves the list position, then expands the playlist again from resources;
            // expandPlaylist starts the spinner.
            case R.id.refresh: {
                this.savePlaylistState();
                this.expandPlaylist();
                Audio428956.buildEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
        }
        if (handled) return true;
        if (!super.onOptionsItemSelected(item)) return false;
        return true;
    }

    /**
     * Cancels a running metadata task and drops the pending item and the service reference before
     * the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * The list position is saved on every pause, so refreshList can restore it on return.
     * retainingInstance is reset here after onRetainCustomNonConfigurationInstance set it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.savePlaylistState();
        this.retainingInstance = false;
    }

    /**
     * For id 3 this starts the metadata fetch that fits the pending item. For id 2 it copies the
     * track-info fields into the dialog, showing each section only when its text is non-empty.
     * Fetch results come back through listeners that post the UI work to the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 3) {
            final AudioItem audioItem = this.pendingTrackItem;
            // With no pending item the progress dialog is removed and an error toast shown, posted
            // so that it runs after this prepare call returns.
            if (audioItem == null) {
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Audio428956.this.removeDialog(3);
                            Toast.makeText(Audio428956.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            // Live streams are queried through StreamMetadataTask, unless isNewBadHtml rejects the
            // uri; then the dialog opens with an empty result.
            if (audioItem.source.isLiveStream()) {
                if (this.isNewBadHtml(audioItem.uri)) {
                    // Set again because showTrackInfo clears it when the result arrives.
                    this.pendingTrackItem = audioItem;
                    LoadCallbacks.LoadCallback listener = new LoadCallbacks.LoadCallback() {
                        @Override
                        public final void onLoaded(ResultItem result) {
                            Audio428956.this.showTrackInfo(audioItem, result);
                        }

                        @Override
                        public final void onError(String url, int code) {
                            // Only ERROR_FETCH_FAILED and ERROR_NOT_STATUS_PAGE store the uri; other error codes are ignored.
                            if ((code == StreamMetadataTask.ERROR_FETCH_FAILED) || (code == StreamMetadataTask.ERROR_NOT_STATUS_PAGE)) {
                                Audio428956.this.lastBadHtml = url;
                            }
                        }
                    };
                    // Kept in metadataTask so that onDestroy or the progress dialog's cancel can
                    // stop it.
                    StreamMetadataTask task = new StreamMetadataTask(listener);
                    this.metadataTask = task;
                    task.execute(audioItem.uri);
                    return;
                }
                // A uri that failed before opens the dialog with the empty result, so only the
                // item title and description appear.
                this.showTrackInfo(audioItem, ResultItem.empty());
                return;
            }
            // Items that are not streams are read from their file tags, either as an asset or by
            // uri.
            this.pendingTrackItem = audioItem;
            TrackInfoListener listener = new TrackInfoListener() {
                @Override
                public final void onTrackInfo(TrackInfo trackInfo) {
                    // Without track info, artist, album and year are cleared.
                    final String title = trackInfo != null ? trackInfo.title : "", album = trackInfo != null ? trackInfo.album : "";
                    final String artist = trackInfo != null ? trackInfo.artist : "", year = trackInfo != null ? trackInfo.year : "";
                    // The task fields are cleared inside the callback, before the posted UI work
                    // runs.
                    Audio428956.this.metadataTask = null;
                    Audio428956.this.pendingTrackItem = null;
                    if (Audio428956.this.handler == null) return;
                    Audio428956.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Audio428956.this.removeDialog(3);
                            Audio428956.this.stopRefreshAnimation();
                            Audio428956.this.stopBlinking();
                            // A missing or empty tag title falls back to the item title, and the
                            // stream status section stays empty for files.
                            Audio428956.this.trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                            Audio428956.this.trackInfoAlbum = album;
                            Audio428956.this.trackInfoArtist = artist;
                            Audio428956.this.trackInfoYear = year;
                            Audio428956.this.trackInfoShoutcast = "";
                            Audio428956.this.trackInfoDescription = audioItem.description;
                            Audio428956.this.trackInfoScrollY = 0;
                            Audio428956.this.showingTrackInfo = true;
                            Audio428956.this.showDialog(2);
                        }
                    });
                }
            };
            // Assets are opened under the playlist folder when it is non-empty. Example: folder
            // "music" and uri "a.mp3" open "music/a.mp3", while a null or empty folder opens
            // "a.mp3".
            if (audioItem.isAsset()) {
                AssetMetadataTask task = new AssetMetadataTask(listener);
                this.metadataTask = task;
                try {
                    String path = audioItem.uri;
                    String folder = this.playlist.folder;
                    String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                    // openFd throws IOException, for example when the asset does not exist; the
                    // catch then shows the dialog with basic info.
                    task.execute(this.getAssets().openFd(assetPath));
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.metadataTask = null;
                    this.pendingTrackItem = null;
                    if (this.handler == null) return;
                    // without the file's tags only the basic track info is shown
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Audio428956.this.removeDialog(3);
                            Audio428956.this.stopRefreshAnimation();
                            Audio428956.this.stopBlinking();
                            Audio428956.this.fillTrackInfo(audioItem, ResultItem.empty());
                            Audio428956.this.trackInfoScrollY = 0;
                            Audio428956.this.showingTrackInfo = true;
                            Audio428956.this.showDialog(2);
                        }
                    });
                    return;
                }
            }
            // Other items are read by uri through FileMetadataTask.
            FileMetadataTask task = new FileMetadataTask(listener);
            this.metadataTask = task;
            task.execute(audioItem.uri);
            return;
        } else if (id != 2) return;
        // Dialog 2 is filled only while it is meant to be shown and its view exists.
        if (!this.showingTrackInfo) return;
        if (this.trackInfoView == null) return;
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
            // A null or empty title shows the track_has_no_title text.
            String infoText = this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0 ? this.getString(R.string.track_has_no_title) : this.trackInfoTitle;
            titleText.setText(infoText);
        }
        View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        // Each section (artist, album, year, stream status, description) is shown with its heading
        // and divider when its text is non-empty, and set to GONE otherwise, so empty sections
        // take no space.
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.VISIBLE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(this.trackInfoArtist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }
        View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
            if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.VISIBLE);
            }
            if (albumLineView != null) {
                albumLineView.setVisibility(View.VISIBLE);
            }
            if (albumTextView != null) {
                albumTextView.setText(this.trackInfoAlbum);
                albumTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.GONE);
            }
            if (albumLineView != null) {
                albumLineView.setVisibility(View.GONE);
            }
            if (albumTextView != null) {
                albumTextView.setVisibility(View.GONE);
            }
        }
        View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
            if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.VISIBLE);
            }
            if (yearLineView != null) {
                yearLineView.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
                yearTextView.setText(this.trackInfoYear);
                yearTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.GONE);
            }
            if (yearLineView != null) {
                yearLineView.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
                yearTextView.setVisibility(View.GONE);
            }
        }
        View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
            if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.VISIBLE);
            }
            if (shoutcastLineView != null) {
                shoutcastLineView.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
                shoutcastTextView.setText(this.trackInfoShoutcast);
                shoutcastTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.GONE);
            }
            if (shoutcastLineView != null) {
                shoutcastLineView.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
                shoutcastTextView.setVisibility(View.GONE);
            }
        }
        View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
            if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.VISIBLE);
            }
            if (descriptionLineView != null) {
                descriptionLineView.setVisibility(View.VISIBLE);
            }
            if (descriptionTextView != null) {
                descriptionTextView.setText(this.trackInfoDescription);
                descriptionTextView.setVisibility(View.VISIBLE);
                // The saved scroll offset is applied in a post, after the view is laid out with
                // the new text; it is restored only when a description is shown.
                final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, Audio428956.this.trackInfoScrollY);
                        }
                    });
                }
            }
        } else {
            if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.GONE);
            }
            if (descriptionLineView != null) {
                descriptionLineView.setVisibility(View.GONE);
            }
            if (descriptionTextView == null) return;
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the submenu entry that matches the current shuffle and repeat modes each time the
     * menu opens; any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for playlists the manager handles: calls AdHelper.resume, then repeats the manager's
     * last step by its stored status. EXPANDED runs a new expand and SAVED reloads with the
     * one-day limit; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!this.playlistExpandable) return;
        AdHelper.resume();
        PlaylistStatus playlistStatus = Audio428956_PlaylistManager.readStatus(this);
        if (playlistStatus == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
            return;
        }
        if (playlistStatus != PlaylistStatus.SAVED) return;
        this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sets retainingInstance before returning the base class's retained object; onPause clears it
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog state, title and refresh flags under the keys that onCreate reads. The
     * pending item is saved only while a fetch is under way, and the dialog's scroll offset only
     * while the dialog is shown and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        View scrollview;
        super.onSaveInstanceState(outState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null && (scrollview = this.trackInfoView.findViewById(R.id.scrollview)) != null) {
            this.trackInfoScrollY = scrollview.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressRunning);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds once per start. The START action with BIND_AUTO_CREATE creates the service
     * when needed. Receivers use LocalBroadcastManager and are registered only when absent, so a
     * repeated onStart never registers twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The player type is read again on each start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            // The START action with player type 0 is the bind intent, and BIND_AUTO_CREATE creates
            // the service when needed.
            Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        // The controls are redrawn on each start; before the service connects this shows the idle
        // state.
        this.updatePlayerUi();
    }

    /**
     * Saves the playlist through the manager when it is not busy, cancels the cache sync, unbinds
     * the service, unregisters all receivers and drops the cached views. The spinner flag is
     * cleared, so a stopped screen does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio428956_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding runs even while the connection is still pending, so a bind started in onStart
        // or playTrack is released here.
        if (this.serviceBound || this.bindPending) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Handles the ringtone service's result broadcasts; both the RINGTONE_SET and ERROR actions
     * return without changing the screen.
     */
    public class SetRingtoneReceiver
  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    /**
     * Reacts to the playlist manager. A loaded or expanded playlist replaces the local one with
     * the manager's current playlist, takes the stored modes, is synced with the service and
     * shown. A not-loaded reply starts an expand, and an expand error stops the spinner.
     */
    public class PlaylistManagerReceiver
  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // sameAsPlaying is computed before this.playlist is replaced, so it compares with
                // the old local playlist, and a service with no playlist counts as the same.
                // Example: a service playing the old copy of this list gives true, so the new
                // playlist is handed to the service below.
                boolean sameAsPlaying = Audio428956.this.audioService != null && (Audio428956.this.audioService.getPlaylist() == null || Audio428956.this.audioService.getPlaylist().matches(Audio428956.this.playlist));
                Playlist.RepeatMode repeatMode = Audio428956.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio428956.this.getShuffleMode();
                Playlist lastPlaylist = Audio428956_PlaylistManager.getCurrentPlaylist();
                if (lastPlaylist != null) {
                    Audio428956.this.playlist = lastPlaylist;
                    Audio428956.this.playlist.repeatMode = repeatMode;
                    Audio428956.this.playlist.shuffleMode = shuffleMode;
                    Audio428956.this.syncServicePlaylist(Audio428956.this.playlist);
                    Audio428956.this.refreshList();
                    Audio428956.this.updateShuffleIcon(Audio428956.this.getShuffleMode());
                    Audio428956.this.updateRepeatIcon(Audio428956.this.getRepeatMode());
                    // After a load the merged playlist is saved back; the expand branch skips this
                    // step because its request already carries SAVE_AFTER_EXPANDING.
                    Audio428956.this.savePlaylist();
                    if (sameAsPlaying) {
                        Audio428956.this.audioService.setPlaylist(Audio428956.this.playlist);
                        Audio428956.this.audioService.startIndex = 0;
                    }
                    Audio428956.this.updatePlayerUi();
                    if (Audio428956.this.audioService != null && Audio428956.this.isPlayingThisPlaylist() && Audio428956.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audio428956.this.blinker != null) {
                            Audio428956.this.blinker.start();
                        }
                    }
                }
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio428956.this.expandPlaylist();
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sameAsPlaying = Audio428956.this.audioService != null && (Audio428956.this.audioService.getPlaylist() == null || Audio428956.this.audioService.getPlaylist().matches(Audio428956.this.playlist));
                Playlist.RepeatMode repeatMode = Audio428956.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio428956.this.getShuffleMode();
                Playlist lastPlaylist = Audio428956_PlaylistManager.getCurrentPlaylist();
                if (lastPlaylist != null) {
                    Audio428956.this.playlist = lastPlaylist;
                    Audio428956.this.playlist.repeatMode = repeatMode;
                    Audio428956.this.playlist.shuffleMode = shuffleMode;
                    Audio428956.this.syncServicePlaylist(Audio428956.this.playlist);
                    Audio428956.this.refreshList();
                    Audio428956.this.updateShuffleIcon(Audio428956.this.getShuffleMode());
                    Audio428956.this.updateRepeatIcon(Audio428956.this.getRepeatMode());
                    if (sameAsPlaying) {
                        Audio428956.this.audioService.setPlaylist(Audio428956.this.playlist);
                        Audio428956.this.audioService.startIndex = 0;
                    }
                }
                // The spinner stops after an expand whether or not a playlist was available.
                Audio428956.this.stopRefreshAnimation();
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra names a PlaylistStatus constant, and valueOf throws for any
                // other name. Only ERROR_EXPANDING changes the screen, by stopping the spinner.
                String statusString = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                        case ERROR_SAVING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            Audio428956.this.stopRefreshAnimation();
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Updates the controls from the audio service's broadcasts, but only while the service plays
     * this playlist; broadcasts during other playback are dropped before the action is read.
     */
    public class AudioServiceReceiver
  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audio428956.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.STATE");
                intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                // Maps the state to the controls. Preparing shows the new title and the pause
                // button, Stopped resets the time and buttons and clears a real title, Playing
                // redraws everything, and Paused shows play and starts blinking. The list is then
                // redrawn for each state.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing: {
                        if (Audio428956.this.audioService != null) {
                            Audio428956.this.setTitleText(Audio428956.this.audioService.getCurrentTitle());
                        }
                        Audio428956.this.updatePlayPauseButtons(true);
                        Audio428956.this.stopBlinking();
                        if (Audio428956.this.seekBar != null) {
                            Audio428956.this.seekBar.setProgress(0);
                        }
                        Audio428956.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        if (Audio428956.this.seekBar == null) {
                            Audio428956.this.seekBar = (SeekBar)Audio428956.this.findViewById(R.id.seekbar);
                        }
                        if (Audio428956.this.seekBar != null) {
                            Audio428956.this.seekBar.setProgress(0);
                        }
                        Audio428956.this.setCurrentTimeText("0:00");
                        Audio428956.this.updatePlayPauseButtons(false);
                        Audio428956.this.stopBlinking();
                        // The title is cleared only when it is a real title, so the no_track
                        // placeholder stays.
                        if (Audio428956.this.statusText != null && !Audio428956.this.statusText.equals(Audio428956.this.getString(R.string.no_track))) {
                            Audio428956.this.setTitleText("");
                        }
                        break;
                    }
                    case Playing: {
                        Audio428956.this.updatePlayerUi();
                        Audio428956.this.updatePlayPauseButtons(true);
                        Audio428956.this.stopBlinking();
                        break;
                    }
                    case Paused: {
                        Audio428956.this.updatePlayPauseButtons(false);
                        if (Audio428956.this.blinker != null) {
                            Audio428956.this.blinker.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = Audio428956.this.trackList.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audio428956.this.seekBar == null) return;
                // The SEEK_POSITION extra defaults to 0.
                int position = intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.SEEK_POSITION", 0);
                Audio428956.this.seekBar.setProgress(position);
                Audio428956.this.setCurrentTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. A non-empty text while the service
                // is stopped clears a real title instead of showing the text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Audio428956.this.getString(R.string.no_track);
                } else if (Audio428956.this.audioService != null && Audio428956.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio428956.this.statusText != null && !Audio428956.this.statusText.equals(Audio428956.this.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                Audio428956.this.setTitleText(nowPlayingText);
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // An ERROR broadcast shows its message in the title line; without a message nothing
            // changes.
            if (!"com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR".equals(action)) return;
            String message = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE");
            if (message == null) return;
            Audio428956.this.setTitleText(message);
        }
    }

}
