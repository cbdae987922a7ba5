/* Stand-in for DanmakuFlameMaster's DanmakuTimer: the drawing clock, in ms. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
