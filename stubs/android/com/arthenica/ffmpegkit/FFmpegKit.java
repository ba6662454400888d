/*
 * Stand-in for the FFmpegKit library (not the real one): hands each session on to the system's
 * ffmpeg binary (ProcessBuilder) on a thread of its own. Output lines go to the LogCallback, the
 * "time=" of ffmpeg's progress lines to the StatisticsCallback (in ms), the end to the
 * FFmpegSessionCompleteCallback, all on that thread. http(s) arguments go through the
 * movies.backend setting of the Volley stand-in (com.android.volley.Network.redirect).
 */
package com.arthenica.ffmpegkit;

import com.android.volley.Network;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final AtomicLong NEXT_SESSION_ID = new AtomicLong(1);
    private static final Map<Long, FFmpegSession> SESSIONS = new ConcurrentHashMap<>();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static FFmpegSession executeWithArgumentsAsync(final String[] arguments,
                                                          final FFmpegSessionCompleteCallback completeCallback,
                                                          final LogCallback logCallback,
                                                          final StatisticsCallback statisticsCallback) {
        final FFmpegSession session = new FFmpegSession(NEXT_SESSION_ID.getAndIncrement());
        SESSIONS.put(session.getSessionId(), session);
        // Each session gets a new thread with no limit, unlike FFmpegKit, which runs async
        // sessions on a fixed pool.
        Thread thread = new Thread(() -> run(session, arguments, completeCallback, logCallback, statisticsCallback),
                "ffmpeg-" + session.getSessionId());
        thread.setDaemon(true);
        thread.start();
        return session;
    }

    /** Kills the session's ffmpeg process; the session then completes with ReturnCode CANCEL. */
    public static void cancel(long sessionId) {
        FFmpegSession session = SESSIONS.get(sessionId);
        if (session != null)
            session.cancel();
    }

    private static void run(FFmpegSession session, String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                            LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String argument : arguments)
            command.add(Network.redirect(argument));
        int code;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            session.started(process);
            // ffmpeg ends its progress lines with '\r', other lines with '\n'.
            try (Reader output = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = output.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                    } else if (line.length() > 0) {
                        handleLine(line.toString(), logCallback, statisticsCallback);
                        line.setLength(0);
                    }
                }
                if (line.length() > 0)
                    handleLine(line.toString(), logCallback, statisticsCallback);
            }
            code = process.waitFor();
        } catch (IOException e) {
            code = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = -1;
        }
        session.complete(code);
        SESSIONS.remove(session.getSessionId());
        // A null callback throws here, unlike FFmpegKit, which skips null log, statistics and
        // complete callbacks.
        completeCallback.apply(session);
    }

    private static void handleLine(String line, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        logCallback.apply(new Log(line));
        Matcher time = TIME.matcher(line);
        if (time.find()) {
            double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                    + Double.parseDouble(time.group(3));
            // Only the time is filled in, taken from the output text, unlike FFmpegKit, whose
            // statistics also carry frame, size, bitrate and speed.
            statisticsCallback.apply(new Statistics(seconds * 1000));
        }
    }
}
