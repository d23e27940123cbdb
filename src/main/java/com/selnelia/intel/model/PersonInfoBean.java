package com.selnelia.intel.model;

public class PersonInfoBean {
}
