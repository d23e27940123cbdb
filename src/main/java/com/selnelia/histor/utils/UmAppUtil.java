package com.selnelia.histor.utils;

public class UmAppUtil {
}
