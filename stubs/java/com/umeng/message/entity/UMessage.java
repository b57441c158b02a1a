// Stand-in for the com.umeng.message SDK: a push message; custom is its text.
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
