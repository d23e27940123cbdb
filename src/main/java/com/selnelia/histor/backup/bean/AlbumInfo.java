package com.selnelia.histor.backup.bean;

public class AlbumInfo {
}
