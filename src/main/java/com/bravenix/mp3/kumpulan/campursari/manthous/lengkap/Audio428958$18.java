package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Shows the track info dialog with only the item's title and description; every other field is
 * blank.
 */
final class Audio428958$18 implements Runnable {
	final AudioItem item;
		final Audio428958 owner;
		Audio428958$18(Audio428958 owner, final AudioItem item) {this.owner = owner; this.item = item;}
		
		@Override
		public final void run() {
			owner.removeDialog(3);
			Audio428958.access$5300(owner);
			
			Audio428958.access$5500(owner);

			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			Audio428958.access$5100(owner);

			owner.showingTrackInfo = true;

			owner.showDialog(2);
		}
}
