package com.fenvatix.common.json;

/**
 * Builds a JSON object from string pairs (put), the same as ApiResponse.
 */
public class JsonBuilder extends ApiResponse {
}
