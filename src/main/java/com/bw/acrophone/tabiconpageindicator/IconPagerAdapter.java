package com.bw.acrophone.tabiconpageindicator;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Number of pages in the adapter, one icon index per page.
     */
    int getCount();
}
