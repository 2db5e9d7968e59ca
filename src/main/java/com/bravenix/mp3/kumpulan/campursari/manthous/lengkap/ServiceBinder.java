/*
 * Gives a bound client a way back to the service instance without the binder keeping that service
 * alive.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed out by the local services; it holds its service weakly.
 */
public class ServiceBinder<T> extends Binder {

    /**
     * get() yields null once the service has been garbage collected, so callers must check it.
     */
    public final WeakReference<T> service;

    public ServiceBinder(T service) {
        this.service = new WeakReference<T>(service);
    }
}
