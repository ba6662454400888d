/*
 * Stand-in for the FFmpegKit library (not the real one): one ffmpeg run started by FFmpegKit.
 */
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final long sessionId;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile boolean cancelled;
    private Process process;

    FFmpegSession(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public SessionState getState() {
        return state;
    }

    /** Null until the session has completed. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    synchronized void started(Process process) {
        this.process = process;
        state = SessionState.RUNNING;
        if (cancelled)
            process.destroy();
    }

    /**
     * Package-private here, unlike FFmpegKit, where session.cancel() is public; callers go through
     * FFmpegKit.cancel instead.
     */
    synchronized void cancel() {
        cancelled = true;
        if (process != null)
            process.destroy();
    }

    /** An exit code of -1 means ffmpeg could not be run. */
    void complete(int exitCode) {
        returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : exitCode);
        state = exitCode == -1 && !cancelled ? SessionState.FAILED : SessionState.COMPLETED;
    }
}
