// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkLibLoader): the native-library loader hook.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
