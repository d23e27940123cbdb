package com.selnelia.histor.ui.imageloader;

/**
 * Display options handed to ImageLoader.
 */
public class DisplayImageOptions {
}
