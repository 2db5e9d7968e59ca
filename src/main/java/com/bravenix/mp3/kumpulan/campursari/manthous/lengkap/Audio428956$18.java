package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Shows the same info dialog as the listener, with only the item's title and description filled
 * in.
 */
final class Audio428956$18 implements Runnable {
    final Audio428956 outer;
    final AudioItem item;

    Audio428956$18(Audio428956 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.stopRefreshAnimation();
        this.outer.stopTitleBlink();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoViews();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
