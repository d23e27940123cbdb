package com.selnelia.histor.network.retrofit2.beans;

public class ResultBean {
}
