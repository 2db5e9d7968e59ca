/*
 * Shows a list of audio tracks built from resource arrays and drives their playback through a
 * bound AudioService. The service's state is mirrored in a seek bar, time labels, play and pause
 * buttons, and shuffle and repeat indicators. A playlist with expandable content is instead
 * loaded, expanded and saved by Audio428964_PlaylistManager through service intents, and the
 * results come back as local broadcasts handled by PlaylistManagerReceiver. onStart binds the
 * player service and registers three local receivers, and onStop saves, unbinds and unregisters
 * them, so the two must stay paired. Shuffle and repeat modes persist in a shared preferences
 * file, while the list position and player state go to the activity's own preferences. Each
 * track's context menu leads to a track info dialog, to setting the track as a ringtone,
 * notification or alarm sound after permission steps, to sharing, and to cache download commands.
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
 * The activity is its own click listener for the music control buttons and its own track click and
 * track menu listener for the list rows, which is why refreshPlaylistAdapter passes itself to the
 * AudioListAdapter constructor three times.
 */
public class Audio428964 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.TrackClickListener, AudioListAdapter.TrackMenuListener {
    @SuppressWarnings("unused")
    private static boolean defaultEnabled = true;
    /** Checks whether the parent activity can be reached. */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        // Reachability is delegated to the shared static checker, given this activity and a fixed
        // key string.
        return parentChecker.isReachable(this, "material");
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio428964_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchPrimaryColor, int toolbarSwatchTitleTextColor) {
        // A value of -1 means no swatch color arrived, so the stored toolbar color and the
        // controls bar background change only for a real color. The title text color is passed on
        // unchanged, and applyColorTheme treats -1 as "take the color from the toolbar theme".
        if (toolbarSwatchPrimaryColor != -1) {
            toolbarColor = toolbarSwatchPrimaryColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
        }
        // Apply the control colors
        applyColorTheme(toolbarSwatchTitleTextColor);
    }

    /** The app name ID used when sharing. */
    int appNameId = -1;
    /** Identifies the toolbar color. */
    private int toolbarColor;
    /** The ID of the request code of the pending permission request. */
    private int pendingRequestCode = -1;
    /** The index of the track associated with the pending permission request. */
    private int pendingTrackIndex = -1;

    /** The player type. */
    private PlayerType playerType = PlayerType.STREAM;
    /** The current toast. */
    private Toast toast = null;
    /** Identifies the color to use for control buttons. */
    private int controlColor = -536870913;
    /** Identifies the color to use for accents. */
    private int accentColor = -536870913;
    /** The AudioService, if any. */
    private AudioService audioService;
    /** If true, then the audio service is bound. */
    private boolean serviceBound = false;
    /** If true, then we are in the process of binding to the audio service. */
    private boolean bindRequested = false;
    /** The current playlist. */
    private Playlist playlist;
    /** The audio service receiver. */
    private AudioServiceReceiver audioServiceReceiver;
    /** The set ringtone receiver. */
    private SetRingtoneReceiver ringtoneReceiver;
    /** The playlist manager receiver. */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /** The local broadcast manager. */
    private LocalBroadcastManager broadcastManager;
    /** If true, then the audio cache service is bound. */
    private boolean cacheBound;
    /** The audio cache service, if any. */
    private AudioCacheService cacheService;
    /** The audio cache API object, if any. */
    private AudioCacheApi cacheApi;
    /** If true, the "Set as ringtone" context menu item is enabled. */
    private boolean ringtoneEnabled = true;
    /** If true, the "Set as notification sound" context menu item is enabled. */
    private boolean notificationEnabled = true;
    /** If true, the "Set as alarm sound" context menu item is enabled. */
    private boolean alarmEnabled = true;
    /** If true, the "Share" context menu item is enabled. */
    private boolean shareEnabled = true;
    /** If true, the "Share" option is added to the Options menu. */
    private boolean shareOnMenu = true;
    /** True if the blinking current time text should be visible. */
    private boolean blinkVisible = false;
    /** The handler. */
    private final Handler handler = new Handler();
    /** The display rotation at creation time. */
    private int displayRotation = -1;
    /** If >= 0, the track number to automatically start playing on startup. */
    private int autoPlayTrack = -1;
    /** If true, then start playing on startup. */
    private boolean autoPlayPending;
    /** If true, then the configuration is being retained. */
    private boolean configRetained;
    /** The list view. */
    protected RecyclerView recyclerView;
    /** The layout manager. */
    protected LinearLayoutManager layoutManager;
    /** If true, then we need to expand the playlist when restarting. */
    private boolean playlistExpandable;
    /** The status text. */
    private String statusText;
    /** The Refresh menu item. */
    private MenuItem refreshMenuItem;
    /** The text view for the track title. */
    private TextView titleView;
    /** The text view for the current time. */
    private TextView currentTimeView;
    /** The text view for the total time. */
    private TextView totalTimeView;
    /** The seek bar. */
    private SeekBar seekBar;
    /** The play button. */
    private ImageButton playButton;
    /** The pause button. */
    private ImageButton pauseButton;
    /** If true, then start the refresh progress once the Refresh menu item is ready. */
    private boolean progressPending;
    /** If true, then we need to refresh the action in the menu. */
    private boolean needRefresh;
    /** If true, then we're displaying track info. */
    boolean showingTrackInfo;
    /** The track info view. */
    private View trackInfoView;
    /** The track info title text. */
    String trackInfoTitle;
    /** The track info album text. */
    String trackInfoAlbum;
    /** The track info artist text. */
    String trackInfoArtist;
    /** The track info year text. */
    String trackInfoYear;
    /** The track info SHOUTcast text. */
    String trackInfoShoutcast;
    /** The track info description text. */
    String trackInfoDescription;
    /** The vertical scroll position of the track info view. */
    int trackInfoScrollY;
    /** The item we're getting information about, if any */
    AudioItem pendingItem;
    /** The task getting track information */
    MetadataTask infoTask;
    /** The bad HTML string, if any */
    volatile String lastBadHtml;

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come straight from a string array resource, so changing the
        // navigation parents means editing that resource rather than this code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list position and player state are written every time the activity leaves the
        // foreground, so a later refreshPlaylistAdapter can scroll back to the same row.
        savePlaylistState();
        // configRetained is set to true only by onRetainCustomNonConfigurationInstance, and is
        // cleared here on each pause.
        configRetained = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player type is read again from preferences on each start, so a change made elsewhere
        // applies the next time the screen becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the player service if necessary
        if ((!serviceBound) && (!bindRequested)) {
            // bindRequested stays true until onStop unbinds, connected or not. This keeps
            // repeated onStart calls before onServiceConnected from binding twice.
            bindRequested = true;
            // The bind intent carries the START action and player type 0. BIND_AUTO_CREATE creates
            // the service if it is not already running, and the service reference arrives later in
            // playerConnection.onServiceConnected.
            Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Install the audio listener if necessary
        if (audioServiceReceiver == null) {
            // The filter covers the five player broadcasts (state, now-playing text, position,
            // track change and error). The receiver acts on them only while the service is playing
            // this activity's playlist.
            IntentFilter playerIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED");
            playerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED");
            playerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED");
            playerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR");
            playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            // broadcastManager is assigned in onCreate, which always runs before onStart, so it is
            // set by the time the receivers are registered. These are local broadcasts that stay
            // inside the app process.
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, playerIntentFilter);
        }
        // Set up the ringtone receiver if necessary
        if (ringtoneReceiver == null) {
            // The ringtone receiver listens for the success and error broadcasts that follow a
            // SetRingtoneService request started in setAsSound.
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
        }
        // Set up the playlist manager receiver if necessary
        if (playlistManagerReceiver == null) {
            // The playlist manager reports loaded, not loaded, saved, expanded and error outcomes.
            // Each outcome is a separate action, and PlaylistManagerReceiver dispatches on the
            // action string.
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
        }
        // The controls are refreshed on every start. On a restart audioService still holds the
        // reference from the previous binding, because onStop clears only the bound flags and not
        // the reference.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist if necessary
        if (playlistExpandable && (!Audio428964_PlaylistManager.isSavingOrExpanding(this))) savePlaylist();
        // Cancel outstanding tasks
        if (cacheSyncTask != null) {
            // Cancelling with true interrupts the background reconciliation. Its onPostExecute
            // checks isCancelled, so a cancelled run never refreshes the list.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind from the service
        if (serviceBound || bindRequested) {
            // The service is unbound when bindService was merely requested as well as when it is
            // connected, because bindService was called in both cases. Clearing both flags lets
            // the next onStart bind again.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Remove the audio listener if necessary
        if (audioServiceReceiver != null) {
            // Each receiver is unregistered and set to null so that the null checks in onStart
            // register a fresh one on the next start instead of skipping it.
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // Remove the ringtone receiver if necessary
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        // Remove the playlist receiver if necessary
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clear UI members
        titleView = null;
        // The cached seek bar and title view are dropped, so updatePlaybackUi and setTrackTitle
        // look them up again after a restart. stopRefreshProgress also clears progressPending.
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are rechecked on restart. An EXPANDED status triggers a new
        // expansion and skips the load, while a SAVED status reloads the saved file if it is at
        // most one day old.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audio428964_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here is read back in onCreate under the same name, so renaming a key in
        // only one of the two places silently loses that value.
        super.onSaveInstanceState(outState);
        // Save information about which track we're getting track info for, if applicable
        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        // Save the last bad HTML string
        outState.putString("LastBad7Html", lastBadHtml);
        // Save our track info
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing and its scroll view
        // is found. Otherwise onCreate reads the default of 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Save the progress indicator if necessary
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        // Save the "need refresh" flag if necessary
        outState.putBoolean("NeedRefreshAction", needRefresh);
        // Save the playlist expandable flag
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save the "statusText" field
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Nothing extra is restored here, because onCreate reads every saved value from the bundle
        // itself.
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Any running metadata task is cancelled, and the pending item and service reference are
        // dropped before the base class tears the activity down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Note that the configuration is being retained.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
        // The method returns without calling super, so the base class handling of the user-leave
        // hint never runs for this screen.
        return;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case 3:
                // Progress dialog
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Backing out of the progress dialog cancels the lookup task, forgets the pending
                // item and discards the dialog. This happens only while a task is still recorded
                // in infoTask.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dlg = progressDialog;
                break;
            case 2 :
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill its
                // fields and onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog infoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear showingTrackInfo, so a later state save
                                // records the dialog as closed and onCreate will not treat it as
                                // open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                dlg = infoDialog;
                break;
            default :
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // onPrepareDialog runs before every showDialog call. For id 2 it fills the fields from the
        // trackInfo strings, and for id 3 it starts the lookup for pendingItem.
        switch (id) {
            case 2 :
                // The fields are filled only while the dialog is meant to be showing and its view
                // exists. Otherwise the dialog keeps whatever content it had before.
                if (!(showingTrackInfo && (trackInfoView != null))) break;
                View heading, line;
                TextView tv;
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                // The title row is always visible and falls back to the "no title" string when
                // trackInfoTitle is null or empty.
                if (titleText != null) titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section (artist, album, year, trackInfoShoutcast text and
                // description) follows one rule. A null or empty value hides its heading, divider
                // line and text together, and any other value shows all three with the text set.
                if (!((trackInfoArtist != null) && (trackInfoArtist.length() > 0))) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (!((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (!((trackInfoYear != null) && (trackInfoYear.length() > 0))) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (!((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (!((trackInfoDescription != null) && (trackInfoDescription.length() > 0))) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so that it runs after the new description has been
                        // laid out. The saved offset is applied only when a description is shown,
                        // so a restored dialog without a description starts at the top.
                        if (scrollView != null) scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
                break;
            // Starts the cancellable lookup for pendingItem. Live streams use StreamMetadataTask,
            // assets use AssetMetadataTask and other items use FileMetadataTask, and each task is
            // kept in infoTask so that cancel and onDestroy can stop it.
            case 3:
                // Need to start cancelable task
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        // A stream URL that matches lastBadHtml is not fetched again and goes
                        // straight to a title-only dialog. For example, after stream URL A once
                        // returned an unrecognized page, asking for info on URL A skips the
                        // network and shows only its title and description.
                        if (isDifferentFromLastHtml(item.uri)) {
                            pendingItem = item;
                            LoadCallbacks.LoadCallback listener = new LoadCallbacks.LoadCallback() {
                                @Override
                                public void onLoaded(ResultItem info) {
                                    // Remember the URL if the server gave an unrecognized response
                                    if ((info == null) || (info == ResultItem.empty())) lastBadHtml = item.uri;
                                    // onTrackInfoLoaded runs for every loaded result, including an
                                    // empty one, so the dialog still opens with whatever
                                    // information the item carries.
                                    onTrackInfoLoaded(item, info);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only ERROR_NOT_STATUS_PAGE and ERROR_FETCH_FAILED record the URL; other codes are ignored.
                                    if ((code == StreamMetadataTask.ERROR_NOT_STATUS_PAGE) || (code == StreamMetadataTask.ERROR_FETCH_FAILED)) lastBadHtml = url;
                                }
                            };
                            // The task runs with the stream URL as its only argument, and its
                            // callbacks reach this activity through the listener above.
                            StreamMetadataTask shoutcastTask = new StreamMetadataTask(listener);
                            infoTask = shoutcastTask;
                            shoutcastTask.execute(item.uri);
                        } else {
                            onTrackInfoLoaded(item, ResultItem.empty());
                        }
                    } else {
                        pendingItem = item;
                        // This listener serves both the asset and the file task. It turns their
                        // TrackInfo into the dialog fields.
                        TrackInfoListener listener = new TrackInfoListener() {
                            @Override
                            public void onTrackInfo(TrackInfo trackInfo) {
                                // A null trackInfo gives empty artist, album and year.
                                final String artist = trackInfo != null ? trackInfo.artist : "";
                                final String album = trackInfo != null ? trackInfo.album : "", year = trackInfo != null ? trackInfo.year : "";
                                // The task and pending item are cleared right away, so a state
                                // save after this point no longer records a lookup in progress.
                                infoTask = null;
                                pendingItem = null;
                                // The UI work is posted to the handler, which belongs to the main
                                // thread because the activity created it. Dialog calls and field
                                // updates therefore run there, whichever thread delivers the
                                // callback.
                                if (handler != null) handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress dialog is removed before the info dialog
                                        // opens. trackInfoShoutcast is set to empty so that its
                                        // section stays hidden for local tracks, and the scroll
                                        // offset is reset to the top.
                                        removeDialog(3);
                                        stopRefreshProgress();
                                        stopBlinking();
                                        trackInfoTitle = item.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        };
                        // Assets live under the playlist folder when one is set. For example,
                        // folder "music" and URI "a.mp3" give "music/a.mp3", while an empty or
                        // null folder uses the URI as it is. playlist must be non-null here
                        // because its folder is read.
                        if (item.isAsset()) {
                            // Load asset
                            AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                            infoTask = assetTask;
                            try {
                                String uri = item.uri;
                                String folder = playlist.folder;
                                String loadUri = null;
                                if ((folder == null) || ("".equals(folder))) {
                                    loadUri = uri;
                                } else {
                                    loadUri = folder + "/" + uri;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, and the catch block below turns that into a
                                // title-only dialog.
                                AssetFileDescriptor afd = getAssets().openFd(loadUri);
                                assetTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the same clean-up as a successful lookup is done.
                                // onTrackInfoLoaded with a null result then shows the title and
                                // description only and removes the progress dialog.
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRefreshProgress();
                                        stopBlinking();
                                        onTrackInfoLoaded(item, null);
                                    }
                                });
                            }
                        } else {
                            // Load file
                            FileMetadataTask fileTask = new FileMetadataTask(listener);
                            // Non-asset local items hand their URI to the file task as the path to
                            // read tags from.
                            infoTask = fileTask;
                            fileTask.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item, the progress dialog is removed again and a toast
                    // tells why. The removal is posted so it runs after this prepare call returns.
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(Audio428964.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for items loaded during {@link #onPrepareDialog(int, Dialog) onPrepareDialog}.
     *
     * @param item the AudioItem for which we're getting info
     * @param result the ResultItem for it (can be null)
     */
    private void onTrackInfoLoaded(final AudioItem item, final ResultItem result) {
        // Runs off the task's callback. The shared state is cleared immediately, and everything
        // that touches views or dialogs is posted to the main thread.
        infoTask = null;
        pendingItem = null;
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                // A null or empty result keeps the plain item title and hides the
                // trackInfoShoutcast section.
                if ((result == null) || (result == ResultItem.empty())) {
                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                } else {
                    String text;
                    String newline = System.getProperty("line.separator");
                    // A non-empty song title is appended after a blank line. For example, item
                    // title "Radio One" and song "Song B" give "Radio One", an empty line, then
                    // "Song B".
                    text = (result.getSongTitle().length() > 0) ? (item.title + newline + newline + result.getSongTitle()) : item.title;
                    trackInfoTitle = text;
                    // Any non-zero result.online counts as online. The status, listener, peak and
                    // max lines each end in a line separator, and the bitrate line comes last
                    // without one.
                    text = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline;
                    text += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline;
                    text += getString(R.string.metadata_peak_listeners, result.peakListeners) + newline;
                    text += getString(R.string.metadata_max_listeners, result.maxListeners) + newline;
                    trackInfoShoutcast = text + getString(R.string.metadata_bitrate, result.bitrate);
                }
                // Artist, album and year are blanked because a stream result does not fill them,
                // so those sections hide while the description still shows.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
                isDifferentFromLastHtml(item.uri);
            }
        });
    }

    /**
     * Indicates whether a URL differs from the last one that gave a bad response.
     *
     * @param url the URL
     * @return true if the URL isn't null and differs from the last bad one
     */
    private boolean isDifferentFromLastHtml(String url) {
        // A null URL counts as not different, so a live item without a URL goes straight to a
        // title-only dialog. While lastBadHtml is null, any non-null URL counts as different.
        return (url != null) && (!url.equals(lastBadHtml));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Disable the Share command if necessary
        if (shareOnMenu) {
            // When sharing on the menu is enabled, the Share item is forced to always show as an
            // action with the share icon. Otherwise it is removed from the inflated menu.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The Refresh item stays only when needRefresh is set. Its reference is kept so that
        // startRefreshProgress and stopRefreshProgress can expand and collapse its action view,
        // and a progress request made before the menu existed is applied now.
        if (needRefresh) {
            // Show the Refresh option
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) startRefreshProgress();
        } else {
            // Don't show the refresh button
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The radio item that matches the saved shuffle mode is checked. Any mode other than
        // SEQUENTIAL maps to the "on" item.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int itemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleModeMenuItem = subMenu.findItem(itemId);
                if (shuffleModeMenuItem != null) shuffleModeMenuItem.setChecked(true);
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                // The default of "off" covers any repeat mode the switch does not list, so a
                // checked item is always chosen.
                int itemId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem repeatModeMenuItem = subMenu.findItem(itemId);
                if (repeatModeMenuItem != null) repeatModeMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // consumed decides whether super.onOptionsItemSelected also runs. Items left false, such
        // as the two shuffle items, are passed on even after being handled here.
        boolean consumed;
        int menuItemId = item.getItemId();
        switch (menuItemId) {
            case R.id.goto_current_track:
                consumed = true;
                // This item only ever shows a "no current track" toast. It does not move the list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // The list position is saved before expansion starts, so refreshPlaylistAdapter
                // can scroll back to it once the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            case R.id.repeat_mode_all:
                consumed = false;
                // Repeat items count as handled only when a playlist exists. Otherwise they fall
                // through to the base class.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_off:
                consumed = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                consumed = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.share: {
                // Handle Share
                String message = "";
                // The share text comes from the first source that yields something: the service's
                // current title (plus the URI for remote items), then the local playlist's current
                // track through describeTrack, then "listening to" followed by the app name.
                if ((audioService != null) && audioService.hasTrack()) {
                    String nowPlaying = audioService.getCurrentTitle();
                    // The "no track" placeholder is the title shown when nothing plays, so it is
                    // excluded from the share text, as are null and empty titles.
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                        message = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if ((nowPlayingItem != null) && nowPlayingItem.isRemote()) {
                        if (message.length() > 0) message += " ";
                        message += nowPlayingItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem nowPlayingItem = playlist.getCurrentItem();
                    message = describeTrack(nowPlayingItem);
                }
                if (message.length() == 0) {
                    String playing = AppInfo.getName(this, appNameId);
                    message = getString(R.string.listening_to, playing);
                }
                // Generate and show sharing intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                consumed = true;
                break;
            }
            case R.id.shuffle_mode_off:
                // The shuffle items pass no status text, so no toast appears, unlike the shuffle
                // indicator button in onClick.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.stop:
                // The stop request goes to the service as a started-service intent with the
                // service's own stop action, so it works through onStartCommand rather than the
                // binding.
                if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    public void onClick(View view) {
        // Every control on the bar routes through this method by view id. A null view is ignored.
        if (!(view == null)) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The play button hands this playlist to the service and starts from the
                    // playlist's current index, or from 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    startIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", currentTrack);
                    startIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (id == R.id.stop) {
                if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (id == R.id.prev) {
                // When the service is already playing this playlist, previous and next go to the
                // service. Otherwise only the local playlist's current index moves and the rows
                // are redrawn, so a later play starts from the new position.
                if (isPlayingCurrentPlaylist()) {
                    // isPlayingCurrentPlaylist is true only when audioService is non-null, so the
                    // service is safe to dereference here.
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                // The shuffle indicator toggles between the two modes and shows a toast naming the
                // new state.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                // The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
                // OFF, with a toast for each step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler, the music controls stub and the other ids that
        // onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the system write-settings screen opened by requestWriteSettingsPermission.
        // The result code is ignored and the permission is re-checked instead. If it was granted,
        // the stored sound request moves on to the storage permission step, and if not, the stored
        // request is dropped.
        if (requestCode == 50) {
            // ACTION_MANAGE_WRITE_SETTINGS permission request result
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the ringtone, notification and alarm requests, the same
        // numbers used as context menu groups. A grant sets the pending track as that sound type,
        // and a denial does nothing more.
        switch (requestCode) {
            case 1:
                // RINGTONE
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                // NOTIFICATION
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                // ALARM
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, granted or not, so a stale track
        // index cannot be reused.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio428964_activity_title);
        // Inflate the ViewStub for the music controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The stub is replaced by the music_controls layout. Setting the inflated ID to NO_ID
            // keeps the inflated view's own ID.
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) viewStub.setVisibility(View.GONE);
        }
        // Attach onClickListeners to various controls
        ImageButton button = null;
        // play
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        // pause
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        // prev
        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);
        // next
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);
        // shuffle
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) button.setOnClickListener(this);
        // repeat
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) button.setOnClickListener(this);
        // Get UI elements
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Set up the track list
        recyclerView.setHasFixedSize(true);
        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The app name id is resolved once and reused whenever share text needs the app name.
        if (appNameId == -1) appNameId = AppInfo.getNameId(this);
        // See if we need to restore our state
        boolean localTrackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a track info lookup was in progress. This forces a max
            // age of 0 further down, so the saved playlist is not reused when loading.
            if (pendingItem != null) localTrackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved status line is shown again right away, before the service reconnects and
            // possibly replaces it.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Check for the auto-play extras
        if (intent != null) {
            // An AutoPlayTrack extra of -1 or above selects the auto-play request. -1, the
            // default, means none, and the request is consumed by onServiceConnected or
            // refreshPlaylistAdapter, whichever first finds both a playlist and a service.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Refresh the playlist if necessary
        if (Audio428964_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Expand playlist
                playlistExpandable = needRefresh = Playlist.fromResources(
                        this,
                        R.array.Audio428964_track_types,
                        R.array.Audio428964_track_files
                );
            }
            // The refresh indicator is requested only for an expansion. Since the menu does not
            // exist yet, startRefreshProgress sets progressPending and onCreateOptionsMenu applies
            // it later.
            if (Audio428964_PlaylistManager.isExpanding(this)) startRefreshProgress();
        } else {
            // Expand the playlist later if necessary (standard playlist w/online content)
            playlistExpandable = Playlist.fromResources(
                    this,
                    R.array.Audio428964_track_types,
                    R.array.Audio428964_track_files
            );
            // An expandable playlist shows the Refresh item and loads the saved file. The max age
            // is one day, 86,400,000 ms, unless the info dialog was showing or a lookup was
            // pending, in which case 0 is passed.
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = ((!showingTrackInfo) && (!localTrackInfoPending)) ? DateUtils.DAY_IN_MILLIS : 0L;
                loadPlaylist(maxAge);
            } else {
                // Build playlist from resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio428964/playlist_857004_671315_428964";
                expander = expander.withResources(
                        this,
                        R.array.Audio428964_track_files,
                        R.array.Audio428964_track_titles,
                        R.array.Audio428964_track_descriptions,
                        R.array.Audio428964_track_types
                );
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.playerClass = getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        }
        // Set volume control stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Get default display rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // The display rotation is recorded only when a default display is returned, and otherwise
        // stays at -1.
        if (display != null) displayRotation = display.getRotation();
        // Apply the default control colors
        applyColorTheme(-1);
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // Negative indexes, such as RecyclerView.NO_POSITION (-1), are ignored, so no play request
        // is sent.
        if (trackIndex < 0) return;
        playTrack(trackIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /** The cache sync task */
    private CacheSyncTask cacheSyncTask;

    /**
     * Cache sync task
     */
    final class CacheSyncTask extends AsyncTask {
        /** The activity to sync */
        Audio428964 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean needRefresh = false;
            Playlist playlist = activity.playlist;
            if ((playlist != null) && (activity.cacheService != null)) {
                // cacheAvailable gates keeping and promoting cached files, and downloadAllowed
                // gates starting queued downloads. Both are read once for the whole pass.
                boolean cacheAvailable = ConnectivityHelper.isWifi();
                boolean downloadAllowed = ConnectivityHelper.isMobile();
                if (activity.audioService != null) {
                    // Sync cache with playlist, considering current item
                    boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    // The loop checks isCancelled on each pass, so cancelling from onStop stops it
                    // between items.
                    for (int i = 0; ((i < trackCount) && (!isCancelled())); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            // Only paths already tracked by the cache service are reconciled. A
                            // kept file loses its keep flag when cacheAvailable is false or the
                            // file is missing.
                            if (activity.cacheService.isTracked(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                if (cacheItem.keep) {
                                    if (!(cacheAvailable && activity.isCachedFilePresent(cacheItem.path))) {
                                        activity.cacheService.setKeep(path, false);
                                        needRefresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (cacheAvailable && activity.isCachedFilePresent(cacheItem.path)) activity.cacheService.setKeep(path, true);
                                    else activity.cacheService.setStatus(path, CacheItem.CacheStatus.NONE);
                                    needRefresh = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items start downloading only when downloadAllowed is true
                                // and the item is downloadable and not a live stream. A PLAYING or
                                // STREAMING mark on any item that is not the service's current
                                // track is reset to STOPPED.
                                if (downloadAllowed && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if (item.isDownloadable() && !item.source.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                } else if (((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) && (!samePlaylist || (!isCurrentItem))) {
                                    activity.cacheService.setStatus(path, CacheItem.CacheStatus.STOPPED);
                                    needRefresh = true;
                                }
                            }
                            // The service's current item receives STREAMING, PLAYING or PAUSED to
                            // match the player. When the player is neither playing nor paused,
                            // continue leaves the record as it was.
                            if (samePlaylist && isCurrentItem) {
                                CacheItem.CacheStatus status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) status = CacheItem.CacheStatus.STREAMING;
                                    else status = CacheItem.CacheStatus.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) continue;
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                activity.cacheService.setStatus(path, status);
                                needRefresh = true;
                            }
                        }
                    }
                } else {
                    // Sync cache with playlist, no current item
                    int trackCount = activity.playlist.size();
                    for (int i = 0; ((i < trackCount) && (!isCancelled())); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.isTracked(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                if (cacheItem.keep) {
                                    if (cacheAvailable && activity.isCachedFilePresent(cacheItem.path)) continue;
                                    activity.cacheService.setKeep(path, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) continue;
                                    if (cacheAvailable && activity.isCachedFilePresent(cacheItem.path)) activity.cacheService.setKeep(path, true);
                                    else activity.cacheService.setStatus(path, CacheItem.CacheStatus.NONE);
                                }
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
            return needRefresh;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The rows are redrawn only when the pass changed something, was not cancelled, and
            // the activity still has its list.
            Boolean needRefresh = (Boolean) result;
            if (!isCancelled() && needRefresh && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Indicates whether a cached file exists.
     *
     * @param fileName the cached file name
     * @return true if the cache service knows the file and it exists
     */
    private boolean isCachedFilePresent(String fileName) {
        // A null or empty name returns false without touching the disk. Otherwise the cache
        // service maps the name to a full path and the file's existence decides.
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0) && new File(cacheService.getCachedPath(fileName)).exists();
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int index) {
        // The context menu encodes the action in the group id and the track index in the item id,
        // and onContextItemSelected decodes both. Nothing is added for an invalid index or when
        // there is no playlist.
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only for a real item. The ringtone entry also needs a
                // cellular device, while the notification, alarm and share entries depend only on
                // their flags.
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isCellularDevice()) menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled) menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled) menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled) menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An item id of -1 carries no track index, so it goes to the base class. Every other item
        // is dispatched on its group id.
        int itemId = item.getItemId();
        if (itemId == -1) return super.onContextItemSelected(item);
        int menuItemId = item.getGroupId();
        switch (menuItemId) {
            case 6:
                // Set up to get track title and album/artist/year info.
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(itemId);
                    if (trackInfoItem != null) {
                        trackInfoItem.source.isLiveStream();
                        // The item is stored in pendingItem and dialog 3 is shown. onPrepareDialog
                        // then reads pendingItem and starts the lookup.
                        pendingItem = trackInfoItem;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                if (ringtoneEnabled) {
                    // Check permission if necessary
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, itemId);
                    } else {
                        // Need ACTION_MANAGE_WRITE_SETTINGS permission
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    // Check permission if necessary
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, itemId);
                    } else {
                        // Need ACTION_MANAGE_WRITE_SETTINGS permission
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    // Check permission if necessary
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, itemId);
                    } else {
                        // Need ACTION_MANAGE_WRITE_SETTINGS permission
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(itemId);
                        if (playlistItem != null) {
                            // An empty description falls back to "listening to" followed by the
                            // app name. The text is shared through a plain-text send intent.
                            String message = describeTrack(playlistItem);
                            if (message.length() == 0) {
                                String appName = AppInfo.getName(this, appNameId);
                                message = getString(R.string.listening_to, appName);
                            }
                            // Generate a sharing intent
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(intent);
                        } else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(itemId);
                    if ((downloadItem != null) && downloadItem.isDownloadable() && !downloadItem.source.isLiveStream()) {
                        // Builds a PendingIntent that plays this track through AudioService once
                        // its download finishes. It carries the track index, player type 0, the
                        // playlist id and manager prefix, the title when non-empty, and a nested
                        // PendingIntent that reloads the saved playlist file. Each PendingIntent
                        // gets its own request code from IdGenerator so that the two are not
                        // matched to each other.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String titleExtra = downloadItem.title;
                        Intent playTrackIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.PLAY", null, this, AudioService.class);
                        playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", itemId);
                        playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                        // Add playlist-related ID and actions to intent
                        if (currentPlaylist != null) playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_ID", currentPlaylist.id);
                        playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audio428964_PlaylistManager.getPrefix());
                        if ((titleExtra != null) && !titleExtra.isEmpty()) playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TITLE", titleExtra);
                        Intent loadIntent = Audio428964_PlaylistManager.createLoadIntent(this, "Audio428964_playlist.json");
                        playTrackIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(this, requestCode, playTrackIntent, 0);
                        // If no PendingIntent could be created, a toast explains it and the item
                        // still counts as handled.
                        if (playIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // A bound cache service queues the download directly. Otherwise
                        // AudioCacheService is started with the DOWNLOAD action, the source URI
                        // and the autoplay intent.
                        if (cacheService != null) {
                            // Download now and play on completion
                            cacheService.enqueueDownload(downloadItem.uri, false, true, playIntent);
                        } else {
                            // Start AudioCacheService to download for us and play on completion
                            Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", downloadItem.uri);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", true);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(itemId);
                    if ((downloadItem != null) && downloadItem.isDownloadable() && !downloadItem.source.isLiveStream()) {
                        // A plain download uses the same two paths as download-and-play but sets
                        // AUTOPLAY to false and passes no play intent.
                        if (cacheService != null) {
                            // Set up to download file
                            cacheService.downloadFile(downloadItem.uri);
                        } else {
                            // Start AudioCacheService to download for us
                            Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", downloadItem.uri);
                            intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Handle "Cancel download" command
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null) cacheService.cancelDownload(trackItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Handle "Pause" command
                if ((audioService != null) && (playlist != null)) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (samePlaylist && playlist.isCurrentItem(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // Handle "Stop" command
                if ((audioService != null) && (playlist != null)) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (samePlaylist && playlist.isCurrentItem(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // Set the position of the track to 0
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    // For the current track the player seeks to 0 and the cached progress is
                    // reset. For any other track only the cached progress is reset, and only when
                    // a cache service is bound.
                    if (samePlaylist && playlist.isCurrentItem(itemId)) {
                        // Set playback position to beginning
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) cacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    } else if (cacheService != null) {
                        // Set position in cache
                        cacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem eraseItem = playlist.getItem(itemId);
                    if (eraseItem != null) {
                        if (cacheService != null) {
                            // Erasing goes through the bound cache service when there is one.
                            // Otherwise AudioCacheService is started with the DELETE action for
                            // the item's URI.
                            cacheService.removeCached(eraseItem.uri);
                        } else {
                            // Start AudioCacheService to remove it for us
                            Intent serviceIntent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", eraseItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group, including one whose preconditions failed, reports the item as
        // consumed.
        return true;
    }

    /**
     * Starts playing a track.
     *
     * @param trackIndex the index
     */
    private void playTrack(int trackIndex) {
        // Select proper track
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        // Retrieve currently-selected track
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // The track is read back through the adapter, so an index the adapter does not hold yields
        // null and nothing plays.
        AudioItem selected = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (selected != null) {
            // Play track
            if (audioService != null) {
                // The service receives this playlist, a start index of 0 and autoplay off before
                // the PLAY intent names the exact track.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // The cached title view is dropped so that the next setTrackTitle looks it up
                // again.
                titleView = null;
                // When the service is not bound yet, it is bound with the same PLAY intent and
                // onServiceConnected refreshes the UI. bindRequested is set so that onStop unbinds
                // it.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is a ServiceBinder, and its service field yields the AudioService
            // instance.
            ServiceBinder playerBinder = (ServiceBinder) binder;
            audioService = (AudioService) playerBinder.service.get();
            serviceBound = true;
            updatePlaybackUi();
            // If the service is paused on this playlist, the current time starts blinking at once.
            if ((audioService != null) && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startBlinking();
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that matches this one replaces the local copy, so
                // the list shows the service's current track. An empty or missing service playlist
                // receives the local one instead, and a non-matching one is left alone.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // An explicit auto-play track wins over the plain pending flag, which plays track
                // 0. Both requests are consumed here.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            // The indicators are redrawn from the saved preferences once the service is known.
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only serviceBound is cleared here; audioService keeps its last value. bindRequested
            // stays set, so onStop still unbinds.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cache service gets a current data file and a merge request with this activity's
            // own cache file as soon as it connects.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestMerge("Audio428964_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // A disconnect clears cacheBound and cacheApi, while cacheService keeps its last
            // value.
            cacheBound = false;
            cacheApi = null;
        }
    };

    /**
     * Updates the user interface after the audio service is bound and the current playlist is selected.
     */
    private void updatePlaybackUi() {
        // Initialize the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up again on every call, because onStop drops it.
        if (seekBar != null) {
            // The controls are live only while the service holds this playlist. Otherwise
            // everything resets to 0:00 and the "no track" title.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // Valid
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached yet,
                    // no status is set, or the "no track" placeholder is showing. Other text, such
                    // as an error message, is kept.
                    if ((titleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        String trackTitle = audioService.getCurrentTitle();
                        setTrackTitle(trackTitle);
                    }
                    int trackTime = audioService.getPosition();
                    String labelText = "0:00";
                    // A position of -1 means unknown, so the bar goes to 0 and the label shows
                    // 0:00. The same rule applies to a duration of -1.
                    if (trackTime != -1) {
                        seekBar.setProgress(trackTime);
                        labelText = TimeFormatter.format(trackTime);
                    } else seekBar.setProgress(0);
                    setCurrentTimeText(labelText);
                    int duration = audioService.getDuration();
                    labelText = "0:00";
                    if (duration != -1) {
                        labelText = TimeFormatter.format(duration);
                    }
                    setTotalTimeText(labelText);
                    if (audioService.isPlaying()) {
                        // While playing, progressRunnable refreshes the position every 1000 ms and
                        // reschedules itself as long as playback continues.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else seekBar.setProgress(0);
                // The listener is replaced on every call. Only user drags seek the player, and
                // only while the service holds this playlist, though the time label follows any
                // drag.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                        if (fromTouch && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // audioService is known to be non-null in this branch because
                // isPlayingCurrentPlaylist returned true.
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The rows are redrawn so that no row keeps a playing mark once this playlist is
                // no longer in the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Get the analytics event category
     */
    private static String getAnalyticsEventName() {
        // The category always evaluates to "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Expands the playlist.
     */
    private void expandPlaylist() {
        // The expander carries only the id, modes and player class, and the built playlist is
        // handed to the manager as its current playlist. The intent passes the four resource array
        // ids, the JSON file name and a save-after-expanding flag. The outcome returns as a
        // PLAYLIST_EXPANDED or ERROR broadcast.
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio428964_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio428964/playlist_857004_671315_428964";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.playerClass = getClass().getName();
        Audio428964_PlaylistManager.setCurrentPlaylist(expander.build());
        int filesResId = R.array.Audio428964_track_files;
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID", filesResId);
        int titlesResId = R.array.Audio428964_track_titles;
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
        int descResId = R.array.Audio428964_track_descriptions;
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descResId);
        int typesResId = R.array.Audio428964_track_types;
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428964_playlist.json");
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh indicator starts now, or on menu creation if the menu does not exist yet.
        // PLAYLIST_EXPANDED or ERROR_EXPANDING stops it.
        startRefreshProgress();
    }

    /**
     * Finds and makes sure we have a PlaylistAdapter, refreshes it so the data is consistent with the underlying playlist, and
     * starts automatic playback if requested.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) return;
        // Set adapter if necessary
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio428964));
        } else {
            // Notify the adapter that the list's contents had changed
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        // Reset the list position if necessary
        SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
        if (myPrefs != null) {
            // The saved listIndex, written by savePlaylistState and defaulting to 0, restores the
            // scroll position.
            int listIndex = myPrefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
        // Check if we need to start playing automatically
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!samePlaylist))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending flag the method returns early and leaves autoPlayPending
                // untouched.
                if (!autoPlayPending) return;
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!samePlaylist))) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Saves the list position and player state.
     */
    private void savePlaylistState() {
        // Save playlist ListView state
        if (layoutManager != null) {
            // The first fully visible row is saved, and NO_POSITION (for example on an empty list)
            // becomes 0. The player state name and current index are stored alongside it, and
            // commit writes synchronously.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;
            SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
            if (myPrefs != null) {
                SharedPreferences.Editor ed = myPrefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", position);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Manages a SharedPreferences database for the activity.
     *
     * @return the SharedPreferences object for the activity
     */
    private SharedPreferences getPrefs() {
        // This named file holds the shuffle and repeat modes. It is separate from the activity
        // preferences that hold the list position.
        SharedPreferences prefs = getSharedPreferences("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * Returns the current repeat mode.
     * <p>
     * Repeat mode is saved in preferences under the "REPEAT_MODE" key.
     *
     * @return the RepeatMode
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name defaults to OFF. valueOf throws IllegalArgumentException for a name
            // the enum does not define, and the fallback chain below runs only when no preferences
            // object was returned.
            String s = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(s);
        }
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.repeatMode;
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Returns the current shuffle mode.
     * <p>
     * Shuffle mode is saved in preferences under the "PLAYLIST_MODE" key.
     *
     * @return the ShuffleMode
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name defaults to SEQUENTIAL, so a fresh install starts in order. The
            // playlist and service fallbacks apply only without a preferences object.
            String s = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(s);
        }
        if (shuffleMode == null) {
            if (playlist != null) shuffleMode = playlist.shuffleMode;
            else if (audioService != null) shuffleMode = audioService.getShuffleMode();
            else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Saves the playlist to internal app storage in the background.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.action.SAVE", null, this, Audio428964_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428964_playlist.json");
        // The manager reads the playlist from its static current slot, so the slot is set before
        // the SAVE intent is sent. The PLAYLIST_SAVED reply is ignored by the receiver.
        Audio428964_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Loads the playlist.
     *
     * @param maxAge the number of millisecs since the last time the playlist was saved (0 to force a refresh)
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.action.LOAD", null, this, Audio428964_PlaylistManager.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME", "Audio428964_playlist.json");
        // The max age comes from the callers: one day from onRestart and from a normal onCreate,
        // and 0 when track info was showing or pending. The reply is PLAYLIST_LOADED, or
        // PLAYLIST_NOT_LOADED, which starts an expansion.
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The ProgressRunnable runs on the application's main thread and handles update of the seekbar.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own when the service stops playing or the seek bar has been
            // dropped by onStop, since it reschedules only from inside the seek bar check.
            if (audioService != null) {
                // Get seek bar position
                if (seekBar != null) {
                    int milliSeconds = audioService.getPosition();
                    // A position of -1 is passed to the bar unchanged, but the label shows 0:00
                    // instead of a formatted time.
                    if (milliSeconds != -1) {
                        // Set the time labels
                        seekBar.setProgress(milliSeconds);
                        String labelText = TimeFormatter.format(milliSeconds);
                        setCurrentTimeText(labelText);
                    } else {
                        // Remove the time labels
                        seekBar.setProgress(milliSeconds);
                        setCurrentTimeText("0:00");
                    }
                    // Keep updating if necessary
                    if (audioService.isPlaying()) seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Indicates if the audio service is playing the current playlist.
     *
     * @return true if the audio service is playing the current playlist; otherwise, false
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean playing = false;
        // The result says only that the service holds a matching playlist. It is true even while
        // the service is paused or stopped.
        if ((audioService != null) && (playlist != null)) playing = playlist.matches(audioService.getPlaylist());
        return playing;
    }

    /**
     * Hands a new playlist to the audio service, keeping the current track where possible.
     *
     * @param newPlaylist the new playlist
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service with no playlist simply
        // receives the new one with start index 0.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                // When the service playlist differs from the local one and does not match the new
                // one either, the method returns without handing anything over. For the other
                // cases, the new playlist's current index is chosen to follow the service's
                // current track.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when it points at the service's
                    // current item. Otherwise the item is searched in the new playlist, first as
                    // an item and then by URI. For example, index -1 with a current item whose URI
                    // is at position 4 of the new list gives 4.
                    if ((index == -1) || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(index))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes the service's playback state before the service receives
                // it, so the row marks stay correct.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the saved modes.
     */
    private void updateModeIndicators() {
        // Both indicators read the saved modes rather than the playlist's, so they show what
        // preferences hold.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Updates the repeat indicator.
     *
     * @param repeatMode the repeat mode
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            // OFF shows the plain repeat icon in the accent color, ONE_TRACK shows the repeat-one
            // icon and ALL_TRACKS the plain icon, both in the control color.
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = controlColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = controlColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
            }
            // The final SRC_IN tint applies for every mode after the switch has chosen the color.
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Updates the shuffle indicator.
     *
     * @param shuffleMode the ShuffleMode
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            // SHUFFLE keeps whatever icon is already set and uses the control color. Every other
            // mode resets the icon and uses the accent color.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                case SHUFFLE:
                    color = controlColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Updates the "current time" with the specified text.
     * <p>
     * This method updates the internal currentTimeView variable, so it should be called from the main thread.
     *
     * @param text the current time text
     */
    private void setCurrentTimeText(String text) {
        // The view is cached after the first lookup. Unlike titleView and seekBar it is not
        // cleared in onStop, so the blinker keeps working with it across restarts.
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * Updates the "total time" with the specified text.
     * <p>
     * This method updates the internal totalTimeView variable, so it should be called from the main thread.
     *
     * @param text the total time text
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(text);
    }

    /**
     * Resets the seek bar and the current time.
     */
    private void resetSeekBar() {
        // The seek bar is looked up only if not already cached, and then both the bar and the time
        // label return to the start.
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Updates the Pause and Play buttons.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // The playing state is shown only while the service holds this playlist, and exactly one
        // of the two buttons is visible. For example, true from a service playing another playlist
        // shows Play and hides Pause.
        if (!(isPlaying && isPlayingCurrentPlaylist())) isPlaying = false;
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) playButton.setVisibility(View.GONE);
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status text.
     *
     * @param statusText the status text to display
     */
    private void setTrackTitle(String statusText) {
        // statusText is stored even when no title view exists yet, so onSaveInstanceState still
        // saves it and later comparisons with the placeholder see the latest text.
        this.statusText = statusText;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(statusText);
    }

    /**
     * Starts the "blinking" current time.
     */
    private void startBlinking() {
        // The blinker is created with the activity, so starting it only needs this call. Each tick
        // flips the current time label.
        if (blinker != null) blinker.start();
    }

    /**
     * Stops the "blinking" current time.
     */
    private void stopBlinking() {
        // Stopping happens only once the current time view has been found, and the label is made
        // visible so that it never stays hidden mid-blink.
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The Blinker for the current time.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            // Each run flips the label between visible and invisible, using blinkVisible to
            // remember the next state.
            if (currentTimeView != null) {
                // Toggle the visibility
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * The AudioService receiver.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service holds this playlist, so another
            // screen's playback leaves these controls alone.
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) return;
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                // Player state has changed
                String stateStr = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.STATE");
                intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PLAYER_TYPE", 0);
                // The state string must name a PlaybackState constant, since valueOf throws
                // otherwise. Preparing already shows the Pause button and resets the position,
                // Playing refreshes everything, Paused blinks the time, and Stopped clears the
                // title unless it shows the placeholder.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getCurrentTitle());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after any state change so that their playing marks follow
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // Position has changed
                if (seekBar != null) {
                    // The position defaults to 0 when the extra is missing, and the label follows
                    // the bar.
                    int seekPos = intent.getIntExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String labelText = TimeFormatter.format(seekPos);
                    setCurrentTimeText(labelText);
                }
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now playing text has changed
                String nowPlayingText = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the "no track" placeholder. While the service
                // is stopped and some other text is showing, the new text is replaced by an empty
                // title.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) nowPlayingText = getString(R.string.no_track);
                else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) nowPlayingText = "";
                setTrackTitle(nowPlayingText);
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE");
                // An error message replaces the title line, and a null message leaves the title as
                // it was.
                if (error != null) setTrackTitle(error);
            }
        }
    }

    /**
     * The AudioCacheService receiver.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * The set ringtone receiver.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the success and the error broadcast are recognised, but neither triggers any
            // action on this screen.
            String action = intent.getAction();
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Ringtone has been set
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.ERROR".equals(action)) {
                // Error condition
            }
        }
    }

    /**
     * The playlist manager receiver.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the manager's action. Loaded and expanded playlists replace the local
            // one, a missing saved playlist starts an expansion, and only expansion errors stop
            // the progress indicator.
            String action = intent.getAction();
            if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the service is playing the current playlist
                boolean playlistPlaying = (audioService == null) ? false : (audioService.getPlaylist() == null) ? true : audioService.getPlaylist().matches(playlist);
                // Get the current repeat and shuffle modes so we're sure to use the latest indicator settings
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Retrieve the playlist
                Playlist myPlaylist = Audio428964_PlaylistManager.getCurrentPlaylist();
                if (myPlaylist != null) {
                    // Set repeat and shuffle modes and refresh the adapter
                    playlist = myPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    // Save the new playlist
                    savePlaylist();
                    if (playlistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    if ((audioService != null) && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startBlinking();
                    }
                }
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start playlist expansion
                expandPlaylist();
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Check whether the service is playing the current playlist
                boolean playlistPlaying = (audioService == null) ? false : (audioService.getPlaylist() == null) ? true : audioService.getPlaylist().matches(playlist);
                // Get the current repeat and shuffle modes so we're sure to use the latest indicator settings
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Load expanded version
                Playlist myPlaylist = Audio428964_PlaylistManager.getCurrentPlaylist();
                if (myPlaylist != null) {
                    // This follows the loaded path but without a save here, since the expand
                    // intent already asked for saving after expansion.
                    playlist = myPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    // Refresh the playlist adapter
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    if (playlistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The progress indicator stops even when no expanded playlist was returned.
                stopRefreshProgress();
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Ignore this notification
            } else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status must name a PlaylistStatus constant, since valueOf throws
                    // otherwise. Only ERROR_EXPANDING changes the UI, by stopping the refresh
                    // indicator.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            // Stop progress icon
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Starts the refresh progress indicator.
     */
    private void startRefreshProgress() {
        // Without a menu item the request is remembered in progressPending and applied in
        // onCreateOptionsMenu. For example, a call made during onCreate sets the flag, and the
        // spinner appears once the menu is built.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else progressPending = true;
    }

    /**
     * Stops the refresh progress indicator.
     */
    private void stopRefreshProgress() {
        // The pending flag is cleared even when there is no menu item, so a later menu creation
        // does not start a stale spinner.
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        progressPending = false;
    }

    /**
     * Sets a track to be the Ringtone, Notification Sound, or Alarm Sound.
     *
     * @param trackIndex the index of the track to be the sound
     * @param soundType the type of sound (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM)
     */
    private void setAsSound(final int trackIndex, final int soundType) {
        // Check for SD Card
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The checks run in a fixed order (mounted external storage, a playlist, a valid item,
            // not a live stream, and a cellular device for ringtones), and each failure ends with
            // a toast naming the sound type.
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), 
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        // Check to make sure we have a playlist
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // Get the AudioItem
        AudioItem item = !playlist.isValidIndex(trackIndex) ?  null : playlist.getItem(trackIndex);
        // Check for possible errors
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        // Disallow streaming
        if (item.source.isLiveStream()) {
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), 
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        // Disallow ringtone on non-cellular device
        if ((!isCellularDevice()) && (soundType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        // SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
        // Its outcome is broadcast to SetRingtoneReceiver.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    /**
     * Requests permission to set the Ringtone, Notification Sound, or Alarm Sound. 
     *
     * @param requestCode the request code (1 = ringtone, 2 = notification, 3 = alarm)
     * @param trackIndex the index of the track to be the sound
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        // The request is stored before the dialog opens, because onActivityResult needs it after
        // the settings screen returns.
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Ask for permission to write settings
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The settings screen opens for this package with request code 50,
                                // and onActivityResult continues from there.
                                intent.setData(Uri.parse("package:com.bravenix.mp3.kumpulan.campursari.manthous.lengkap"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Reset pending request code/track index
                            default:
                                // Cancel falls through to the default branch, so both buttons
                                // other than OK clear the stored request, just as backing out of
                                // the dialog does.
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, 
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Sets a track's sound type, first requesting WRITE_EXTERNAL_STORAGE permission if necessary.
     * <p>
     * Assumes that WRITE_SETTINGS permission has already been granted, or that it isn't needed.
     * @param requestCode the request code (1 = ringtone, 2 = notification, 3 = alarm)
     * @param trackIndex the index of the track to be the sound
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        // The request is stored first, because onRequestPermissionsResult reads the track index
        // after the system dialog returns.
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a confirmation appears first, and OK requests the
            // permission with the stored request code. Otherwise the permission is requested at
            // once with the given code. Either way the result arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // WRITE_EXTERNAL_STORAGE permission is required to write the sound file
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Ask for permission to write the file
                                        ActivityCompat.requestPermissions(
                                                Audio428964.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestCode
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Reset pending request code/track index
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // Ask for the permission
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode
                );
            }
        } else {
            // Permission is granted
            switch (requestCode) {
                case 1:
                    // Start SetRingtoneService
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    // Start SetRingtoneService
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    // Start SetRingtoneService
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Returns the name of a sound type.
     *
     * @param type the sound type
     * @return a string describing the type
     */
    private String getSoundTypeName(int type) {
        // Only the three RingtoneManager types have names. Every shown caller passes one of them,
        // and any other value throws.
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
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
        }
        return getString(resId);
    }

    /**
     * Applies the control and accent colors to the music controls.
     *
     * @param color the control color, or -1 to take it from the toolbar theme
     */
    private void applyColorTheme(int color) {
        // With -1 the control color comes from the toolbar theme. When that theme attribute
        // resolves to 0, controlColor keeps its previous value.
        if (color == -1) {
            // No color given
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.readToolbarColor(ThemeUtils.obtainTheme(this, themeId));
                controlColor = color;
            }
        } else {
            controlColor = color;
        }
        // Choose control contrast color
        accentColor = controlColor;
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), controlColor);
        }
        // Control colors
        ImageView imageView = (ImageView) findViewById(R.id.play);
        // Play, pause, previous and next use the control color, the shuffle and repeat indicators
        // use the accent color, and the three text labels use the control color.
        if (imageView != null) imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) tv.setTextColor(controlColor);
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) tv.setTextColor(controlColor);
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) tv.setTextColor(controlColor);
    }

    /**
     * Returns an indicator of whether we're on a cellular device.
     *
     * @return true if we're on a cellular device; otherwise, false
     */
    private boolean isCellularDevice() {
        boolean cellularDevice = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony manager the device is assumed to be cellular. It counts as
        // non-cellular only when the phone type is NONE.
        if (telephonyManager != null) cellularDevice = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return cellularDevice;
    }

    /**
     * Checks to see whether the app can write system settings.
     *
     * @return true if the app can write system settings; otherwise, false.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android 6.0 (API 23) writing settings needs no runtime grant, so the result is
        // true. From that level on, Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Displays an OK/Cancel dialog.
     *
     * @param message the confirmation message
     * @param clickListener a DialogInterface.OnClickListener (can be null)
     * @param cancelListener a DialogInterface.OnCancelListener (can be null)
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // One click listener serves both buttons and tells them apart by the which argument.
        // Either listener may be null.
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
    }

    /** Shows the toast specified by a non-empty message. */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // A single Toast object is created once and reused, with its text replaced for each
            // message.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets the new shuffle mode.
     * <p>
     * Also updates the shuffle indicator
     * @param shuffleMode the new ShuffleMode
     * @param statusText if not null or empty, the status text to show
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusText) {
        if (playlist != null) {
            // The local playlist is reshuffled every time SHUFFLE is chosen. The service's
            // playlist is reshuffled only when it does not have the same tracks as the local one,
            // so a shared track list is not permuted twice.
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            boolean needsShuffle = ((playlist == null) || (!servicePlaylist.hasSameTracks(playlist)));
            servicePlaylist.shuffleMode = shuffleMode;
            // Generate a new random permutation
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && needsShuffle) servicePlaylist.shuffle();
        }
        updateShuffleIndicator(shuffleMode);
        // The mode is committed to preferences, so getShuffleMode and the indicators see it from
        // now on.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if ((statusText != null) && (statusText.length() > 0)) showToast(statusText);
    }

    /**
     * Sets the new repeat mode.
     * <p>
     * Also updates the repeat indicator
     * @param repeatMode the new RepeatMode
     * @param statusText if not null or empty, the status text to show
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusText) {
        // The service is told directly, the local playlist is updated, and the choice is committed
        // under REPEAT_MODE for getRepeatMode to return later.
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((statusText != null) && (statusText.length() > 0)) showToast(statusText);
    }

    /**
     * Describes an AudioItem.
     *
     * @param item the AudioItem
     * @return a description
     */
    private String describeTrack(AudioItem item) {
        // Builds "title (album, artist, genre)", skipping the missing parts. For example, title
        // "Song", no album, artist "Band" and genre "Pop" give "Song (Band, Pop)". Without a title
        // the URI stands alone, remote items get their URI appended, and the result is always
        // wrapped in the "listening to" string, even for a null item.
        String message = "";
        if (item != null) {
            String name = item.title, albumTitle = item.album, artistName = item.artist, genre = item.genre;
            if ((name == null) || (name.length() <= 0)) {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) message = item.uri;
            } else {
                boolean hasAlbum = ((albumTitle != null) && (albumTitle.length() > 0));
                boolean hasArtist = ((artistName != null) && (artistName.length() > 0));
                boolean hasGenre = ((genre != null) && (genre.length() > 0));
                if (hasAlbum || hasArtist || hasGenre) {
                    name += " (";
                    if (hasAlbum) {
                        name += albumTitle;
                        if (hasArtist) name += ", " + artistName;
                        if (hasGenre) name += ", " + genre;
                    } else {
                        if (hasArtist) {
                            name += artistName;
                            if (hasGenre) name += ", " + genre;
                        } else {
                            if (hasGenre) name += genre;
                        }
                    }
                    name += ")";
                }
                message = name;
                if (item.isRemote()) {
                    if (message.length() > 0) message += " ";
                    message += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, message);
    }
}
