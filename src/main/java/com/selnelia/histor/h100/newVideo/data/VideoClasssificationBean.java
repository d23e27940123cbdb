/*
 * Declares no fields or methods, so its instances hold no data.
 */
package com.selnelia.histor.h100.newVideo.data;

public class VideoClasssificationBean {
}
