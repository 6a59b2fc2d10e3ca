package com.priralio.tanshu.bean.response;

import java.io.Serializable;

/**
 * One device setting the user is guided through. Serializable so a list can be deep-copied.
 */
public class PermissionSettingRes implements Serializable {

    private String key;
    private String title;
    private String subtitle;
    private boolean granted;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
