package com.dd.limocar.models;

/**
 * A title and content pair of the terms and conditions or of the FAQ.
 */
public class TermCondition {
    private String title;
    private String content;

    public TermCondition(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
