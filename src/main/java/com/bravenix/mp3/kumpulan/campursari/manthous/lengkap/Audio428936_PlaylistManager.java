/*
 * Runs playlist work on the worker thread of an IntentService: each queued intent asks to load a
 * playlist from a file, expand the current playlist from string-array resources, or save the
 * current playlist. onHandleIntent dispatches on the action, and the steps record a PlaylistStatus
 * both in the volatile status field and in private shared preferences, so static helpers such as
 * isLoading can read progress through any context. A loaded or expanded playlist is stored in the
 * static currentPlaylist, handed to AudioService and announced through local broadcasts whose
 * extras carry the status, filename or playlist id. Cancel intents are acted on in onStartCommand,
 * which flags the service, cancels the active handler or expander and stops the service.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio428936_PlaylistManager extends IntentService {
    /**
     * Name of the private shared-preferences file that holds the persisted status under
     * PREF_STATUS; readStatus and setStatus must use the same name and key.
     */
    private static final String PREFS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428936.PlaylistManager.";
    /**
     * Result broadcasts get their own sub-prefix under the action prefix, so a receiver can tell
     * them apart from the request actions.
     */
    private static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX = PLAYLIST_MANAGER_ACTION_PREFIX
            + "broadcast.";
    private static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX
            + "action.LOAD";
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX
            + "action.EXPAND";
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX
            + "action.SAVE";
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX
            + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX
            + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX
            + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX
            + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX
            + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX
            + "ERROR";
    /**
     * Extra keys use a different prefix from the actions; senders and receivers must use these
     * constants rather than building keys from the action prefix.
     */
    private static final String EXTRA_FILENAME = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap" + ".PlaylistManager.extra.STATUS";
    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread and cancel
     * them while onHandleIntent is using them on the worker thread.
     */
    private volatile Playlist.PlaylistFileHandler playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so the playlist outlives a single service instance and getCurrentPlaylist can read
     * it while no service runs; the expand and save actions work on whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set; broadcastError and the not-loaded broadcast read it,
     * while other components read the copy persisted to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Set by a cancel intent on the main thread and checked by onHandleIntent; nothing resets it,
     * so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Create an intent to load a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audio428936_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 switches off the age check in loadPlaylist, so a playlist loaded through
        // this intent is accepted however old it is; a load intent without this extra gets one day
        // instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a playlist.
     *
     * @return the loaded playlist, or null if it was not loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null on cancel, failure, a missing file, an I/O error or a stale file; each of
        // these except a plain cancel leaves a distinct status, which onHandleIntent puts in the
        // not-loaded broadcast.
        Playlist playlist = null;
        // A fresh handler on each call replaces the field, so onStartCommand and onDestroy cancel
        // the load that is in progress.
        this.playlistLoader = new Playlist.PlaylistFileHandler();

        // handler was created
        if (this.playlistLoader != null) {
            try {
                // The time is taken before loading, so the time spent reading does not add to the
                // measured age.
                long now = System.currentTimeMillis();

                // load the playlist
                this.playlistLoader.load(this, filename);

                // Failure is recorded before the cancel check, so a failed load reports
                // ERROR_LOADING even if it was also cancelled.
                if (this.playlistLoader.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);

                // cancelled or failed
                if (this.playlistLoader.isCancelled() || this.playlistLoader.isFailed())
                    return playlist;

                // Example: now 100000 and a handler timestamp of 40000 give an age of 60000, which
                // passes a max age of 86400000 but fails one of 50000.
                long age = now - this.playlistLoader.timestamp;

                // check age
                if (maxAgeMillisecs > 0) {
                    // too old
                    if (age < 0 || age > maxAgeMillisecs) {
                        // A negative age means the timestamp lies in the future, and that is
                        // treated as stale too; with maxAgeMillisecs of 0 or less this whole check
                        // is skipped.
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                }

                // The playlist is read only after the age check passes, so a stale file is never
                // parsed.
                playlist = this.playlistLoader.readPlaylist(this);

                // successfully loaded the playlist
                setStatus(PlaylistStatus.FRESH);

                // pass the loaded playlist to the audio service
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException fnfe) {
                // A missing file gets its own status apart from other I/O errors; this catch must
                // stay before the IOException one because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read the status from the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Defaults to UNKNOWN when no status has been saved yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // get this app's shared preferences
        SharedPreferences prefs = context.getSharedPreferences(PREFS,
                Context.MODE_PRIVATE);

        // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name,
        // so only name() values may be written under this key.
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Get the prefix of the playlist manager's actions.
     *
     * @return the action prefix.
     */
    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_ACTION_PREFIX;
    }

    /**
     * Set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that expand and save act on, with no broadcast or status change.
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist to a file.
     *
     * @param filename     the filename to save it to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails at once; the error broadcast carries
        // the filename only when it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set here as well as by the save action because the expand action also calls
        // this method.
        setStatus(PlaylistStatus.SAVING);

        // The new handler wraps the playlist and replaces playlistLoader; onDestroy leaves it
        // running while the status is SAVING.
        this.playlistLoader = new Playlist.PlaylistFileHandler(playlist);

        // no handler
        if (this.playlistLoader == null)
            return;

        try {
            this.playlistLoader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            // broadcast that the playlist was saved
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            // The saved broadcast carries only the filename, not the playlist id.
            this.broadcaster.sendBroadcast(broadcastIntent);
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Reached only when save throws IOException, because the success path returns.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, so broadcasts built after this call see the new status even
        // if preferences cannot be written.
        this.status = status;

        // get this app's shared preferences
        SharedPreferences prefs = getSharedPreferences(PREFS,
                Context.MODE_PRIVATE);

        if (prefs == null)
            return;

        // get the editor object for the shared preferences
        SharedPreferences.Editor editor = prefs.edit();

        if (editor == null)
            return;

        editor.putString(PREF_STATUS, status.name());

        // commit writes synchronously, so a static reader such as isLoading sees the new status
        // once this returns; the write blocks the worker thread, not the main thread.
        editor.commit();
    }

    /**
     * Broadcast the status after an error.
     */
    private void broadcastError(String filename, String playlistId) {
        // All errors share one action; receivers tell the cause apart by the STATUS extra, which
        // holds the current status name, and match the request by filename or playlist id when
        // present.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        this.broadcaster.sendBroadcast(broadcastIntent);

    }

    public Audio428936_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio428936_PlaylistManager");
    }

    /**
     * Get the current playlist.
     *
     * @return the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return Audio428936_PlaylistManager.currentPlaylist;
    }

    /**
     * Determine if a playlist is currently being expanded.
     *
     * @return true if the playlist is being expanded, otherwise false.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects work done by any instance of the
        // service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine if a playlist is currently being loaded.
     *
     * @return true if the playlist is being loaded, otherwise false.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as both loading and saving: it answers true here and in isSaving.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine if a playlist is currently being saved.
     *
     * @return true if the playlist is being saved, otherwise false.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcaster must exist before any intent is handled, because every result path sends
        // through it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * An active load is marked cancelled, but a handler is left alone while the status is SAVING
     * so a save can finish; an active expander is cancelled.
     */
    @Override
    public void onDestroy() {
        // handler is still doing something
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null
                && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
            // cancel loading
            this.playlistLoader.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
        }

        // expander is still doing something
        if (this.playlistExpander != null
                && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
            this.playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();

        // load the playlist
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // One day applies only when the extra is missing.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);

            // A missing or empty filename fails before any handler is created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist sets the status itself and may already have passed the playlist to
            // AudioService before the cancel check below.
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // interrupted
            if (this.cancelled
                    || (this.playlistLoader != null && this.playlistLoader
                    .isCancelled())
                    || (this.playlistExpander != null && this.playlistExpander
                    .isCancelled())) {
                // Any cancel flag wins over the load result: even a playlist that was read is
                // neither made current nor broadcast as loaded.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist == null) {
                // broadcast that we did not load the playlist
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status at this point explains the miss: STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                this.broadcaster.sendBroadcast(broadcastIntent);
                return;
            }

            // broadcast that we loaded the playlist
            if (playlist != null) {
                // broadcast that the playlist was loaded
                Intent broadcastIntent = new Intent();
                // The static current playlist is set before sending, so a receiver that calls
                // getCurrentPlaylist sees the new playlist.
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // set the current playlist
                Audio428936_PlaylistManager.currentPlaylist = playlist;

                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                this.broadcaster.sendBroadcast(broadcastIntent);
            }

            return;
        }

        // expand the playlist
        if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is persisted before any checks, so isLoading and isSaving answer true from
            // here until an end status replaces it.
            setStatus(PlaylistStatus.EXPANDING);

            // get the current playlist
            Playlist currentPlaylist = Audio428936_PlaylistManager
                    .getCurrentPlaylist();

            // nothing to expand
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // The id is kept so error broadcasts after expanding still name the playlist that was
            // being expanded.
            String playlistId = currentPlaylist.id;

            // Each missing id defaults to 0, which is not a valid resource, so all four extras
            // must name string-array resources for getStringArray to succeed.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(
                    EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent
                    .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            Playlist newPlaylist = null;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this check, so with SAVE_AFTER_EXPANDING true the later save
            // ends in ERROR_SAVING; an empty filename never saves, whatever the extra says.
            boolean save = (!"".equals(filename));

            // check if we should save once expanded
            if (save)
                save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // A cancel received before expanding starts skips the work.
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                // make sure we have the current playlist and resources
                if (currentPlaylist != null) {
                    Resources res = getResources();

                    if (res != null) {
                        // The expander starts from the current playlist's id and title, and the
                        // fields copied below give it the current playlist's other properties.
                        this.playlistExpander = new Playlist.PlaylistExpander(
                                currentPlaylist.id, currentPlaylist.title);

                        // expander exists
                        if (this.playlistExpander != null) {
                            // read the files, titles, descriptions and track
                            // types from the resources
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res
                                    .getStringArray(descriptionsResId);
                            String[] trackTypes = res
                                    .getStringArray(trackTypesResId);

                            // copy the properties
                            this.playlistExpander.description = currentPlaylist.description;
                            this.playlistExpander.author = currentPlaylist.author;
                            this.playlistExpander.genre = currentPlaylist.genre;
                            this.playlistExpander.coverImage = currentPlaylist.coverImage;
                            this.playlistExpander.playerClass = currentPlaylist.playerClass;

                            // expand the playlist
                            newPlaylist = this.playlistExpander.expand(files,
                                    titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }

            // A cancel during expansion is checked before the result, so a built playlist is not
            // published and CANCELLED_EXPANDING is reported instead.
            if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // we expanded the playlist
            if (newPlaylist != null) {
                // On success the new playlist goes to AudioService, becomes the static current
                // playlist and is broadcast by id before any save.
                setStatus(PlaylistStatus.EXPANDED);

                // set on audio service
                AudioService.onPlaylistExpanded(newPlaylist);

                // broadcast that the playlist was expanded
                if (newPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // set the current playlist
                    Audio428936_PlaylistManager.currentPlaylist = newPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist
                            .id);
                    this.broadcaster.sendBroadcast(broadcastIntent);
                }

                // The save runs after EXPANDED has been broadcast, so the status then moves on to
                // SAVING and ends as SAVED or ERROR_SAVING.
                if (save)
                    savePlaylist(newPlaylist, filename);
            } else {
                // A null result also covers the case where no Resources object was available.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

            return;
        }

        // save the playlist
        if (ACTION_SAVE.equals(action)) {
            // Saving uses the static current playlist; if none is set, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(Audio428936_PlaylistManager.getCurrentPlaylist(), intent
                    .getStringExtra(EXTRA_FILENAME));
            return;
        }

        // cancel
        if (ACTION_CANCEL.equals(action)) {
            // nothing to do here, cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent passed
        if (intent != null) {
            String action = intent.getAction();

            // Cancel is acted on here, on the main thread, as soon as the intent arrives, rather
            // than waiting in the worker queue behind the running job.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;

                // handler exists
                if (this.playlistLoader != null) {
                    // cancel loading
                    this.playlistLoader.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
                }

                // expander exists
                if (this.playlistExpander != null)
                    this.playlistExpander.cancel();

                // stop this service
                stopSelf();
            }
        }

        // The superclass queues each intent for the worker thread, which is how the other actions
        // reach onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
