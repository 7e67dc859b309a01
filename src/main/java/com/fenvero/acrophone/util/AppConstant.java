/*
 * Constant display label and tag string used for drafts.
 */
package com.fenvero.acrophone.util;

public class AppConstant {
    public final static String DRAFT_DISPLAY_NAME = "[草稿]";
    public final static String DRAFT_TAG = "draft_tag";
}
