/*
 * Static methods that each build one Android media object from their arguments and return it;
 * three methods have empty bodies.
 */
package com.google.common.base;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.metrics.TrackChangeEvent;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    public static void m_2() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static AudioTrack.Builder m() {
        return new AudioTrack.Builder();
    }

    /**
     * The int becomes the builder's track type; TrackChangeEvent.Builder takes no other argument.
     */
    public static TrackChangeEvent.Builder m(int i) {
        return new TrackChangeEvent.Builder(i);
    }
}
