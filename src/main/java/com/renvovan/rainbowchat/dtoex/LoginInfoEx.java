/*
 * Extends LoginInfo2 with two strings, a login role and a public key, which are stored as given
 * and read back through plain getters and setters.
 */
package com.renvovan.rainbowchat.dtoex;

import com.eva.framework.dto.LoginInfo2;

/**
 * 登录成功后服务器返回的扩展登录信息.
 */
public class LoginInfoEx extends LoginInfo2 {
    /**
     * 用户登录成功后所属的身份角色.
     */
    private String loginRole;

    /**
     * 登录成功后得到的公钥.
     */
	private String pubKey;


    public String getLoginRole() {
        return loginRole;
    }

    public void setLoginRole(String loginRole) {
        this.loginRole = loginRole;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }
}
