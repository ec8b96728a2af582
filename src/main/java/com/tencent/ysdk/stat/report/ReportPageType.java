/*
 * Page kinds for page reports; getValue gives the numeric code as text, "1" or "2".
 */
package com.tencent.ysdk.stat.report;

public enum ReportPageType {
    PopWindow(1),
    FloatWindow(2);

    private int value;

    ReportPageType(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }

}
