/*
 * Stand-in for DanmakuFlameMaster's BiliDanmukuParser: reads the entries
 * <d p="time s,type,text size,colour,...">text</d> of the XML text its data source holds.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof String)) return result;
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new StringReader((String) mDataSource.data()));
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName())) continue;
                String[] p = String.valueOf(xml.getAttributeValue(null, "p")).split(",");
                String text = xml.nextText();
                if (p.length < 4) continue;
                try {
                    BaseDanmaku danmaku = new BaseDanmaku(Integer.parseInt(p[1]));
                    danmaku.setTime((long) (Float.parseFloat(p[0]) * 1000));
                    danmaku.textSize = Float.parseFloat(p[2]);
                    danmaku.textColor = (int) (Long.parseLong(p[3]) | 0xFF000000L);
                    danmaku.text = text;
                    result.addItem(danmaku);
                } catch (NumberFormatException e) {
                    // a malformed entry is skipped
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // broken XML: the entries read so far are kept
        }
        return result;
    }
}
