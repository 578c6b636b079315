// Stand-in for the Weibo SDK (not served): the multi-message share request as the code also calls it, f (the same as SendMultiMessageToWeiboRequest).
package com.sina.weibo.sdk.api.share;

public class f extends SendMultiMessageToWeiboRequest {
}
