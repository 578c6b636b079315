// Stand-in for the Weibo SDK (not served): the share API as the code also calls it, d (the same as IWeiboShareAPI).
package com.sina.weibo.sdk.api.share;

public interface d extends IWeiboShareAPI {
}
