/*
 * Declares one accessor that returns a request's extra parameters as a map of string keys to
 * string values.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * 是否包含额外的参数，以map的方式返回
 */
public interface IncludeExtraParams {
    public HashMap<String, String> getExtraParams();
}
