package com.priralio.tanshu.bean.response;

/**
 * Configuration of the signed-in user.
 */
public class UserConfigInfo {

    private int vip_level;

    public int getVip_level() {
        return vip_level;
    }
}
