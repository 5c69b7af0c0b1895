/*
 * Share parameters: a user name, a path, a web page URL and media thumb, description and title.
 */
package com.evvario.electrician.common.bean;

public class ShareMiniRes {

    public String miniUserName;
    public String miniPath;
    public String miniWebpageUrl;
    public String mediaThumbUrl;
    public String mediaDesc;
    public String mediaTitle;
}
