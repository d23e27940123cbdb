package com.selnelia.histor.login.deviceinfo;

public class HSAccountBean {
}
