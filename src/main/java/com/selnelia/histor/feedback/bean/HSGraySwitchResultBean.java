package com.selnelia.histor.feedback.bean;

public class HSGraySwitchResultBean {
}
