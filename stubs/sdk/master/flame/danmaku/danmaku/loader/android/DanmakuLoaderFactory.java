/* Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: the bili loader reads the XML as UTF-8 text. */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public final class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    private DanmakuLoaderFactory() {
    }

    /** null for an unknown tag. */
    public static ILoader create(String tag) {
        return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
    }

    private static final class BiliLoader implements ILoader {
        private IDataSource<String> source;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream stream = in) {
                for (int n; (n = stream.read(buf)) > 0; ) text.write(buf, 0, n);
                final String xml = text.toString("UTF-8");
                source = () -> xml;
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
        }

        @Override
        public IDataSource<?> getDataSource() {
            return source;
        }
    }
}
