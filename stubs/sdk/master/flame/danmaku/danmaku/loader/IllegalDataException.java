/* Stand-in for DanmakuFlameMaster's IllegalDataException: comment data that cannot be read. */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
