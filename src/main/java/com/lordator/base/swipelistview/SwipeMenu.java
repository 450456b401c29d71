package com.lordator.base.swipelistview;

/**
 * The menu that a SwipeMenuCreator fills for one list item.
 */
public class SwipeMenu {
}
