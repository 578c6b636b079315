// Stand-in for the Weibo SDK (not served): the single-object share message as the code also calls it, a_2 (the same as WeiboMessage).
package com.sina.weibo.sdk.api;

public class a_2 extends WeiboMessage {
}
