package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Closes dialog 3, copies the lookup result and the item's title and description into the owner,
 * then shows dialog 2.
 */
final class Audio428958$17 implements TrackInfoListener {
	final AudioItem item;
		final Audio428958 owner;
		Audio428958$17(Audio428958 owner, final AudioItem item) {this.owner = owner; this.item = item;}
		
		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			owner.removeDialog(3);
			
			Audio428958.access$5300(owner);
			
			owner.trackInfoTitle = item.title;
			// A null result still opens the dialog, with artist, album and year blank.
			if (trackInfo != null) {
				owner.trackInfoArtist = trackInfo.artist;
				owner.trackInfoAlbum = trackInfo.album;
				owner.trackInfoYear = trackInfo.year;
			}
			else {
				owner.trackInfoArtist = "";
				owner.trackInfoAlbum = "";
				owner.trackInfoYear = "";
			}
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;

			Audio428958.access$5100(owner);

			owner.showingTrackInfo = true;

			Audio428958.access$5500(owner);

			owner.showDialog(2);
		}
}
