// Stand-in for the Weibo SDK (not served): the sign-in error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
