/*
 * Stand-in for the FFmpegKit library (not the real one): callback interface.
 */
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
