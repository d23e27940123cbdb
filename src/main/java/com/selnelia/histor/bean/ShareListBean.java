package com.selnelia.histor.bean;

import java.util.List;

public class ShareListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }


    public static class ListBean {
    }
}
