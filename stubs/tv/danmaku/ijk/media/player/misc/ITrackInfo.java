// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.misc.ITrackInfo): one audio, video or subtitle track.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    String getInfoInline();
}
