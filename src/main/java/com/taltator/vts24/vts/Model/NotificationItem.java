/*
 * Holds one message string, set by the constructor and read by getMsg.
 */
package com.taltator.vts24.vts.Model;

public class NotificationItem {

    private String msg;

    public NotificationItem(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
