package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

final class Audio428956$17 implements TrackInfoListener {
    final Audio428956 outer;
    final AudioItem item;

    Audio428956$17(Audio428956 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Both branches fill every field before showing dialog 2, so values from a previous track
        // never remain.
        this.outer.removeDialog(3);
        this.outer.stopRefreshAnimation();
        this.outer.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
            // Always empty here, whatever the track info holds.
            this.outer.trackInfoShoutcast = "";
            this.outer.trackInfoDescription = this.item.description;
            this.outer.updateTrackInfoViews();
            this.outer.showingTrackInfo = true;
            this.outer.stopTitleBlink();
            this.outer.showDialog(2);
            return;
        }

        // Without track info, artist, album and year are cleared; title and description still come
        // from the item.
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoViews();
        this.outer.showingTrackInfo = true;
        this.outer.stopTitleBlink();
        this.outer.showDialog(2);
    }
}
