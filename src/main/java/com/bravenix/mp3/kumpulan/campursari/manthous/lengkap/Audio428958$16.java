package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Forwards a loaded result for this item to the owner.
 */
final class Audio428958$16 implements LoadCallbacks.LoadCallback {
	final Audio428958 owner;
	final AudioItem item;
	Audio428958$16(Audio428958 owner, final AudioItem item) {this.owner=owner; this.item =item;}
		
        @Override
        public final void onLoaded(final ResultItem result) {
		Audio428958.access$3300(owner, item, result);
	}

    @Override
    public final void onError(final String url, final int errorCode) {
		// Only error codes -3 and -1 record the URL in lastBadHtml; all other codes are ignored.
		if (errorCode != -3 && errorCode != -1)
			return;
		owner.lastBadHtml = url;
	}
}
