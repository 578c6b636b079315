// Stand-in for the Weibo SDK (not served): the share API factory as the code also calls it, j (the same as WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public class j extends WeiboShareSDK {
}
