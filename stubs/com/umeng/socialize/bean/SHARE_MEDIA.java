/*
 * Stand-in for UMeng share's platforms (only WeChat and Moments are used).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
