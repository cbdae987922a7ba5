/*
 * Stand-in for DanmakuFlameMaster's DanmakuView: keeps its comments and state (prepared, started,
 * paused, shown) and a clock in ms from start(). When shown and started it draws the comments of
 * the last few seconds as lines of text; it does not animate them.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private static final long ON_SCREEN_MS = 4000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private Danmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private boolean showFps;
    private boolean drawingCache;
    /** Uptime at clock time 0 while running; the clock time itself while paused. */
    private long base;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Parses on the main looper, then tells the callback prepared(). */
    public void prepare(final BaseDanmakuParser parser, DanmakuContext context) {
        parser.setDisplayer(new BaseDanmakuParser.Displayer(getResources().getDisplayMetrics().density));
        main.post(() -> {
            danmakus = parser.getDanmakus();
            prepared = true;
            if (callback != null) callback.prepared();
        });
    }

    public void showFPS(boolean show) {
        showFps = show;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        started = true;
        paused = false;
        base = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            base = SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            invalidate();
        }
    }

    public void seekTo(long ms) {
        base = SystemClock.uptimeMillis() - ms;
        pausedAt = ms;
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) return 0;
        return paused ? pausedAt : SystemClock.uptimeMillis() - base;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.addItem(danmaku);
        invalidate();
    }

    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        for (Iterator<BaseDanmaku> it = danmakus.getItems().iterator(); it.hasNext(); ) {
            if (onScreen(it.next(), now)) it.remove();
        }
        invalidate();
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    /** Drops the comments and state; no callback comes after it. */
    public void release() {
        main.removeCallbacksAndMessages(null);
        callback = null;
        danmakus = new Danmakus();
        prepared = false;
        started = false;
        paused = false;
    }

    private static boolean onScreen(BaseDanmaku danmaku, long now) {
        return danmaku.getTime() <= now && danmaku.getTime() > now - ON_SCREEN_MS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown || !started) return;
        long now = getCurrentTime();
        float density = getResources().getDisplayMetrics().density;
        float y = 0;
        for (BaseDanmaku danmaku : danmakus.getItems()) {
            if (!onScreen(danmaku, now) || danmaku.text == null) continue;
            paint.setTextSize((danmaku.textSize > 0 ? danmaku.textSize : 25) * density);
            paint.setColor(danmaku.textColor);
            y += paint.getTextSize();
            canvas.drawText(danmaku.text.toString(), danmaku.padding, y, paint);
        }
    }
}
