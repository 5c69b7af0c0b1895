/*
 * Public fields with no logic and no defaults: strings start null and miniprogramType starts at 0.
 */
package com.lc.baselib.bean;

/**
 * What WeChatShare sends: a link, video, image, text or mini program.
 */
public class ShareBean {

    public String title;
    public String content;
    public String share_url;
    public String thumb_pic;
    public String pathUrl;
    public String share_video_url;
    /**
     * "Wechat" sends to a chat; anything else to Moments.
     */
    public String platform;
    public String miniUserName;
    public String miniPath;
    public int miniprogramType;
}
