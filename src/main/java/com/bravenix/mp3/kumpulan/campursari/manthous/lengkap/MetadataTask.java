package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.os.AsyncTask;

/**
 * The base of the track info tasks, so a screen keeps the running one in one field and can
 * cancel it.
 */
public abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
