package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

final class Audio428964$18
implements Runnable {
    final Audio428964 activity;
    final AudioItem item;

    Audio428964$18(Audio428964 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Fills the same fields as a null trackInfo: only the title and url come from the item, and
     * the rest are cleared.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio428964.access$5300(this.activity);
        Audio428964.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audio428964.access$5100(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
