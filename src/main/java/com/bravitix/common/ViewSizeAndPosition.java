/*
 * Plain mutable holder for a view's x, y, width and height relative to its parent;
 * RollNavigationBar changes its fields in place.
 */
package com.bravitix.common;

/**
 * 视图的尺寸和坐标位置（相对父视图）。
 */
public class ViewSizeAndPosition {

	public int x;
	public int y;
	public int width;
	public int height;

	public ViewSizeAndPosition(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
