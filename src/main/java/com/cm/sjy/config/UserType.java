package com.cm.sjy.config;

/**
 * 用户列表type值
 */
public interface UserType {
    /**
     * 所有
     */
    int ALL = 1;

    /**
     * 认证
     */
    int AUTHORIZED = 2;

    /**
     * 未认证
     */
    int UNAUTHORIZED =3;
}
