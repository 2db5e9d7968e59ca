/*
 * Parcelable value type for one track. Every string field starts as the empty string rather than
 * null, and source decides how the player opens uri: from assets, from the cache or stream, or as
 * a live stream.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its tags, its uri and where it comes from.
 */
public class AudioItem implements Parcelable {

    /** The track types of the playlists' _types arrays. */
    public enum Source {
        /** A file in the app's assets, under the playlist folder when one is set. */
        ASSET,
        /** A remote file: streamed, or downloaded into the cache. */
        URL,
        /** A live stream. */
        LIVE,
        /** An RSS feed, expanded into its items. */
        PODCAST;

        public boolean isLiveStream() {
            return this == LIVE;
        }

        /** The source of a _types entry; an unknown type is a remote file. */
        static Source fromType(String type) {
            for (Source source : values()) {
                // Case is ignored, so "live" gives LIVE; a null or unmatched type falls back to
                // URL.
                if (source.name().equalsIgnoreCase(type)) {
                    return source;
                }
            }
            return URL;
        }
    }

    /**
     * The single instance that empty() returns.
     */
    private static final AudioItem EMPTY = new AudioItem();

    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String genre = "";
    public String uri = "";
    public String description = "";
    public Source source = Source.URL;

    public AudioItem() {
    }

    public AudioItem(String uri, String title, String description, Source source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    /** The one "no track" value. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    /** Anything that is not an asset is played from its URL. */
    public boolean isRemote() {
        // URL, LIVE and PODCAST are therefore all remote.
        return source != Source.ASSET;
    }

    /** A remote file that the cache can download. */
    public boolean isDownloadable() {
        return source == Source.URL;
    }

    public boolean isSameAs(AudioItem other) {
        // Titles and tags are not compared: two items are the same when their source and uri
        // match.
        return other != null && source == other.source && uri.equals(other.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All fields go out as one string array in a fixed order that createFromParcel reads back
        // by index: title, artist, album, year, genre, uri, description, source name.
        out.writeStringArray(new String[] {title, artist, album, year, genre, uri, description, source.name()});
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String[] values = in.createStringArray();
            // The constructor takes uri, title, description and source, hence indices 5, 0, 6 and
            // 7.
            AudioItem item = new AudioItem(values[5], values[0], values[6], Source.valueOf(values[7]));
            item.artist = values[1];
            item.album = values[2];
            item.year = values[3];
            item.genre = values[4];
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
