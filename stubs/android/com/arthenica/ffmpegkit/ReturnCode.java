/*
 * Stand-in for the FFmpegKit library (not the real one): a session's result, ffmpeg's exit code.
 */
package com.arthenica.ffmpegkit;

/**
 * Lacks FFmpegKit's getValue() and static isSuccess and isCancel.
 */
public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public boolean isValueSuccess() {
        return value == SUCCESS;
    }

    public boolean isValueError() {
        return value != SUCCESS && value != CANCEL;
    }

    public boolean isValueCancel() {
        return value == CANCEL;
    }
}
