package com.lordator.base.pinnedheaderlistview;

/**
 * A simple implement to create menu for each item in listview.
 */
public interface SwipeMenuCreator {

    /**
     * create menu.
     * 
     * @param menu          Menu object to create.
     */
    void create(SwipeMenu menu);
}
