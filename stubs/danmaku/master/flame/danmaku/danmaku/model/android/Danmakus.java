// Stand-in for the DanmakuFlameMaster library (not served by any registry here): an empty set of comments (a marker only).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
