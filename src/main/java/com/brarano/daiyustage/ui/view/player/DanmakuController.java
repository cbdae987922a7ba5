/*
 * Shows scrolling comment overlays (danmaku) on a player through a DanmakuView. initDanmu builds
 * one shared DanmakuContext (style, speed, text scale, line limit, overlap rules and a custom
 * cache stuffer), loads comments from a raw resource into a parser and prepares the view. The
 * other public methods pass lifecycle calls (prepare, start, pause, resume, seek, show, hide,
 * release) to the view. Each checks for a null view, so calls made before initDanmu or after
 * onDestroy do nothing.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.utils.MyLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuController {

    /**
     * Created only in initDanmu. Until then setMaxLines does nothing and prepare() skips its work.
     */
    private DanmakuContext danmakuContext;
    /**
     * Set only when initDanmu receives a non-null view. prepare() needs it.
     */
    private BaseDanmakuParser parser;
    private DanmakuView danmakuView;
    private Context context;
    private Handler playHandler;
    /**
     * Read once, when initDanmu builds its line map. Changing it later does not affect a running
     * view; use setMaxLines for that.
     */
    public static Integer MAX_DANMU_LINES = 5;      //弹幕最大显示行
    /**
     * Stores its arguments and nothing more. No view exists until initDanmu is called.
     */
    public DanmakuController(Context context,Handler playHandler){
        this.context = context;
        this.playHandler = playHandler;
    }

    /**
     * If danmakuView is null, the context is still built but no parser is created and nothing is
     * prepared, so start and the other view methods stay no-ops.
     */
    public void initDanmu(DanmakuView danmakuView ){
        this.danmakuView = danmakuView;
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Only right-to-left scrolling comments get a line limit. Other types keep the library's
        // own setting.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, MAX_DANMU_LINES);
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Both scrolling right-to-left and fixed-top types get false in the per-type map handed to
        // preventOverlapping below.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        // Each setter returns the context, so the whole configuration is one chain. The cache
        // stuffer is paired with mCacheStufferAdapter as its proxy.
        danmakuContext =  DanmakuContext.create();
        // 样式 2: 描边
        danmakuContext.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(),mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        if (danmakuView != null) {
            // Comment data always comes from the bundled raw resource comments, never from the
            // network.
            parser = createParser(context.getResources().openRawResource(R.raw.comments));
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                    if(playHandler != null){
                    }
                }

                @Override
                public void drawingFinished() {
                    if(playHandler != null){
                        MyLog.i("弹幕播放完毕");
                    }
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                    if(playHandler != null){
                    }
                }

                @Override
                public void prepared() {
                    if(playHandler != null){
                    }
                }
            });
            // Preparation must happen before start(). start() checks isPrepared, so calling it too
            // early does nothing.
            danmakuView.prepare(parser, danmakuContext);
            danmakuView.showFPS(false);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * 创建解析器对象，从输入流中解析弹幕数据；输入流为空时返回空解析器
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        // A null stream yields a parser whose parse() returns an empty Danmakus. The view then
        // prepares with no comments instead of failing.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        // The loader reads the stream in the TAG_BILI format, which BiliDanmukuParser below
        // expects.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        // A data error is only printed. The parser is still built from whatever data source the
        // loader holds.
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * 将String转化成InputStream输入流
     */
    private InputStream getInputStreamFromString(String in){

        return new ByteArrayInputStream(in.getBytes());
    }


    /**
     * 设置最大显示行
     */
    public void setMaxLines(int maxLines) {
        // Builds a new map holding only the scrolling right-to-left limit and replaces the
        // context's setting. It does nothing before initDanmu.
        if (danmakuContext != null) {
            HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
            maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines);
            danmakuContext.setMaximumLines(maxLinesPair);
        }
    }


    public void prepare(){
        // Guards against running before initDanmu and against preparing twice.
        if(danmakuView != null && parser != null && danmakuContext != null){
            if(!danmakuView.isPrepared())
                danmakuView.prepare(parser,danmakuContext);
        }
    }

    public void start(){
        if(danmakuView != null){
            if(danmakuView.isPrepared()){
                danmakuView.start();
            }
        }
    }

    public void clearDanmakusOnScreen(){
        if(danmakuView != null){
            danmakuView.clearDanmakusOnScreen();
        }
    }


    public void seekToDanmaku(long time){
        if(danmakuView != null){
            danmakuView.seekTo(time);
        }

    }


    /**
     * Pausing is skipped until the view is prepared.
     */
    public void onPause(){
        if(danmakuView != null){
            if(danmakuView.isPrepared())
                danmakuView.pause();
        }
    }

    public void onResume(){
        if(danmakuView != null){
            // Resumes only a view that is both prepared and paused.
            if(danmakuView.isPrepared() && danmakuView.isPaused())
                danmakuView.resume();
        }
    }

    public void onDestroy(){
        if(danmakuView != null){
            // The view is released, then the reference is cleared so every later call is ignored.
            // initDanmu is needed to show comments again.
            danmakuView.release();
            danmakuView = null;
        }
    }

    public void show(){
        if(danmakuView != null){
            danmakuView.show();
        }
    }

    public void hide(){
        if(danmakuView != null){
            danmakuView.hide();
        }
    }


    private void addDanmaku() {

        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = "简单的一条弹幕" + System.nanoTime();
        danmaku.textSize = 25 * (parser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.RED;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.underlineColor = 0;
        danmaku.setTime(danmakuView.getCurrentTime());
        danmakuView.addDanmaku(danmaku);

    }

    /**
     * Paired with the context in initDanmu. measure forces padding to 10 before the base
     * measurement, so the measured size includes it and any padding set on the danmaku elsewhere
     * is overwritten. drawBackground fills a rectangle inset by 5 on every side, for example
     * paintWidth 100 gives left+5 to left+95.
     */
    class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean calculatePaintWidth) {
            danmaku.padding = 10;  // 在背景绘制模式下增加padding
            super.measure(danmaku, paint, calculatePaintWidth);
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x00000000);
            canvas.drawRect(left + 5, top + 5, left + danmaku.paintWidth - 5, top + danmaku.paintHeight - 5, paint);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }
    }

    /**
     * Registered together with BackgroundCacheStuffer through setCacheStuffer in initDanmu.
     */
    public BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }
    };

}
