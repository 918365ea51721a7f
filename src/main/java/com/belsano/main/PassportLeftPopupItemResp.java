/*
 * Holds one menu entry: a name and url fixed at construction, and a red-point flag that starts
 * false and can be changed later.
 */
package com.belsano.main;

/**
 * 用户中心菜单项：名称、链接、红点
 */
public class PassportLeftPopupItemResp {
    private String name;
    private String url;
    /**
     * Read by the list adapter on every getView to show or hide the row's red dot.
     */
    private boolean showRedPoint = false;

    public PassportLeftPopupItemResp(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
