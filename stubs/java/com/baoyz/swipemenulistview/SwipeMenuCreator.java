package com.baoyz.swipemenulistview;

/**
 * Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview, not served by
 * any registry here): fills the menu that a list row offers.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
