package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info is unavailable.
 */
final class Audio428958$19 implements Runnable {
	final Audio428958 owner;
	Audio428958$19(Audio428958 context) {owner=context;}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
