/*
 * Holds the one-button sign-in reply that BaseActivity hands to UserManager.oneButtonLogin; Gson
 * fills the fields from the server JSON.
 */
package com.priralio.tanshu.bean.response;

/**
 * Reply of the one-button login.
 */
public class OneButtonLoginRes {

    private String phone;
    private String token;
    private String refid;

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getRefid() {
        return refid;
    }
}
