/*
 * Mutable record of one video's playback state: its name, path and file item, the chosen audio
 * track and subtitles, play position and total length, screen brightness and stream volume, an id
 * and a modify time. Every setter stores its value exactly as given, with no range or null check.
 */
package com.selnelia.histor.bean;

public class VideoRecordBean {
    private String videoName;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * audioTrack is stored as an int. externalSubtitle and internalSubtitle are separate strings,
     * so setting one does not clear the other.
     */
    private int audioTrack;
    private String externalSubtitle;
    /**
     * Holds a reference to an HSFileItem, whose own fields carry the file's size, type and dates.
     */
    private HSFileItem fileItem;
    private long id;
    private String internalSubtitle;
    private long modifyTime;
    private String path;
    /**
     * playTime and totalTime are both ints and nothing here ties them together. A progress
     * fraction such as 1800 of 3600 = 0.5 needs float division and a nonzero totalTime.
     */
    private int playTime;
    private float screenBrightness;
    private int streamVolume;
    private boolean ifWatchFinished;
    private int totalTime;

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public String getExternalSubtitle() {
        return externalSubtitle;
    }

    public void setExternalSubtitle(String externalSubtitle) {
        this.externalSubtitle = externalSubtitle;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInternalSubtitle() {
        return internalSubtitle;
    }

    public void setInternalSubtitle(String internalSubtitle) {
        this.internalSubtitle = internalSubtitle;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public int getStreamVolume() {
        return streamVolume;
    }

    public void setStreamVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    public void setIfWatchFinished(boolean ifWatchFinished) {
        this.ifWatchFinished = ifWatchFinished;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

}
