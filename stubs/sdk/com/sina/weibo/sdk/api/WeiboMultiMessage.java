/* Stand-in for the Weibo SDK's WeiboMultiMessage: the web page and text of one Weibo share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public TextObject textObject;
}
