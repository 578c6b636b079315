// Stand-in for the Weibo SDK (not served): the multi-object share message as the code also calls it, b_2 (the same as WeiboMultiMessage).
package com.sina.weibo.sdk.api;

public class b_2 extends WeiboMultiMessage {
}
