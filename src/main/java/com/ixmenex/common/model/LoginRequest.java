/*
 * Login credentials, a user id and a password, set through the two-argument constructor or
 * directly on the fields.
 */
package com.ixmenex.common.model;

/**
 * CD_USER	사용자id
 * DS_PASSWORD	비밀번호
 */
public class LoginRequest {
    public String CD_USER;
    public String DS_PASSWORD;

    public LoginRequest() {
    }

    public LoginRequest(String cdUser, String dsPassword) {
        this.CD_USER = cdUser;
        this.DS_PASSWORD = dsPassword;
    }
}
