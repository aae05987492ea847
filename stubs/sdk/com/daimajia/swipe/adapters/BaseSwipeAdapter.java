package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * Stand-in for the swipe library's BaseSwipeAdapter (the library isn't served by a registry): a
 * new row comes from generateView(position, parent), every bind goes through fillValues(position,
 * row), and a reused row is shown closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipe != null) {
				swipe.close();
			}
		}
		fillValues(position, v);
		return v;
	}
}
