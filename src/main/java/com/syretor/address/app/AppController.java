/*
 * Keeps one Volley request queue for the whole app, reached through the static instance stored
 * when the Application is created. The queue is built from the application context on first use,
 * so every request shares it.
 */
package com.syretor.address.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the Application (G): holds the one Volley request queue of the app.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until the Application's onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Volley matches this tag when queued requests are cancelled by tag, so callers can drop a
        // whole group at once.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
