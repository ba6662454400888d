/*
 * Stand-in for the FFmpegKit library (not the real one): one line of ffmpeg's output.
 */
package com.arthenica.ffmpegkit;

/**
 * Carries only the message, without FFmpegKit's session id and level.
 */
public class Log {
    private final String message;

    public Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
