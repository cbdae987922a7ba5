/* Stand-in for DanmakuFlameMaster's SpannedCacheStuffer: measures and draws one comment's text. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean calculatePaintWidth) {
        if (calculatePaintWidth) {
            danmaku.paintWidth = paint.measureText(danmaku.text, 0, danmaku.text.length()) + 2 * danmaku.padding;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        danmaku.paintHeight = metrics.descent - metrics.ascent + 2 * danmaku.padding;
    }

    /** No background by default. */
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }
}
