package com.selnelia.histor.bean;

public class RemoteSwitchBean {
}
