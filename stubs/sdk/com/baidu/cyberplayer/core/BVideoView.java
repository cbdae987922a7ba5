/*
 * Stand-in for the Baidu player's BVideoView: a dark view that shows the path and position as
 * text, with a playback clock on the main looper instead of a decoder. The duration comes from the
 * MP4 file's 'mvhd' box in its first 64 KB. Units: getDuration() and seekTo() in seconds,
 * onPositionUpdate() in milliseconds. Every callback comes on the main thread, none after
 * stopPlayback().
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * start() posts onPrepared and then a tick that moves the position 500 ms at a time up to the
 * 'mvhd' duration. The access key, decode mode, scaling mode and cache-info flag are only stored.
 * The info, error, buffer-cache and network-speed listeners are never called.
 */
public class BVideoView extends View {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnCompletionWithParamListener {
        void OnCompletionWithParam(int param);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    public interface OnNetworkSpeedListener {
        void onNetworkSpeedUpdate(int speed);
    }

    public interface OnPositionUpdateListener {
        boolean onPositionUpdate(long posMs);
    }

    private static final int TICK_MS = 500;
    private static final int HEADER_BYTES = 64 * 1024;
    private static String ak;

    private int decodeMode;
    private int scalingMode;
    private boolean cacheInfo;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnCompletionWithParamListener completionWithParamListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnPlayingBufferCacheListener bufferCacheListener;
    private OnNetworkSpeedListener networkSpeedListener;
    private OnPositionUpdateListener positionUpdateListener;

    /** Pending callbacks of the current playback; stopPlayback() drops them all. */
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Handler header = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path;
    private int pathSerial;
    private int duration;
    private long position;
    private boolean started;
    private boolean playing;
    /** Changes on start() and stopPlayback(), so a callback that calls them ends the current tick. */
    private int run;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int current = run;
            position += TICK_MS;
            // With a duration of 0 this is never true, so the clock runs on with no completion
            // callback. That happens when the header could not be read or held no 'mvhd'.
            boolean end = duration > 0 && position >= duration * 1000L;
            if (end) {
                position = duration * 1000L;
                started = false;
                playing = false;
            } else {
                tickLater();
            }
            invalidate();
            if (positionUpdateListener != null) positionUpdateListener.onPositionUpdate(position);
            if (end && current == run && completionListener != null) completionListener.onCompletion();
            if (end && current == run && completionWithParamListener != null) {
                completionWithParamListener.OnCompletionWithParam(0);
            }
        }
    };

    public BVideoView(Context context) {
        this(context, null);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public static void setAK(String accessKey) {
        ak = accessKey;
    }

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }

    public void showCacheInfo(boolean show) {
        cacheInfo = show;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnCompletionWithParamListener(OnCompletionWithParamListener l) {
        completionWithParamListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
        bufferCacheListener = l;
    }

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener l) {
        networkSpeedListener = l;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener l) {
        positionUpdateListener = l;
    }

    /** Keeps the path and reads its duration: a local file at once, an http URL on a worker thread. */
    public void setVideoPath(final String videoPath) {
        path = videoPath;
        duration = 0;
        final int serial = ++pathSerial;
        header.removeCallbacksAndMessages(null);
        if (videoPath != null && videoPath.startsWith("http")) {
            new Thread(() -> {
                final int seconds = readDuration(videoPath);
                header.post(() -> {
                    if (serial == pathSerial) {
                        duration = seconds;
                        invalidate();
                    }
                });
            }).start();
        } else if (videoPath != null) {
            duration = readDuration(videoPath);
        }
        invalidate();
    }

    /** Starts from 0: onPrepared, then a position update every 500 ms until the end. */
    public void start() {
        if (path == null) return;
        run++;
        clock.removeCallbacksAndMessages(null);
        position = 0;
        started = true;
        playing = true;
        clock.post(() -> {
            if (preparedListener != null) preparedListener.onPrepared();
            if (playing) tickLater();
        });
        invalidate();
    }

    public void pause() {
        playing = false;
        clock.removeCallbacks(tick);
        invalidate();
    }

    public void resume() {
        if (started && !playing) {
            playing = true;
            tickLater();
        }
    }

    public void seekTo(long seconds) {
        if (!started) return;
        position = Math.max(0, seconds * 1000);
        if (duration > 0) position = Math.min(position, duration * 1000L);
        clock.post(() -> {
            if (seekCompleteListener != null) seekCompleteListener.onSeekComplete();
        });
        invalidate();
    }

    public void stopPlayback() {
        run++;
        clock.removeCallbacksAndMessages(null);
        started = false;
        playing = false;
        position = 0;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds; 0 until the file's header has been read. */
    public int getDuration() {
        return duration;
    }

    private void tickLater() {
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, TICK_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF101010);
        float x = paint.getTextSize();
        float y = getHeight() / 2f;
        canvas.drawText(path == null ? "" : path, x, y, paint);
        canvas.drawText(String.format(Locale.US, "%02d:%02d / %02d:%02d", position / 60000, position / 1000 % 60,
                duration / 60, duration % 60), x, y + paint.getTextSize() * 1.5f, paint);
    }

    private static int readDuration(String videoPath) {
        byte[] buf = new byte[HEADER_BYTES];
        int n = 0;
        try {
            InputStream in;
            if (videoPath.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(videoPath).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                in = c.getInputStream();
            } else {
                in = new FileInputStream(videoPath);
            }
            try {
                for (int k; n < buf.length && (k = in.read(buf, n, buf.length - n)) > 0; ) n += k;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed open or read gives duration 0 and no error callback.
            return 0;
        }
        return mvhdSeconds(buf, n);
    }

    /** Walks the boxes (into 'moov') to 'mvhd' and returns its duration / timescale, rounded up. */
    private static int mvhdSeconds(byte[] b, int n) {
        int p = 0;
        int end = n;
        while (p + 8 <= end) {
            long size = u32(b, p);
            int head = 8;
            if (size == 1 && p + 16 <= n) {
                size = u32(b, p + 8) << 32 | u32(b, p + 12);
                head = 16;
            } else if (size == 0) {
                size = end - p;
            }
            String type = new String(b, p + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("moov")) {
                end = (int) Math.min(n, p + size);
                p += head;
                continue;
            }
            if (type.equals("mvhd") && p + 40 <= n) {
                boolean v1 = b[p + 8] == 1;
                int q = p + (v1 ? 28 : 20);
                long scale = u32(b, q);
                long units = v1 ? u32(b, q + 4) << 32 | u32(b, q + 8) : u32(b, q + 4);
                return scale > 0 ? (int) ((units + scale - 1) / scale) : 0;
            }
            if (size < head || size > n) return 0;
            p += size;
        }
        return 0;
    }

    private static long u32(byte[] b, int i) {
        return (b[i] & 0xFFL) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }
}
