package com.selnelia.histor.utils;

public class HSW100Util {
}
