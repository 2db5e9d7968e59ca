package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

final class Audio428964$17
implements TrackInfoListener {
    final Audio428964 activity;
    final AudioItem item;

    Audio428964$17(Audio428964 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null trackInfo gives empty artist, album and
     * year. The comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio428964.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audio428964.access$5100(this.activity);
        // This is set before showDialog(2) is called.
        this.activity.showingTrackInfo = true;
        Audio428964.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
