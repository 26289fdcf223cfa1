/*
 * Stand-in for the umeng share SDK's platform enum (com.umeng.socialize, not served here): the
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
