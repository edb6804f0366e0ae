/*
 * Contract that lets callers reach a content view's adapter and list position.
 */
package com.handmark.mpp.widget;

public interface IContentLayout {
	public ContentLayoutAdapter getAdapter();
	public int getItemPosition();
	public void setSelectionFromTop(int position, int top);
	public void invalidateViews();
}
