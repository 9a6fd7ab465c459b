package com.evrinex.library.util;

import java.io.Serializable;

/**
 * What a push message (or a deep link) asks the app to open: a message type and its data, e.g. an
 * item id with its type ("&lt;id&gt;___&lt;type&gt;") or a user id.
 */
public class GCMInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int messageType;
    private String specificData;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSpecificData() {
        return specificData;
    }

    public void setSpecificData(String specificData) {
        this.specificData = specificData;
    }
}
