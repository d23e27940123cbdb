package com.selnelia.histor.bean;

/**
 * A playback failure report: what was played, how long, on which network speed.
 */
public class VideoError {

    public VideoInfo videoInfo = new VideoInfo();

    public static class VideoInfo {
        public int errType;
        public String videoName;
        public String videoDuration;
        public String time;
        public String videoSize;
        public String netSpeed;
        public String errCode;
    }
}
