package com.fenvero.acrophone.soap.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The operation's response element: permResult (the "return" element) holds the result as JSON.
 */
@Root(strict = false)
public class ResponseData {

    @Element(name = "return", required = false)
    private String permResult;

    public String getPermResult() {
        return permResult;
    }

    public void setPermResult(String permResult) {
        this.permResult = permResult;
    }
}
