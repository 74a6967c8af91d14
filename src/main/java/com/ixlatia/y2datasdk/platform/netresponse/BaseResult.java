package com.ixlatia.y2datasdk.platform.netresponse;

/**
 * The data server's answer to a report.
 */
public class BaseResult {
    public final String body;

    public BaseResult(String body) {
        this.body = body;
    }
}
