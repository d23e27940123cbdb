package com.selnelia.histor.ui.audio;

/**
 * Audio player opened from the files tab. It takes the same extras as HSIJKAudioPlayerActivity
 * ("count", "position", "device" over the list stored in HSApplication) and plays through the
 * same HSAudioPlayerService, so it is that player under the name the files tab starts.
 */
public class HSAudioPlayerActivity extends HSIJKAudioPlayerActivity {
}
