package com.daimajia.swipe;

/**
 * Stand-in for the swipe library's listener (the library isn't served by a registry): hears a
 * SwipeLayout open and close; override what you need.
 */
public class SimpleSwipeListener {

	public void onOpen(SwipeLayout layout) {
	}

	public void onClose(SwipeLayout layout) {
	}
}
