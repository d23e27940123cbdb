package com.selnelia.histor.utils;

public class ToastUtil {
}
