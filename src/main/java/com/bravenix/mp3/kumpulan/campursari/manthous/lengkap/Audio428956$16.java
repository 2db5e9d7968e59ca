package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Keeps the requested item so the loaded result is shown for that track and not for one selected
 * later.
 */
final class Audio428956$16 implements LoadCallbacks.LoadCallback {
    final Audio428956 outer;
    final AudioItem item;

    Audio428956$16(Audio428956 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(ResultItem resultItem) {
        this.outer.showTrackInfo(this.item, resultItem);
    }

    @Override
    public final void onError(String html, int code) {
        // Only codes -3 and -1 store the HTML; other error codes are ignored.
        if ((code == -3) || (code == -1)) {
            this.outer.lastBadHtml = html;
        }
    }
}
