package com.selnelia.histor.bean;

public class HSLoadProgressBean {
}
