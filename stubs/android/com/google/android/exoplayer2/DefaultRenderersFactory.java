// Stand-in for ExoPlayer's DefaultRenderersFactory (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2;

import android.content.Context;

/** Holds the context renderers would be built with; this stand-in builds no renderers. */
public class DefaultRenderersFactory {
    public final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
