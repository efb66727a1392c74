// Stand-in for the DanmakuFlameMaster library (not served by any registry here): source of comments, passed to DanmakuView.prepare(), which reads none (the app adds each comment itself).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
