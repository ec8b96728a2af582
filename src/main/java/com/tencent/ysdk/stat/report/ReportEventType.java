/*
 * Kinds of user events a report can carry, each mapped to the text sent in the event_type field.
 */
package com.tencent.ysdk.stat.report;

public enum ReportEventType {
    Default("default"),
    Show("view"),
    Click("click"),
    Media("media");

    private String value;

    ReportEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
