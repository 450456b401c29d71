package com.lordator.base.pinnedheaderlistview;

/**
 * The menu that a SwipeMenuCreator fills for one list item.
 */
public class SwipeMenu {
}
