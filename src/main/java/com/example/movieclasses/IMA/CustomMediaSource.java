/*
 * ExoPlayer MediaSource that delegates every playback call to an AdsMediaSource built around a
 * given content source and a CustomAdsLoader. When the player prepares it, timeline updates from
 * the inner ads source are passed on with this object as the source. Calls are forwarded in the
 * order the player makes them, and no state of its own is kept beyond the two sources. The
 * unwrapped content source stays reachable so callers can get to it without the ad layer.
 */
package com.example.movieclasses.IMA;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public class CustomMediaSource implements MediaSource {

    /**
     * Receives every call forwarded from this wrapper.
     */
    private final AdsMediaSource adsMediaSource;
    /**
     * Same object that the ads source wraps, kept for getContentMediaSource.
     */
    private final MediaSource contentMediaSource;

    public CustomMediaSource(MediaSource mediaSource, DataSource.Factory dataSourceFactory, CustomAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        // No event handler or listener, so no ad events are reported.
        this(mediaSource, dataSourceFactory, adsLoader, adUiViewGroup, null, null);
    }

    public CustomMediaSource(MediaSource mediaSource, DataSource.Factory dataSourceFactory, CustomAdsLoader adsLoader, ViewGroup adUiViewGroup,
                            @Nullable Handler eventHandler, @Nullable AdsMediaSource.EventListener eventListener) {
        this.contentMediaSource = mediaSource;
        this.adsMediaSource = new AdsMediaSource(mediaSource, dataSourceFactory, adsLoader, adUiViewGroup, eventHandler, eventListener);
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        // The relay listener substitutes this wrapper for the inner source, so the player sees the
        // object it prepared in each refresh.
        adsMediaSource.prepareSource(player, isTopLevelSource, new Listener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
                listener.onSourceInfoRefreshed(CustomMediaSource.this, timeline, manifest);
            }
        });
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        adsMediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        // Periods come from the ads source, so ad breaks are spliced into the content periods.
        return adsMediaSource.createPeriod(id, allocator);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // Any exception thrown while releasing the period is caught and discarded, so it never
        // reaches the player.
        try {
            adsMediaSource.releasePeriod(mediaPeriod);
        }catch (Exception e){}
    }

    @Override
    public void releaseSource() {
        // Same pattern as releasePeriod: failures on release are swallowed.
        try {
            adsMediaSource.releaseSource();
        }catch (Exception e){}

    }

    public MediaSource getContentMediaSource() {
        return contentMediaSource;
    }
}
