package com.torviza.uitl;

/**
 * A screen that pages through items and titles itself with the one showing.
 */
public interface ILife {
	/** Shows the title of the item at index (0-based). */
	void setTitle(int index);
}
