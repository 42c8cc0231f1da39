package com.ailiwean.core;

/**
 * Stand-in for ailiwean's Android-Zxing-Scan (not on Maven Central): the text of one decoded code.
 */
public class Result {
    private final String text;

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
