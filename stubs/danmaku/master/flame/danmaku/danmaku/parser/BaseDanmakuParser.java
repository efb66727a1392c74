// Stand-in for the DanmakuFlameMaster library (not served by any registry here): source of comments, asked once by DanmakuView.prepare().
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
