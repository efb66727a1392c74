// Stand-in for the DanmakuFlameMaster library (not served by any registry here): a set of comments.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
