/*
 * Shows a list of audio tracks, drives a bound playback service from it, and keeps the on-screen
 * controls in step with that service's local broadcasts. onCreate builds the playlist straight
 * from resource arrays, or asks a playlist manager service to load or expand a saved json copy.
 * The manager's reply broadcasts then swap in the new playlist, hand it to the player service and
 * redraw the list. onStart binds the player service and registers three local receivers, and
 * onStop undoes both, so service callbacks reach the screen only between those two calls. Track
 * long-press actions pass through write-settings and storage permission steps before a
 * ringtone-setting service is started, or go to a cache service for downloads. Track details are
 * fetched by background metadata tasks and shown through managed dialogs 3 (progress) and 2
 * (result).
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
 * Acts as the click listener for the control bar buttons and as the adapter's track-click and
 * context-menu listener, which is why refreshPlaylistAdapter passes this three times to the
 * adapter constructor.
 */
public class Audio428936 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.TrackClickListener, AudioListAdapter.TrackMenuListener {

    private static boolean enabledByDefault = true;
    /**
     * Shared by every instance; isParentReachable asks it about the "material" parent, using the
     * class names from getParentClassNamesArray.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 until onCreate resolves it from AppInfo.
     */
    int appNameId = -1;
    /**
     * Track whose details are being fetched while progress dialog 3 is up, and null otherwise. It
     * is saved under GettingTrackInfo, so after recreation onCreate restores it and dialog 3's
     * onPrepareDialog can start the fetch again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Polls the player once a second while it plays. Each run copies the service position into the
     * seek bar and the current-time label, then posts itself again only if the service still
     * reports playing. A pause or stop therefore ends the loop with no explicit removal.
     * updatePlayerUi posts the first run.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Audio428936.this.audioService != null) {
                if (Audio428936.this.seekBar != null) {
                    int pos = Audio428936.this.audioService.getPosition();
                    // -1 means the service has no position to report, so the label shows 0:00
                    // instead of a formatted time.
                    if (pos != -1) {
                        Audio428936.this.seekBar.setProgress(pos);
                        Audio428936.this.setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        Audio428936.this.seekBar.setProgress(pos);
                        Audio428936.this.setCurrentTimeText("0:00");
                    }
                    // Reposting only while playing is what stops the loop; there is no separate
                    // cancel step.
                    if (Audio428936.this.audioService.isPlaying()) {
                        Audio428936.this.seekBar.postDelayed(Audio428936.this.progressRunnable, 1000L);
                    }
                }
            }
        }
    };
    /**
     * The text last passed to setTrackTitle, kept even when the title view is missing. Other
     * methods compare it with the no_track string to decide whether to refresh or blank the title,
     * and it survives recreation under StatusText.
     */
    private String statusText;
    /**
     * Packed ARGB color for the control icons and labels. It keeps this initial value until
     * applyThemeColors replaces it with a value from the toolbar theme or from the swatch
     * foreground.
     */
    private int textColor = -536870913;
    /**
     * Color for the shuffle and repeat indicators in their inactive modes. applyThemeColors takes
     * it from the toolbar theme's accent and falls back to textColor.
     */
    private int tintColor = -536870913;
    /**
     * Running metadata task behind dialog 3. It is kept so that cancelling the dialog or
     * destroying the activity can cancel it, and it is cleared as soon as a result is handed back.
     */
    MetadataTask trackInfoTask;
    /**
     * When set, the first track is played once both the playlist and the service are ready.
     * onCreate clears it, and whichever of refreshPlaylistAdapter and the service connection acts
     * on it clears it again.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. Whichever of
     * playerConnection and refreshPlaylistAdapter finds both the playlist and the service ready
     * first handles it and resets it to -1, so the request is used only once.
     */
    private int autoPlayTrack = -1;
    private AudioCacheApi cacheApi;
    private boolean cacheBound;
    /**
     * Connection to the cache service. On connect it points the service at its working cache file
     * and asks it to merge in this screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder) {
            // The binder must be a ServiceBinder holding the service; any other binder type throws
            // ClassCastException here.
            Audio428936.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            Audio428936.this.cacheBound = true;
            Audio428936.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audio428936.this.audioCacheService.requestMerge("Audio428936_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            Audio428936.this.cacheBound = false;
            Audio428936.this.cacheApi = null;
        }
    };
    /**
     * Null until cacheConnection connects. Download, cancel, delete and progress actions check it
     * and, where they have an intent fallback, start AudioCacheService with an intent when it is
     * null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Set when playerConnection connects and cleared in onDestroy. Most callers check it for null
     * first, because the connection arrives asynchronously after bindService.
     */
    private AudioService audioService;
    /**
     * Request code for a sound action (1 ringtone, 2 notification, 3 alarm), carried across the
     * confirm dialogs, the system settings screen and the permission prompt. -1 means nothing is
     * pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Track index that goes with pendingRequestCode; the two are set and cleared together.
     */
    private int pendingTrackIndex = -1;
    /**
     * Content view of dialog 2. onCreateDialog inflates it, onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Set once the connection callback arrives and cleared in onStop. playTrack binds when this is
     * false and refreshes the UI directly when it is true.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called, before the callback arrives. onStart checks it together with
     * serviceBound to avoid a second bind, and onStop unbinds when either flag is set.
     */
    private boolean serviceBinding = false;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private Playlist playlist;
    /**
     * True when the resource arrays describe tracks that need expanding by the playlist manager.
     * In that case the playlist comes from the saved json file, is saved again in onStop, and is
     * re-checked in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether the options menu keeps its refresh item. It is set along with
     * playlistExpandable and survives recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a spin that was requested before the refresh item existed, so onCreateOptionsMenu
     * can start it when the menu is built. It is saved across recreation under
     * StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    /**
     * One Toast reused by showToast; created lazily on first use.
     */
    private Toast toast = null;
    /**
     * Menu switches for the ringtone, notification, alarm and share entries and the share action
     * icon. All start true and nothing in this class changes them.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareIcon = true;
    /**
     * Visibility the blinker applies on its next tick; it flips after each tick, so the label
     * alternates between visible and invisible.
     */
    private boolean blinkVisible = false;
    private boolean retainingInstance;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * metadata callbacks run their dialog and view work on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Dialog 2's fields, together with the five that follow. They are filled from a metadata
     * result or from the item's own data, and all of them are saved in onSaveInstanceState so the
     * dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line status block for a live stream (online state, listeners, bitrate). Non-stream
     * items set it to an empty string, which hides that section of the dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view. It is read back when state is saved and applied
     * again after the description is set.
     */
    int trackInfoScrollY;
    /**
     * Uri of the last live stream whose status fetch failed with one of two error codes. A stream
     * whose uri equals it shows empty info without fetching. It is declared volatile, so writes
     * from another thread are visible to readers.
     */
    volatile String lastHtml;
    /**
     * True while dialog 2 is meant to be shown. Its OK button and cancel both clear it, and
     * onPrepareDialog fills the view only while it is set.
     */
    boolean showingTrackInfo;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set in onCreate. Several methods call getAdapter on it without a null check, so they rely on
     * onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again whenever that menu
     * drops the item. The spinner methods use it to expand or collapse the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Background cache reconciliation pass; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Control bar views, cached on first lookup together with the ones below. onStop clears
     * seekBar and trackTitleView so they are looked up fresh after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Builds share text of the form title (artist, album, year), adds the uri for remote items,
     * and wraps the result in the listening_to string. Each detail appears only when it is
     * non-empty. For example, title "Song" with no artist, album "A" and year "1999" gives "Song
     * (A, 1999)". With an empty title the uri alone is used, and with a null item the format
     * string gets an empty value.
     */
    private String getNowPlayingText(AudioItem item) {
        String desc = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a title with no
                // details stays just "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    String withDetails = title + " (";
                    if (!hasArtist) {
                        if (!hasAlbum) {
                            if (hasYear) {
                                withDetails += year;
                            }
                        } else {
                            withDetails += album;
                            if (hasYear) {
                                withDetails += ", " + year;
                            }
                        }
                    } else {
                        // With an artist present the album and year follow after commas; for
                        // example "Song (B, A, 1999)".
                        withDetails += artist;
                        if (hasAlbum) {
                            withDetails += ", " + album;
                        }
                        if (hasYear) {
                            withDetails += ", " + year;
                        }
                    }
                    title = withDetails + ")";
                }
                // Remote items also carry their uri after a space, so the shared text names the
                // source being played.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                desc = title;
            } else {
                // No title: the uri is used if it is non-empty; otherwise desc stays empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) desc = item.uri;
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Stores the request so the rationale dialog or onRequestPermissionsResult can finish it
     * later. Request codes 1, 2 and 3 map to the ringtone, notification and alarm sound types.
     * When permission is already granted, setAsSound runs at once and the pending pair is cleared. Every path except the system request ends with both fields back
     * at -1.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        // Stored first, because the rationale dialog's positive button reads pendingRequestCode
        // and onRequestPermissionsResult reads pendingTrackIndex later.
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Already granted: the sound is set immediately with the type that matches the request
        // code, and the confirm and prompt steps are skipped.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            Audio428936.this.pendingRequestCode = -1;
                            Audio428936.this.pendingTrackIndex = -1;
                            return;
                        case DialogInterface.BUTTON_POSITIVE:
                            // The stored code is sent as the request code, so
                            // onRequestPermissionsResult can map it back to a ringtone,
                            // notification or alarm type.
                            ActivityCompat.requestPermissions(Audio428936.this, new String[]{permission}, Audio428936.this.pendingRequestCode);
                            return;
                        default:
                            Audio428936.this.pendingRequestCode = -1;
                            Audio428936.this.pendingTrackIndex = -1;
                            return;
                    }
                }
            };
            showConfirmDialog(message, listener, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Audio428936.this.pendingRequestCode = -1;
                    Audio428936.this.pendingTrackIndex = -1;
                }
            });
        } else {
            // First request, or the user chose not to be asked again: the system prompt is shown
            // directly, and the pending pair stays set until onRequestPermissionsResult uses it
            // and clears it.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Asks the manager to load the saved json playlist, passing maxAgeMillis through unchanged.
     * Callers pass 0 or DAY_IN_MILLIS (one day). The reply arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Explicit intent to the manager service; the action string picks the load operation. The
        // filename is the same one that savePlaylist and expandPlaylist use, so a single json file
        // is written and read back.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.action.LOAD", null, this, Audio428936_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428936_playlist.json");
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills dialog 2's fields for a live stream. When there is a status result, the stream's
     * current song is added under the item title, and a block of status, listener counts, peak,
     * maximum and bitrate lines is built. Otherwise only the item title is shown. Artist, album
     * and year are set empty in both cases, and the description comes from the item.
     */
    private void fillStreamTrackInfo(AudioItem item, ResultItem result) {
        String streamInfo;
        // The != comparison is by reference, so only the exact object returned by
        // ResultItem.empty() is treated as having no result.
        if (result != null && result != ResultItem.empty()) {
            String newline = System.getProperty("line.separator");
            // Example: item title "Radio" with song "X" gives "Radio", a blank line, then "X"; an
            // empty song title leaves just "Radio".
            this.trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newline + newline + result.getSongTitle() : item.title;
            // Each line is a formatted string resource joined with the platform line separator, in
            // the order online status, current and unique listeners, peak, maximum, then bitrate.
            streamInfo = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline + getString(R.string.metadata_peak_listeners, result.peakListeners) + newline + getString(R.string.metadata_max_listeners, result.maxListeners) + newline + getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            streamInfo = "";
        }
        this.trackInfoShoutcast = streamInfo;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Finishes a live-stream fetch. It clears the task and the pending item, then, on the
     * handler's thread, replaces progress dialog 3 with result dialog 2 and resets the scroll to
     * the top. Because the fields are cleared first, a late cancel of dialog 3 finds no task to
     * cancel.
     */
    private void showTrackInfo(final AudioItem item, final ResultItem result) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog rather than dismiss, so the managed progress dialog is created
                    // from scratch the next time it is requested.
                    Audio428936.this.removeDialog(3);
                    Audio428936.this.fillStreamTrackInfo(item, result);
                    Audio428936.this.trackInfoScrollY = 0;
                    Audio428936.this.showingTrackInfo = true;
                    // Showing dialog 2 runs onPrepareDialog, which copies the fields set just
                    // above into the view.
                    Audio428936.this.showDialog(2);
                    Audio428936.this.differsFromLast(item.uri);
                }
            });
        }
    }

    /**
     * True when html is non-null and differs from lastHtml. A null uri therefore counts as
     * unchanged, and dialog 3 shows empty info for it without fetching.
     */
    private boolean differsFromLast(String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Both buttons share confirmListener, which tells them apart by its which argument (OK or
     * Cancel). Back or a touch outside goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        // This dialog is shown directly, not through showDialog, so it is not a managed dialog and
        // does not come back after recreation.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, confirmListener).setNegativeButton(android.R.string.cancel, confirmListener).setOnCancelListener(cancelListener).create();
        alertDialog.show();
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and the service holds this
     * playlist. The views are looked up lazily and skipped when absent
     * from the layout.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the path is non-empty, and the file the service
     * maps that path to exists on disk. An unbound service therefore reads as not cached.
     */
    private boolean hasCachedFile(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getCachedPath(path)).exists();
    }

    /**
     * First permission step for sound actions when the app can't write system settings. It stores
     * the pending pair, asks the user to confirm, and then opens the system write-settings screen
     * for result code 50. onActivityResult continues with requestStoragePermission if writing is
     * now allowed. Declining or cancelling clears the pair.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audio428936.this.pendingRequestCode = -1;
                        Audio428936.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri opens the write-settings screen for this app only,
                        // rather than the list of all apps.
                        Uri uri = Uri.parse("package:com.bravenix.mp3.kumpulan.campursari.manthous.lengkap");
                        intent.setData(uri);
                        Audio428936.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audio428936.this.pendingRequestCode = -1;
                        Audio428936.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audio428936.this.pendingRequestCode = -1;
                Audio428936.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands the freshly loaded playlist to the service, keeping the track that is currently playing selected.
     */
    private void syncServicePlaylist(Playlist freshPlaylist) {
        if (this.audioService != null && freshPlaylist != null) {
            Playlist curPlaylist = this.audioService.getPlaylist();
            // With no playlist in the service there is no selection to keep, so the fresh list
            // goes in directly.
            if (curPlaylist != null) {
                Playlist.prepareCompare();
                // Index carry-over is needed only when the service holds a playlist other than
                // this screen's current one. If this screen's own list is in the service, the
                // fresh list simply replaces it.
                if (!curPlaylist.isEqualTo(this.playlist)) {
                    // A service that is playing an unrelated list is left alone: the method
                    // returns before setPlaylist.
                    if (!curPlaylist.matches(freshPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the item is looked up in the fresh list, first by item and then by
                    // uri. For example, a track at index 4 that moved to index 6 in the fresh list
                    // gives index 6.
                    int newIndex = curPlaylist.getCurrentIndex();
                    if (newIndex == -1 || !this.audioService.getCurrentItem().isSameAs(curPlaylist.getItem(newIndex))) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = freshPlaylist.indexOf(currentItem);
                            if (newIndex == -1) newIndex = freshPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or outside the fresh list leaves the fresh list's own current
                    // index unchanged.
                    if (freshPlaylist.isValidIndex(newIndex)) freshPlaylist.setCurrentIndex(newIndex);
                }
                // The service's playback state is copied onto the fresh list; savePlaylistState
                // later stores this value under playerState.
                freshPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(freshPlaylist);
            // startIndex is reset to 0 after every setPlaylist call in this class.
            this.audioService.startIndex = 0;
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                // Created with empty text once and then reused; setText changes the message before
                // each show.
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Colors the control bar. A foreground of -1 means no swatch color, so textColor is taken from
     * the toolbar theme when one is set. The tint then comes from that theme's accent, falling
     * back to textColor. Play, pause, prev, next and the two time labels and title use textColor.
     * The shuffle and repeat indicators use tintColor, which the indicator methods swap to
     * textColor for active modes.
     */
    private void applyThemeColors(int foregroundColor) {
        if (foregroundColor == -1) {
            int resTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            // A resource id of 0 means the theme attribute is unset, and the previous textColor is
            // kept.
            if (resTheme != 0) {
                this.textColor = ThemeUtils.readToolbarColor(ThemeUtils.obtainTheme(this, resTheme));
            }
        } else {
            this.textColor = foregroundColor;
        }
        this.tintColor = this.textColor;
        // The theme is resolved a second time here because this block runs whichever way textColor
        // was chosen, including when a swatch color was passed in.
        int resTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (resTheme != 0) {
            this.tintColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, resTheme), this.textColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.textColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(this.textColor);
        }
        ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(this.textColor);
        }
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound.
     * A toast replaces the action in these cases: external storage isn't mounted, there is no
     * playlist, the index is invalid, the item is a live stream, or a ringtone is asked for on a
     * device without telephony.
     */
    private void setAsSound(int which, int type) {
        // External storage must be mounted; otherwise the toast names the requested sound type
        // through getSoundTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (this.playlist != null) {
                // An invalid index leaves item null, which leads to the could-not-get-item toast
                // below instead of an exception.
                if (this.playlist.isValidIndex(which)) item = this.playlist.getItem(which);
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasPhoneHardware() || type != RingtoneManager.TYPE_RINGTONE) {
                        // The item, the playlist folder and the sound type go to the service as
                        // extras, and the service does the actual work.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        serviceIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the label up on first use and ignores the call if the layout has no such view;
     * setCurrentTimeText and setTrackTitle follow the same pattern.
     */
    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Starts playback of one row. It marks the row current in this playlist, hands the whole
     * playlist to the service, and sends the play action with the index. If the service is not
     * bound yet it binds with the same intent, and the connection callback refreshes the UI;
     * otherwise the UI is refreshed now. No play intent is sent when the adapter has no item at
     * that index or the service is null.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            // The current index is set even if nothing else happens, so a later press of play
            // starts from this row.
            this.playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = null;
        // The adapter is read without a null check on recyclerView, so this needs onCreate to have
        // run.
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Cleared so that setTrackTitle looks the view up again, and so that updatePlayerUi
            // treats the title as missing and writes the new track's title.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerUi();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private static String getEventName() {
        // Lowercases the type name and appends _event, which gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only the ringtone, notification and alarm types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * statusText is updated even when the view is missing, so the no_track checks and the saved
     * state follow the most recent request.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Asks the manager service to rebuild the playlist from the resource arrays. It first
     * publishes a playlist built with only the id, modes and player class, then sends the four
     * array ids and the json filename with save-after-expanding set. The reply is
     * PLAYLIST_EXPANDED, or an ERROR broadcast with status ERROR_EXPANDING; either stops the
     * spinner started at the end.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio428936_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio428936/playlist_857004_671315_428936";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // The modes come from preferences, so a rebuilt list keeps the user's shuffle and repeat
        // choices.
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.playerClass = getClass().getName();
        Audio428936_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audio428936_track_files);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio428936_track_titles);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio428936_track_descriptions);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio428936_track_types);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428936_playlist.json");
        // Because the manager saves after expanding, the EXPANDED handler in
        // PlaylistManagerReceiver does not call savePlaylist itself.
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Pushes this.playlist into the list, creating the adapter on first use, restores the saved
     * scroll row, and then handles pending autoplay. A requested track, or the first track when
     * autoPlayPending is set, is started only if the service is stopped, or paused on a different
     * list. Anything playing, and a pause on this same list, is left alone. Autoplay waits while
     * the playlist or the service is missing.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio428936));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // listIndex is the first fully visible row stored by savePlaylistState; it defaults to
            // 0 when nothing has been saved yet.
            int lastIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(lastIndex);
            }
        }
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                // matches compares this list with the service's list, so a pause on this same list
                // doesn't count as a reason to restart.
                boolean sameTracks = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameTracks)) {
                    playTrack(this.autoPlayTrack);
                }
                // Reset even when playback was not started, so the intent's request is used only
                // once.
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean sameTracks = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameTracks)) {
                    playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Named preference file that holds REPEAT_MODE and PLAYLIST_MODE. It is separate from the
     * per-activity file returned by getPreferences, which holds the list position and player
     * state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Reads REPEAT_MODE and defaults to OFF when it is absent. valueOf throws
     * IllegalArgumentException for a stored name that isn't a RepeatMode constant. The playlist
     * and service fallbacks are reached only when prefs is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.repeatMode;
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Shuffle mode is stored under PLAYLIST_MODE and defaults to SEQUENTIAL. The same valueOf and
     * null-prefs rules apply as in getRepeatMode.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode mode = prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible so -1 is never
     * saved. It also stores the playlist's state name and current index in the per-activity
     * preferences. commit writes synchronously, so the values are on disk before the refresh
     * expand starts or onPause returns.
     */
    private void savePlaylistState() {
        if (this.layoutManager != null) {
            int pos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service and this playlist both exist and the service's list matches this
     * one. The player broadcasts, the seek handler and the next and prev buttons all act on the
     * service only in that case.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23; earlier releases have no runtime
        // write-settings grant, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager
     * counts as having a phone. Without telephony the ringtone menu entry is hidden and setAsSound
     * refuses TYPE_RINGTONE.
     */
    private boolean hasPhoneHardware() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Applies player broadcasts to the controls, but only while the service is playing this
     * screen's playlist, so playback of another list leaves this screen unchanged. STATE_CHANGED
     * updates the title, seek bar, buttons and blinking, then redraws the rows. POSITION_CHANGED
     * and NOW_PLAYING_TEXT_CHANGED each update one view, and ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audio428936.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.STATE");
                intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                // The state name goes through valueOf, so the extra must hold an
                // AudioService.PlaybackState constant name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already shows the pause button and resets the position to 0:00
                    // before any audio plays.
                    case Preparing:
                        if (Audio428936.this.audioService != null) {
                            Audio428936.this.setTrackTitle(Audio428936.this.audioService.getCurrentTitle());
                        }
                        Audio428936.this.updatePlayPauseButtons(true);
                        Audio428936.this.stopBlinking();
                        if (Audio428936.this.seekBar != null) Audio428936.this.seekBar.setProgress(0);
                        Audio428936.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop may have cleared the seek bar field, so it is looked up again
                        // here before being reset.
                        if (Audio428936.this.seekBar == null) Audio428936.this.seekBar = (SeekBar) Audio428936.this.findViewById(R.id.seekbar);
                        if (Audio428936.this.seekBar != null) Audio428936.this.seekBar.setProgress(0);
                        Audio428936.this.setCurrentTimeText("0:00");
                        Audio428936.this.updatePlayPauseButtons(false);
                        Audio428936.this.stopBlinking();
                        // On stop the title is blanked, unless it already shows the no_track
                        // placeholder, which is kept.
                        if (Audio428936.this.statusText != null && !Audio428936.this.statusText.equals(Audio428936.this.getString(R.string.no_track))) Audio428936.this.setTrackTitle("");
                        break;
                    case Playing:
                        Audio428936.this.updatePlayerUi();
                        Audio428936.this.updatePlayPauseButtons(true);
                        Audio428936.this.stopBlinking();
                        break;
                    case Paused:
                        Audio428936.this.updatePlayPauseButtons(false);
                        // Paused makes the current time blink; Preparing, Stopped and Playing all
                        // stop the blinking.
                        Audio428936.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows display playback state, so the whole list is redrawn after every state
                // change.
                RecyclerView.Adapter adapter = Audio428936.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audio428936.this.seekBar != null) {
                    int position = intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.SEEK_POSITION", 0);
                    // The broadcast position is in the same units as the seek bar range set from
                    // getDuration, and it is formatted the same way for the label.
                    Audio428936.this.seekBar.setProgress(position);
                    Audio428936.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. When the service is stopped and the title isn't
                // already no_track, the title is blanked instead of showing the new text, which
                // matches what the Stopped case does.
                if (text == null || text.length() == 0) {
                    text = Audio428936.this.getString(R.string.no_track);
                } else if (Audio428936.this.audioService != null && Audio428936.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio428936.this.statusText != null && !Audio428936.this.statusText.equals(Audio428936.this.getString(R.string.no_track))) {
                    text = "";
                }
                Audio428936.this.setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED and any other action leave the screen unchanged; only ERROR falls into
            // this block.
            if (!"com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED".equals(action)
                    && "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE");
                if (message != null) Audio428936.this.setTrackTitle(message);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager service's replies. LOADED and EXPANDED replace this.playlist with the
     * manager's current playlist, reapply the stored modes, sync it into the service, and refresh
     * the list and indicators. LOADED also saves the playlist and refreshes the player UI.
     * NOT_LOADED starts an expand, and an ERROR whose status is ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean replacePlaylist = true;
            String action = intent.getAction();
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service's list is replaced only when the service exists and either has no
                // list or already holds one matching this screen's old list, checked before the
                // swap below. A service busy with another list keeps it.
                if (Audio428936.this.audioService == null
                        || (Audio428936.this.audioService.getPlaylist() != null && !Audio428936.this.audioService.getPlaylist().matches(Audio428936.this.playlist))) {
                    replacePlaylist = false;
                }
                // The modes are read before the swap; the getters fall back to the playlist only
                // when prefs is null, so the stored choices win over what the file contains.
                Playlist.RepeatMode repeatMode = Audio428936.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio428936.this.getShuffleMode();
                Playlist freshPlaylist = Audio428936_PlaylistManager.getCurrentPlaylist();
                if (freshPlaylist != null) {
                    Audio428936.this.playlist = freshPlaylist;
                    Audio428936.this.playlist.repeatMode = repeatMode;
                    Audio428936.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist keeps the track that is currently playing selected
                    // before the plain replacement further down runs.
                    Audio428936.this.syncServicePlaylist(Audio428936.this.playlist);
                    Audio428936.this.refreshPlaylistAdapter();
                    Audio428936.this.updateShuffleIndicator(Audio428936.this.getShuffleMode());
                    Audio428936.this.updateRepeatIndicator(Audio428936.this.getRepeatMode());
                    // Only the loaded path writes the playlist back; the expanded path relies on
                    // the manager's save-after-expanding flag.
                    Audio428936.this.savePlaylist();
                    if (replacePlaylist) {
                        Audio428936.this.audioService.setPlaylist(Audio428936.this.playlist);
                        Audio428936.this.audioService.startIndex = 0;
                    }
                    Audio428936.this.updatePlayerUi();
                    if (Audio428936.this.audioService != null && Audio428936.this.isPlayingThisPlaylist() && Audio428936.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audio428936.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy to load, so the list is rebuilt from the resource arrays, which
                // starts the spinner.
                Audio428936.this.expandPlaylist();
                return;
            }
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audio428936.this.audioService == null
                        || (Audio428936.this.audioService.getPlaylist() != null && !Audio428936.this.audioService.getPlaylist().matches(Audio428936.this.playlist))) {
                    replacePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Audio428936.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio428936.this.getShuffleMode();
                Playlist freshPlaylist = Audio428936_PlaylistManager.getCurrentPlaylist();
                if (freshPlaylist != null) {
                    Audio428936.this.playlist = freshPlaylist;
                    Audio428936.this.playlist.repeatMode = repeatMode;
                    Audio428936.this.playlist.shuffleMode = shuffleMode;
                    Audio428936.this.syncServicePlaylist(Audio428936.this.playlist);
                    Audio428936.this.refreshPlaylistAdapter();
                    Audio428936.this.updateShuffleIndicator(Audio428936.this.getShuffleMode());
                    Audio428936.this.updateRepeatIndicator(Audio428936.this.getRepeatMode());
                    if (replacePlaylist) {
                        Audio428936.this.audioService.setPlaylist(Audio428936.this.playlist);
                        Audio428936.this.audioService.startIndex = 0;
                    }
                }
                // Stopped even when the manager had no playlist, so an expand that returns nothing
                // doesn't leave the refresh item spinning.
                Audio428936.this.stopRefreshSpinner();
                return;
            }
            // PLAYLIST_SAVED needs no action; only ERROR reaches the status switch, and the saving
            // and loading errors are ignored there as well.
            if (!"com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException if the status extra isn't a
                    // PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            Audio428936.this.stopRefreshSpinner();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles the cache service's per-track records with the playlist and
     * the player. A kept file loses keep unless on wifi with the file present. A downloaded file
     * gains keep under the same condition or is reset to NONE. Queued, downloadable non-live items
     * start downloading on cellular. With the service on this list, its current track gets
     * PLAYING, STREAMING or PAUSED, and other PLAYING or STREAMING records become STOPPED.
     * onPostExecute redraws the rows if anything changed.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose fields the task reads; it has to be assigned before execute, since
         * doInBackground dereferences it straight away.
         */
        Audio428936 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                // Connectivity is read once per pass, so a network change partway through the loop
                // applies on the next pass.
                boolean wifi = ConnectivityHelper.isWifi();
                boolean cellular = ConnectivityHelper.isMobile();
                if (this.activity.audioService != null) {
                    boolean areSame = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    // currentItem is AudioItem.empty() when the service plays another list;
                    // areSame is then false, so the status block further down is skipped for every
                    // row.
                    AudioItem currentItem = areSame ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    changed = false;
                    // isCancelled is checked for each row, so the cancel in onStop ends the pass
                    // early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean matches = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.keep) {
                                    // keep survives only on wifi with the cached file still on
                                    // disk; if either is missing, keep is dropped.
                                    if (!(wifi && this.activity.hasCachedFile(cacheItem.path))) {
                                        this.activity.audioCacheService.setKeep(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (wifi && this.activity.hasCachedFile(cacheItem.path)) {
                                        this.activity.audioCacheService.setKeep(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items begin downloading only on cellular, and only if
                                // downloadable and not a live stream; any other status goes on to
                                // the stale-playback check.
                                if (cellular && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.source.isLiveStream()) {
                                        this.activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!areSame || !matches)) {
                                    this.activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // This block runs for the player's current track even if the cache
                            // service isn't tracking its uri yet.
                            if (areSame && matches) {
                                CacheItem.CacheStatus newStatus;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused (for example stopped): this row's
                                    // record is left as it is and changed is not set for it.
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                this.activity.audioCacheService.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No player bound: only the keep and DOWNLOADED rules run, and no playback
                    // status is written.
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (this.activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.keep) {
                                    if (wifi && this.activity.hasCachedFile(cacheItem.path)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setKeep(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (wifi && this.activity.hasCachedFile(cacheItem.path)) {
                                        this.activity.audioCacheService.setKeep(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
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

        @Override
        protected final void onPostExecute(Object result) {
            // The cast holds because doInBackground returns its boolean, boxed, on every path.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view to show progress. With no menu item yet it only
     * records the request in refreshSpinning, so onCreateOptionsMenu can start it later. With an
     * item present, refreshSpinning is cleared because the spin is already showing.
     */
    private void startRefreshSpinner() {
        boolean spinLater;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            spinLater = false;
        } else {
            spinLater = true;
        }
        this.refreshSpinning = spinLater;
    }

    /**
     * Collapses the action view if the item exists, and always forgets any deferred spin so a
     * later menu rebuild doesn't restart it.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshSpinning = false;
    }

    /**
     * Redraws the control bar from the service. With no service, or with another list playing, it
     * disables the seek bar and shows 0:00, no_track and the play button. Otherwise it sets the
     * seek range to the duration, positions the bar and labels, and attaches a listener that seeks
     * when the user drags. A playing service also starts the once-a-second progress loop.
     */
    private void updatePlayerUi() {
        // Looked up on every call rather than cached, since onStop clears the field.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when no view has been found yet, no text is
                    // recorded, or the text reads no_track, so text pushed by
                    // NOW_PLAYING_TEXT_CHANGED isn't overwritten.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getCurrentTitle());
                    }
                    String currentText = "0:00";
                    int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        currentText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                    }
                    setCurrentTimeText(currentText);
                    String totalText = "0:00";
                    int duration = this.audioService.getDuration();
                    // A duration of -1 means the service doesn't know it, and the total label
                    // shows 0:00.
                    if (duration != -1) {
                        totalText = TimeFormatter.format(duration);
                    }
                    setTotalTimeText(totalText);
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags reach the service; setProgress calls from the loop or
                        // from broadcasts report fromUser as false and so don't seek. The label
                        // follows the drag even when the service is on another list, but the seek
                        // itself needs this list to be playing.
                        if (fromUser && Audio428936.this.audioService != null) {
                            if (Audio428936.this.isPlayingThisPlaylist()) Audio428936.this.audioService.seekTo(progress);
                            Audio428936.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * Connection to the player service. It is bound in onStart and playTrack with BIND_AUTO_CREATE
     * and unbound in onStop.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder boundService) {
            // Same binder cast as in cacheConnection; a binder of any other type throws
            // ClassCastException.
            Audio428936.this.audioService = (AudioService) ((ServiceBinder) boundService).service.get();
            Audio428936.this.serviceBound = true;
            Audio428936.this.updatePlayerUi();
            // A paused service brings back the blinking, so the screen shows the paused state
            // again after rebinding.
            if (Audio428936.this.audioService != null && Audio428936.this.isPlayingThisPlaylist() && Audio428936.this.audioService.getState() == AudioService.PlaybackState.Paused)
                Audio428936.this.startBlinking();
            if (!(Audio428936.this.playlist == null || Audio428936.this.audioService == null)) {
                Playlist servicePlaylist = Audio428936.this.audioService.getPlaylist();
                // A service with no list, or an empty one, gets this screen's list. A service
                // whose list matches is kept, and this screen adopts the service's instance so
                // both share one current index and state. Any other list stays in the service
                // untouched.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    Audio428936.this.audioService.setPlaylist(Audio428936.this.playlist);
                    Audio428936.this.audioService.startIndex = 0;
                    Audio428936.this.audioService.setAutoPlay(false);
                } else if (Audio428936.this.playlist.matches(servicePlaylist)) {
                    Audio428936.this.playlist = servicePlaylist;
                    Audio428936.this.audioService.startIndex = 0;
                    Audio428936.this.audioService.setAutoPlay(false);
                    AudioListAdapter adapter = (AudioListAdapter) Audio428936.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Autoplay requests are handled here when the playlist was ready before the
                // connection arrived; refreshPlaylistAdapter handles the opposite order.
                if (Audio428936.this.autoPlayTrack >= 0) {
                    Audio428936.this.playTrack(Audio428936.this.autoPlayTrack);
                    Audio428936.this.autoPlayTrack = -1;
                    Audio428936.this.autoPlayPending = false;
                } else if (Audio428936.this.autoPlayPending) {
                    Audio428936.this.playTrack(0);
                    Audio428936.this.autoPlayPending = false;
                }
            }
            Audio428936.this.updateShuffleIndicator(Audio428936.this.getShuffleMode());
            Audio428936.this.updateRepeatIndicator(Audio428936.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Audio428936.this.serviceBound = false;
        }
    };

    /**
     * Publishes this.playlist as the manager's current playlist and asks the manager to write it
     * to the json file. The setter runs before startService, so the service sees this list when it
     * handles the intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.action.SAVE", null, this, Audio428936_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428936_playlist.json");
        Audio428936_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /** Toggles the current time label on each tick so it blinks while paused. */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (Audio428936.this.currentTimeView != null) {
                if (Audio428936.this.blinkVisible) {
                    Audio428936.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space so the controls don't shift
                    // while it blinks.
                    Audio428936.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audio428936.this.blinkVisible = !Audio428936.this.blinkVisible;
            }
        }
    });

    /**
     * Starts the blinker; it keeps toggling the current time label until stopBlinking runs.
     */
    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * Does nothing until the current time view has been found. After that it stops the blinker and
     * leaves the label visible, whichever phase the blink was in.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shuffle on shows the icon in textColor. Sequential, or any other mode, resets the shuffle
     * drawable and applies tintColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            switch (mode) {
                case SEQUENTIAL:
                    btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    btn.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a shuffle mode to this playlist and to the service's list, stores it under
     * PLAYLIST_MODE, and toasts the given text. Turning shuffle on reshuffles this list. The
     * service's list is reshuffled only when this list is null or holds different tracks. A
     * service list with the same tracks, for example the instance adopted in playerConnection, is
     * not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        Playlist servicePlaylist = null;
        boolean needReshuffle = false;
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) this.playlist.shuffle();
        }
        if (this.audioService != null) servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (this.playlist == null || !servicePlaylist.hasSameTracks(this.playlist)) {
                    needReshuffle = true;
                }
                if (needReshuffle) servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode reads the new value on the very
                // next call.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * Repeat-one switches to the repeat-one icon. Both active modes are drawn in textColor and OFF
     * in tintColor. An unknown mode falls back to the plain icon in tintColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.tintColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.textColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.textColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service and the playlist, redraws the indicator, and stores
     * REPEAT_MODE so getRepeatMode returns it from now on. It toasts only when text is given; the
     * options menu passes null to skip the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (this.audioService != null) this.audioService.setRepeatMode(mode);
        if (this.playlist != null) this.playlist.repeatMode = mode;
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    @Override
    public final void onTrackClick(int which) {
        // Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
        if (which >= 0) {
            playTrack(which);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Builds the long-press menu. The group id encodes the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share) and the item id carries the track index, which
     * onContextItemSelected reads back. An invalid index leaves the menu empty.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int which) {
        if (this.playlist != null && this.playlist.isValidIndex(which)) {
            AudioItem item = this.playlist.getItem(which);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the item exists; the sound and share entries are
                // added either way, subject to their switches.
                menu.add(6, which, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone hardware, which matches the check in setAsSound.
            if (this.showRingtoneMenu && hasPhoneHardware()) menu.add(1, which, 0, R.string.audio_context_menu_ringtone);
            if (this.showNotificationMenu) menu.add(2, which, 0, R.string.audio_context_menu_notification_sound);
            if (this.showAlarmMenu) menu.add(3, which, 0, R.string.audio_context_menu_alarm_sound);
            if (this.showShareMenu) menu.add(4, which, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio428936_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen (code 50). If writing is now allowed and a request
        // is pending, the storage step continues with the same pair; otherwise the pair is
        // dropped. Every result, including 50, is then passed to the base class.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingRequestCode == -1 || this.pendingTrackIndex == -1)) {
                    requestStoragePermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches taps on the control bar. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF, and shuffle toggles. Next and prev go to the service when it is playing this list;
     * otherwise they move this list's current index and redraw the rows. Pause and stop send the
     * service action whenever a service exists.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.indicator_repeat:
                    // The cycle starts from the stored mode; for example OFF becomes ONE_TRACK
                    // with the repeating_current_song toast.
                    switch (getRepeatMode()) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                case R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        // With nothing playing, next only moves the highlighted row; play then
                        // starts from the new current index.
                        this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.play:
                    if (this.audioService != null) {
                        // Play hands this list to the service and starts at its current index, so
                        // a track chosen with prev or next while idle plays first.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.startIndex = 0;
                        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Handles context menu choices. The group id picks the action and the item id is the track
     * index. Groups 1 to 3 go through the permission chain, write-settings first and then storage,
     * before setAsSound runs. Group 4 shares and 6 opens the info progress dialog. Groups 11 to 19
     * act on downloads, playback of the current track and cached files, using the cache service
     * when bound and otherwise intents to AudioCacheService. Unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.showRingtoneMenu) {
                        if (!canWriteSettings()) {
                            // Without write-settings access the chain starts at the settings
                            // prompt; onActivityResult later continues it into
                            // requestStoragePermission.
                            requestWriteSettingsPermission(1, index);
                            return true;
                        } else {
                            requestStoragePermission(1, index);
                            return true;
                        }
                    }
                    break;
                case 2:
                    if (this.showNotificationMenu) {
                        if (!canWriteSettings()) {
                            requestWriteSettingsPermission(2, index);
                            return true;
                        } else {
                            requestStoragePermission(2, index);
                            return true;
                        }
                    }
                    break;
                case 3:
                    if (this.showAlarmMenu) {
                        if (!canWriteSettings()) {
                            requestWriteSettingsPermission(3, index);
                            return true;
                        } else {
                            requestStoragePermission(3, index);
                            return true;
                        }
                    }
                    break;
                case 4:
                    if (this.showShareMenu) {
                        String text = "";
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem track = this.playlist.getItem(index);
                            if (track != null) {
                                text = getNowPlayingText(track);
                                // Falls back to listening_to with the app's name when the built
                                // text is empty.
                                if (text.length() == 0) text = getString(R.string.listening_to, AppInfo.getName(this, this.appNameId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null) {
                            track.source.isLiveStream();
                            // Dialog 3's onPrepareDialog reads pendingTrackInfoItem to choose and
                            // start the right metadata task.
                            this.pendingTrackInfoItem = track;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.source.isLiveStream()) {
                            // Separate fresh request codes for the play and reload pending
                            // intents, so neither matches and replaces the other or an earlier
                            // one.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = track.title;
                            // The play intent carries the index, the playlist id, the manager's
                            // action prefix, the title and a pending reload intent, and is handed
                            // to the download as its autoplay intent.
                            Intent playTrackIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.PLAY", null, this, AudioService.class);
                            playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", index);
                            playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_ID", currentPlaylist.id);
                            playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audio428936_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TITLE", title);
                            Intent loadIntent = Audio428936_PlaylistManager.createLoadIntent(this, "Audio428936_playlist.json");
                            playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent playIntent = PendingIntent.getService(this, requestCode, playTrackIntent, 0);
                            if (playIntent != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.enqueueDownload(track.uri, false, true, playIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                return true;
                            }
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.source.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(track.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                            return true;
                        }
                    }
                    break;
                case 13:
                    if (!(this.playlist == null || this.audioCacheService == null)) {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null) {
                            this.audioCacheService.cancelDownload(track.uri);
                            return true;
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                case 16:
                    // Pause here, and stop in group 17, act only when the service is playing this
                    // list and the row is its current track; otherwise the method still returns
                    // true without any effect.
                    if (!(this.audioService == null || this.playlist == null || !this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentItem(index))) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    break;
                case 17:
                    if (!(this.audioService == null || this.playlist == null || !this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentItem(index))) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updateNow = false;
                        // Restart: the current track seeks to 0; for any other row only the cached
                        // progress is reset, which needs the cache service.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(index)) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            }
                            updateNow = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            updateNow = true;
                        }
                        if (updateNow) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null) {
                            if (this.audioCacheService != null) {
                                // The cached file is removed through the bound service when there
                                // is one, and otherwise through a DELETE intent.
                                this.audioCacheService.removeCached(track.uri);
                                return true;
                            } else {
                                Intent deleteIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", track.uri);
                                startService(deleteIntent);
                                return true;
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen: inflates the control bar, wires the buttons, creates the list, restores
     * dialog and status state, reads an autoplay request from the intent, then gets a playlist. If
     * the manager isn't already loading, an expandable playlist is loaded from the json file and a
     * fixed one is built directly from the resource arrays. The load passes DAY_IN_MILLIS, or 0
     * when an info dialog was showing or being fetched. If the manager is loading, only the
     * expandable flags are set, plus a spin if it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showingInfo;
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio428936_activity_title);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout. A null
            // result hides the stub.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the list that adapter content changes don't alter its own size.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved once; the -1 check keeps any value already set.
        if (this.appNameId == -1) this.appNameId = AppInfo.getNameId(this);
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingInfo;
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress counts as an open info dialog when the load age is
            // chosen below.
            if (this.pendingTrackInfoItem != null) {
                showingInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) setTrackTitle(this.statusText);
            // Restored so a spin requested before recreation starts once onCreateOptionsMenu
            // builds the menu again.
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no autoplay request.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // A screen created while the manager is loading waits for its broadcast instead of
        // starting a second load.
        if (!Audio428936_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.fromResources(this, R.array.Audio428936_track_types, R.array.Audio428936_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !showingInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio428936/playlist_857004_671315_428936";
                Playlist.PlaylistExpander expander = builder.withResources(this, R.array.Audio428936_track_files, R.array.Audio428936_track_titles, R.array.Audio428936_track_descriptions, R.array.Audio428936_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.playerClass = getClass().getName();
                // A fixed playlist is ready at once, so the adapter is filled now instead of
                // waiting for a manager broadcast.
                this.playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.fromResources(this, R.array.Audio428936_track_types, R.array.Audio428936_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio428936_PlaylistManager.isExpanding(this)) startRefreshSpinner();
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) this.displayRotation = display.getRotation();
        // -1 takes textColor from the toolbar theme; onToolbarSwatchReady calls this again with
        // the swatch foreground.
        applyThemeColors(-1);
    }

    /**
     * Creates the two managed dialogs: 2 is the info view with an OK button, and 3 an
     * indeterminate progress spinner. OK and cancel on dialog 2 both clear showingTrackInfo, so
     * onPrepareDialog and the saved state treat it as closed. Cancelling dialog 3 cancels the
     * running task and removes the dialog. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the dialog supplies the container; the
                // reference is kept for onPrepareDialog and onSaveInstanceState.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audio428936.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio428936.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Audio428936.this.trackInfoTask != null) {
                            Audio428936.this.trackInfoTask.cancel(true);
                            Audio428936.this.trackInfoTask = null;
                            Audio428936.this.pendingTrackInfoItem = null;
                            Audio428936.this.removeDialog(3);
                        }
                    }
                });
                return progress;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The refresh item exists only when needRefreshAction is set, and
     * a spin requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareIcon) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) startRefreshSpinner();
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Loads into the same content ad layout as onCreate when the base class reports a delayed ad
     * load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running info fetch and drops the service reference; unbinding has already
     * happened in onStop.
     */
    @Override
    protected void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the list state and then re-expands the playlist from
     * resources. The repeat items need a playlist. Share builds its text from the service when it
     * has a track, and otherwise from the playlist's current item. The shuffle items don't set
     * handled, so they are also offered to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // List position and player state are committed before the expand replaces the
                // playlist.
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.share: {
                // Share text prefers the service's current title, skipping the no_track
                // placeholder, and adds the uri when the item shows it. With no active service the
                // playlist's current item is used. An empty result falls back to
                // AppInfo.getName inside listening_to.
                String text = "";
                // With no service, or no track in it, the playlist's current item is used, but
                // only when it has a current index.
                if (this.audioService == null || !this.audioService.hasTrack()) {
                    if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
                        text = getNowPlayingText(this.playlist.getCurrentItem());
                    }
                } else {
                    String title = this.audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) text = getString(R.string.listening_to, title);
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) text = text + " ";
                        text = text + currentItem.uri;
                    }
                }
                if (text.length() == 0) text = getString(R.string.listening_to, AppInfo.getName(this, this.appNameId));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the scroll row and playback state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistState();
        this.retainingInstance = false;
    }

    /**
     * Track information dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section (artist, album, year, stream info, description) hides its heading, divider
        // and text when its value is null or empty.
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or null title shows the track_has_no_title string instead.
                    titleTextView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                }
                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    // Returning here skips the scroll restore, which only applies when a
                    // description is shown.
                    return;
                }
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll runs after layout has measured the new text; before
                        // that the scroll view has no range to scroll.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audio428936.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch each time it is prepared. Live streams use the stream
            // status task unless their uri equals lastHtml, in which case empty info shows at
            // once. Assets read tags from an asset file descriptor, and other items read them from
            // their uri.
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    if (differsFromLast(item.uri)) {
                        this.pendingTrackInfoItem = item;
                        StreamMetadataTask streamTask = new StreamMetadataTask(new LoadCallbacks.LoadCallback() {
                            @Override
                            public final void onLoaded(ResultItem result) {
                                Audio428936.this.showTrackInfo(item, result);
                            }

                            @Override
                            public final void onError(String url, int errorCode) {
                                // Codes -1 (not a 7.html reply) and -3 (fetch failed) keep the
                                // uri, so the next request for it skips the fetch.
                                if (errorCode == StreamMetadataTask.ERROR_NOT_STATUS_PAGE || errorCode == StreamMetadataTask.ERROR_FETCH_FAILED) Audio428936.this.lastHtml = url;
                            }
                        });
                        this.trackInfoTask = streamTask;
                        streamTask.execute(item.uri);
                        return;
                    }
                    showTrackInfo(item, ResultItem.empty());
                    return;
                }
                this.pendingTrackInfoItem = item;
                TrackInfoListener listener = new TrackInfoListener() {
                    @Override
                    public final void onTrackInfo(TrackInfo info) {
                        // A null info leaves title, artist, album and year empty, and the item's
                        // own title is shown.
                        final String title = info != null ? info.title : "", artist = info != null ? info.artist : "";
                        final String album = info != null ? info.album : "", year = info != null ? info.year : "";
                        // Cleared before posting, so a cancel of dialog 3 after this point has no
                        // task to cancel.
                        Audio428936.this.trackInfoTask = null;
                        Audio428936.this.pendingTrackInfoItem = null;
                        if (Audio428936.this.handler != null) {
                            Audio428936.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audio428936.this.removeDialog(3);
                                    Audio428936.this.trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                                    Audio428936.this.trackInfoArtist = artist;
                                    Audio428936.this.trackInfoAlbum = album;
                                    Audio428936.this.trackInfoYear = year;
                                    Audio428936.this.trackInfoShoutcast = "";
                                    Audio428936.this.trackInfoDescription = item.description;
                                    Audio428936.this.trackInfoScrollY = 0;
                                    Audio428936.this.showingTrackInfo = true;
                                    Audio428936.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                    this.trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist.folder;
                        // The asset path is folder/uri when the playlist has a folder; for example
                        // folder "songs" and uri "a.mp3" give "songs/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(getAssets().openFd(path));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audio428936.this.removeDialog(3);
                                    Audio428936.this.trackInfoTitle = item.title;
                                    Audio428936.this.trackInfoArtist = "";
                                    Audio428936.this.trackInfoAlbum = "";
                                    Audio428936.this.trackInfoYear = "";
                                    Audio428936.this.trackInfoShoutcast = "";
                                    Audio428936.this.trackInfoDescription = item.description;
                                    Audio428936.this.trackInfoScrollY = 0;
                                    Audio428936.this.showingTrackInfo = true;
                                    Audio428936.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                FileMetadataTask fileTask = new FileMetadataTask(listener);
                this.trackInfoTask = fileTask;
                fileTask.execute(item.uri);
                return;
            }
            // No item to fetch for, so the progress dialog is removed straight away.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audio428936.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the radio items that match the stored shuffle and repeat modes each time the menu
     * opens. OFF, and any mode not listed, checks repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem shuffleModeMenuItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleModeMenuItem != null) {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                int modeId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = repeatMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage step. A grant for codes 1 to 3 calls setAsSound with the stored track
     * and the matching type, and a denial does nothing. The pending pair is cleared in every case,
     * including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * For an expandable playlist, returning to the screen checks the manager's status. EXPANDED
     * triggers another expand, and SAVED triggers a load with DAY_IN_MILLIS.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audio428936_PlaylistManager.readStatus(this);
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
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate reads back, under the same keys. The dialog's scroll offset is
     * captured from the live view only while the dialog is shown; otherwise no value is written
     * and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the player service, guarded by the two flags, and registers the player, ringtone and
     * playlist manager receivers with the local broadcast manager, each only if it isn't
     * registered yet. It then redraws the controls. onStop undoes each step, so the two methods
     * must stay balanced.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.START", null, this, AudioService.class);
            // BIND_AUTO_CREATE creates the service if it isn't running; the START action and the
            // player type travel in the same intent.
            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.serviceReceiver == null) {
            // Each filter adds CATEGORY_DEFAULT; the player broadcasts must carry matching actions
            // to reach AudioServiceReceiver.
            IntentFilter serviceIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED");
            serviceIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED");
            serviceIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED");
            serviceIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR");
            serviceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.serviceReceiver = new AudioServiceReceiver();
            if (this.serviceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.serviceReceiver, serviceIntentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter soundIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET");
            soundIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR");
            soundIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, soundIntentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }
        updatePlayerUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache sync,
     * unbinds the player, unregisters all three receivers, and forgets cached views so onStart
     * begins afresh. Both binding flags are cleared together, so a bind still in progress is
     * unbound as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio428936_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.serviceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.serviceReceiver);
            this.serviceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // These views are looked up again after a restart; updatePlayerUi fetches the seek bar and
        // setTrackTitle fetches the title view.
        this.trackTitleView = null;
        this.seekBar = null;
        // Any spin in progress is dropped, including a deferred one, so it does not come back
        // after a restart.
        stopRefreshSpinner();
    }

    /**
     * Paints the control bar with the swatch background when one is given (-1 means none), then
     * recolors the controls from the swatch foreground.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBackground, int toolbarForeground) {
        if (toolbarBackground != -1) {
            this.toolbarColor = toolbarBackground;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(toolbarForeground);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // audio_main holds the control stub, the list and the ad layout that onCreate looks up.
        setContentView(R.layout.audio_main);
    }
}
