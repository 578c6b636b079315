/*
 * Carries the non-zero status code and message of a failed API reply; only classes in this package
 * can construct it.
 */
package com.ralririo.api;

public class ApiError2 {
    private int code;
    private String message;

    ApiError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
