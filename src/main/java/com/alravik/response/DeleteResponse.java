package com.alravik.response;

/**
 * Reply of removing a thumb-up: num "true" means it was removed.
 */
public class DeleteResponse {
    private String num;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
