// Stand-in for the Weibo SDK (not served): the single-message share request as the code also calls it, e (the same as SendMessageToWeiboRequest).
package com.sina.weibo.sdk.api.share;

public class e extends SendMessageToWeiboRequest {
}
