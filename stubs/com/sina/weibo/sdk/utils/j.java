// Stand-in for the Weibo SDK (not served): its id helper as the code also calls it, j (the same as Utility).
package com.sina.weibo.sdk.utils;

public class j extends Utility {
}
