/*
 * Empty common superclass of the URL builder classes.
 */
package com.fenvatix.net.url;

public class BaseApi {

}
