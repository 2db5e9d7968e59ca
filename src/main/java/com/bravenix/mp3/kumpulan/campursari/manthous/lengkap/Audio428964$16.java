package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

final class Audio428964$16
implements LoadCallbacks.LoadCallback {
    final Audio428964 activity;
    final AudioItem item;

    Audio428964$16(Audio428964 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ResultItem resultItem) {
        Audio428964.access$3300(this.activity, this.item, resultItem);
    }

    /**
     * Only codes -1 and -3 record the message. Every other code is ignored and errorMessage keeps
     * its old value.
     */
    @Override
    public final void onError(String message, int code) {
        switch (code) {
            default: {
                return;
            }
            case -3: 
            case -1: 
        }
        this.activity.errorMessage = message;
    }
}
