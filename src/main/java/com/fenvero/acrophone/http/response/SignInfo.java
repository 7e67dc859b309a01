/*
 * Bean of one user's sign-in summary: id, name and count, all Strings.
 */
package com.fenvero.acrophone.http.response;

/**
 * Sign-in count of one user (id is the user id).
 */
public class SignInfo {
    private String id;
    private String name;
    /**
     * A String, so callers parse it before doing arithmetic; non-numeric text is not rejected
     * here.
     */
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
