/*
 * Keeps the tracks in items, the playing one as currentIndex, and in SHUFFLE mode a saved order of
 * indexes; advance and moveToPrevious step through playOrder() according to the repeat and shuffle
 * modes. PlaylistExpander extends Playlist so its own fields serve as the template: withResources
 * or expand fill its items, and build copies everything into a plain Playlist unless every feed
 * failed. PlaylistFileHandler writes the fields and tracks as JSON through a .part file and a
 * rename, and load parses them back, both moving its state from PENDING to RUNNING and then DONE
 * or FAILED, while CANCELLED blocks any start.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's track list with its current index and its play modes. PlaylistExpander builds one
 * from a screen's arrays, fetching its podcast feeds; PlaylistFileHandler stores one as JSON.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** Whether the playlist's feeds are expanded without being asked. */
    public enum ExpandMode { AUTOMATIC, MANUAL }

    /** Why the playlist moves on: a user's request, or the end of a track. */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    public String id = "";
    public String title = "";
    public String description = "";
    public String author = "";
    public String genre = "";
    public String coverImage = "";
    public String source = "";
    public String version = "";
    /** The assets folder the asset tracks are opened under; empty for the assets root. */
    public String folder = "";
    /** The screen that plays this playlist; the player's notification opens it. */
    public String playerClass = "";
    public boolean progressive;
    public boolean cacheEnabled;
    public boolean cachePreferred;
    public boolean offlineMode;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public ExpandMode expandMode = ExpandMode.AUTOMATIC;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * Protected so the nested expander and file handler fill it directly; the list object is never
     * replaced, only cleared and refilled.
     */
    protected final List<AudioItem> items = new ArrayList<AudioItem>();
    /** -1 until a track of the playlist is played. */
    private int currentIndex = -1;
    /** The play order of the item indexes; shuffled in SHUFFLE mode. */
    private List<Integer> order = new ArrayList<Integer>();

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /**
     * Compares with AudioItem.isSameAs and returns the first match, or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string match on the uri; the first match wins, and a null argument never
            // matches.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index is ignored and leaves the current index as it was.
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentItem(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        AudioItem item = getItem(currentIndex);
        // Returns AudioItem.empty() instead of null while no valid track is current, for example
        // before the first play when the index is -1.
        return item != null ? item : AudioItem.empty();
    }

    /**
     * Moves to the next track in play order. At the end of a track ONE_TRACK stays on it; past the
     * last track ALL_TRACKS wraps to the first, otherwise nothing moves and false is returned.
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Only the end of a track repeats it; a MANUAL advance under ONE_TRACK still moves on.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        List<Integer> playOrder = playOrder();
        // indexOf gives -1 for a current index of -1, so the first advance lands on position 0,
        // the first track in play order. With three sequential tracks and current 2, position is
        // 3, past the end: OFF and ONE_TRACK return false, ALL_TRACKS wraps to track 0.
        int position = playOrder.indexOf(currentIndex) + 1;
        if (position >= playOrder.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = playOrder.get(position);
        return true;
    }

    /** Moves to the previous track in play order; before the first it wraps with ALL_TRACKS. */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> playOrder = playOrder();
        // With current -1 this is -2, so the first move back either wraps to the last track under
        // ALL_TRACKS or fails. ONE_TRACK gets no special case here.
        int position = playOrder.indexOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = playOrder.size() - 1;
        }
        currentIndex = playOrder.get(position);
        return true;
    }

    /** Draws a new random play order, starting at the current track. */
    public void shuffle() {
        // Builds a fresh list of every index except the current one, shuffles it, then puts the
        // current track first, so advancing from it continues into the random part. With four
        // tracks and current 2 the result is 2 followed by 0, 1 and 3 in random order; with no
        // valid current track all indexes are shuffled.
        order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.add(0, currentIndex);
        }
    }

    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            // A size mismatch means the order was never drawn or the items changed, so it is
            // redrawn; the stored list itself is returned.
            if (order.size() != items.size()) {
                shuffle();
            }
            return order;
        }
        // SEQUENTIAL builds a new 0..n-1 list on each call and leaves order untouched.
        List<Integer> sequence = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            sequence.add(i);
        }
        return sequence;
    }

    /** The same playlist: the same id. */
    public boolean matches(Playlist other) {
        // Only the ids are compared, not the tracks.
        return other != null && id.equals(other.id);
    }

    /** The same tracks in the same order. */
    public boolean hasSameTracks(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            // Compares position by position with isSameAs, so the same tracks in another order
            // don't count.
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The same playlist with the same tracks. */
    public boolean isEqualTo(Object other) {
        // Needs both the same id and the same tracks; anything that isn't a Playlist, null
        // included, gives false.
        return other instanceof Playlist && matches((Playlist) other) && hasSameTracks((Playlist) other);
    }

    /** Called before two playlists are compared; they need no preparation. */
    public static void prepareCompare() {
    }

    /** True when the _types array names a podcast feed, so the playlist is expandable. */
    public static boolean fromResources(Context context, int typesRes, int filesRes) {
        // Reads both arrays but uses the files array only for its length, checking types up to the
        // shorter of the two. It stops at the first type that AudioItem.Source.fromType maps to
        // PODCAST.
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        int count = Math.min(types.length, res.getStringArray(filesRes).length);
        for (int i = 0; i < count; i++) {
            if (AudioItem.Source.fromType(types[i]) == AudioItem.Source.PODCAST) {
                return true;
            }
        }
        return false;
    }

    void copyFrom(Playlist other) {
        id = other.id;
        title = other.title;
        description = other.description;
        author = other.author;
        genre = other.genre;
        coverImage = other.coverImage;
        source = other.source;
        version = other.version;
        folder = other.folder;
        playerClass = other.playerClass;
        progressive = other.progressive;
        cacheEnabled = other.cacheEnabled;
        cachePreferred = other.cachePreferred;
        offlineMode = other.offlineMode;
        repeatMode = other.repeatMode;
        shuffleMode = other.shuffleMode;
        expandMode = other.expandMode;
        playerState = other.playerState;
        items.clear();
        // The copy shares the AudioItem objects, not the list. order is not copied, so in SHUFFLE
        // mode the copy draws its own order on first use unless it has no tracks.
        items.addAll(other.items);
        currentIndex = other.currentIndex;
    }

    /**
     * Builds a playlist from a template (its own fields) and a screen's arrays. withResources
     * takes the entries as they are; expand replaces each podcast feed with the feed's items.
     */
    public static class PlaylistExpander extends Playlist {

        /**
         * pending is true until expand starts; cancelled is volatile so cancel() from another
         * thread stops the loops in expand and readFeed.
         */
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;
        private boolean failed;

        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesRes);
            String[] titles = res.getStringArray(titlesRes);
            String[] descriptions = res.getStringArray(descriptionsRes);
            String[] types = res.getStringArray(typesRes);
            // files drives the count; shorter titles, descriptions or types arrays yield empty
            // strings through entry. This path leaves pending and failed unchanged.
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), AudioItem.Source.fromType(entry(types, i))));
            }
            return this;
        }

        /**
         * Adds the entries, each podcast feed as its items; a feed that fails adds none. When
         * every feed fails the expansion has failed, and build() gives no playlist.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // Clears pending before any work and sets running for the duration; the finally resets
            // running whatever happens in the loop.
            pending = false;
            running = true;
            int feeds = 0;
            int failedFeeds = 0;
            try {
                // A cancel stops between entries; the items added so far remain, and build still
                // returns them.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.Source source = AudioItem.Source.fromType(entry(types, i));
                    if (source == AudioItem.Source.PODCAST) {
                        feeds++;
                        try {
                            items.addAll(readFeed(files[i]));
                        } catch (Exception e) {
                            failedFeeds++;
                        }
                    } else {
                        items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), source));
                    }
                }
            } finally {
                running = false;
            }
            // With three feeds of which two fail the expansion succeeds; only all feeds failing
            // sets failed, and a list with no feeds never fails.
            failed = feeds > 0 && failedFeeds == feeds;
            return this;
        }

        private static String entry(String[] values, int i) {
            // Null or too short arrays give an empty string instead of throwing.
            return values != null && i < values.length ? values[i] : "";
        }

        /** The items of an RSS feed: each item's enclosure URL, title and description. */
        private List<AudioItem> readFeed(String feedUrl) throws Exception {
            List<AudioItem> feedItems = new ArrayList<AudioItem>();
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take it from the document.
                parser.setInput(connection.getInputStream(), null);
                AudioItem item = null;
                // A cancel ends the parse early and returns the items completed so far, not an
                // error.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        // On the item's end tag the item is kept only if an enclosure gave it a
                        // uri; items without one are dropped.
                        if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                            if (item.uri.length() > 0) {
                                feedItems.add(item);
                            }
                            item = null;
                        }
                        continue;
                    }
                    String tag = parser.getName();
                    // title, description and enclosure count only inside an item, so the channel's
                    // own title and description are ignored.
                    if ("item".equals(tag)) {
                        item = new AudioItem("", "", "", AudioItem.Source.URL);
                    } else if (item != null && "title".equals(tag)) {
                        item.title = parser.nextText().trim();
                    } else if (item != null && "description".equals(tag)) {
                        item.description = parser.nextText().trim();
                    } else if (item != null && "enclosure".equals(tag)) {
                        // A missing url attribute leaves the uri empty, which drops the item at
                        // its end tag.
                        String url = parser.getAttributeValue(null, "url");
                        item.uri = url != null ? url : "";
                    }
                }
            } finally {
                connection.disconnect();
            }
            return feedItems;
        }

        /** The playlist built, null when its expansion failed. */
        public Playlist build() {
            if (failed) {
                return null;
            }
            // A fresh Playlist, so later changes to the expander's fields don't reach the result.
            Playlist playlist = new Playlist();
            playlist.copyFrom(this);
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            // A cancel before expand starts also makes it no longer pending.
            return pending && !cancelled;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Saves a playlist as JSON with a timestamp in the app's files dir and loads it back.
     */
    public static class PlaylistFileHandler {

        public enum HandlerState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Public and volatile: setting it to CANCELLED from another thread makes a later load or
         * save do nothing, stops load's read loop, and makes save discard its file.
         */
        public volatile HandlerState state = HandlerState.PENDING;
        /** When the loaded file was saved, from System.currentTimeMillis(). */
        public long timestamp;
        /**
         * Set by the constructor for save, or by a successful load; null with the no-argument
         * constructor until then.
         */
        private Playlist playlist;

        public PlaylistFileHandler() {
        }

        public PlaylistFileHandler(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; FileNotFoundException when there is none. */
        public void load(Context context, String filename) throws IOException {
            // A handler already cancelled returns without reading and leaves playlist and
            // timestamp as they were.
            if (!start()) {
                return;
            }
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // A cancel stops the copy early; the partial text still goes through the parsing
                // below.
                for (int n; (n = in.read(buffer)) > 0 && state != HandlerState.CANCELLED; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            try {
                // id, items, each item's uri and timestamp are required, so a missing one throws
                // JSONException; other fields default to empty strings, false or the enum
                // defaults. An enum name that doesn't match, such as a lower-case "off", makes
                // valueOf throw IllegalArgumentException; both end in FAILED and an IOException.
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                // playerState and the current index are not stored, so the loaded playlist starts
                // Stopped with index -1.
                Playlist loaded = new Playlist();
                loaded.id = json.getString("id");
                loaded.title = json.optString("title");
                loaded.description = json.optString("description");
                loaded.author = json.optString("author");
                loaded.genre = json.optString("genre");
                loaded.coverImage = json.optString("coverImage");
                loaded.source = json.optString("source");
                loaded.version = json.optString("version");
                loaded.folder = json.optString("folder");
                loaded.playerClass = json.optString("playerClass");
                loaded.progressive = json.optBoolean("progressive");
                loaded.cacheEnabled = json.optBoolean("cacheEnabled");
                loaded.cachePreferred = json.optBoolean("cachePreferred");
                loaded.offlineMode = json.optBoolean("offlineMode");
                loaded.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", "OFF"));
                loaded.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", "SEQUENTIAL"));
                loaded.expandMode = ExpandMode.valueOf(json.optString("expandMode", "AUTOMATIC"));
                JSONArray list = json.getJSONArray("items");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    AudioItem item = new AudioItem(entry.getString("uri"), entry.optString("title"),
                            entry.optString("description"), AudioItem.Source.valueOf(entry.optString("source", "URL")));
                    item.artist = entry.optString("artist");
                    item.album = entry.optString("album");
                    item.year = entry.optString("year");
                    item.genre = entry.optString("genre");
                    loaded.items.add(item);
                }
                // timestamp and playlist are assigned only after the whole file parsed, so a bad
                // file leaves the previous values.
                timestamp = json.getLong("timestamp");
                playlist = loaded;
                finish();
            } catch (JSONException | IllegalArgumentException e) {
                state = HandlerState.FAILED;
                throw new IOException("Bad playlist file " + filename, e);
            }
        }

        /** Writes the playlist with the current time as its timestamp. */
        public void save(Context context, String filename) throws IOException {
            if (!start()) {
                return;
            }
            try {
                JSONArray list = new JSONArray();
                // playlist must be set, from the constructor or a previous load.
                for (AudioItem item : playlist.items) {
                    list.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("source", item.source.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year)
                            .put("genre", item.genre));
                }
                // The written timestamp is the save time; this handler's own timestamp field is
                // not updated by it.
                JSONObject json = new JSONObject().put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("title", playlist.title).put("description", playlist.description)
                        .put("author", playlist.author).put("genre", playlist.genre).put("coverImage", playlist.coverImage)
                        .put("source", playlist.source).put("version", playlist.version).put("folder", playlist.folder)
                        .put("playerClass", playlist.playerClass).put("progressive", playlist.progressive)
                        .put("cacheEnabled", playlist.cacheEnabled).put("cachePreferred", playlist.cachePreferred)
                        .put("offlineMode", playlist.offlineMode).put("repeatMode", playlist.repeatMode.name())
                        .put("shuffleMode", playlist.shuffleMode.name()).put("expandMode", playlist.expandMode.name())
                        .put("items", list);
                File target = context.getFileStreamPath(filename);
                // Writing to a .part file and renaming it means the target only ever receives a
                // complete file.
                File part = new File(target.getPath() + ".part");
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // A cancel during the write deletes the part file and returns without an error,
                // leaving the state CANCELLED; a failed rename deletes it too and throws.
                if (state == HandlerState.CANCELLED || !part.renameTo(target)) {
                    part.delete();
                    if (state != HandlerState.CANCELLED) {
                        throw new IOException("Unable to write " + target);
                    }
                    return;
                }
                finish();
            } catch (JSONException e) {
                state = HandlerState.FAILED;
                throw new IOException(e);
            }
        }

        private boolean start() {
            // Any other state, DONE and FAILED included, becomes RUNNING, so a handler can be used
            // again.
            if (state == HandlerState.CANCELLED) {
                return false;
            }
            state = HandlerState.RUNNING;
            return true;
        }

        private void finish() {
            // Only RUNNING moves to DONE, so a cancel that arrived during the work stays visible.
            if (state == HandlerState.RUNNING) {
                state = HandlerState.DONE;
            }
        }

        /** The loaded playlist. */
        public Playlist readPlaylist(Context context) {
            return playlist;
        }

        public boolean isPending() {
            return state == HandlerState.PENDING;
        }

        public boolean isRunning() {
            return state == HandlerState.RUNNING;
        }

        public boolean isCancelled() {
            return state == HandlerState.CANCELLED;
        }

        public boolean isFailed() {
            return state == HandlerState.FAILED;
        }
    }
}
