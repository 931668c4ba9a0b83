/*
 * Declares the callbacks a swipeable list reports to its owner: clicks on front and back views by
 * position, swipe open, close and move progress, dismissals, list changes, reaching the first or
 * last item, and choice-mode changes. onChangeSwipeMode returns an int for a given position.
 */
package com.fortysevendeg.swipelistview1;

public interface SwipeListViewListener {
	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onClickBackViewright(int position);


	void onDismiss(int[] ints, int[] positions);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClosed(int position, boolean fromRight);

	void onOpened(int position, boolean toRight);
	//第一个item
	void onFirstListItem();
	//最后一个Item
	void onLastListItem();

	//选择状态变化监听
	void onChoiceStarted();

	void onChoiceEnded();

	void onChoiceChanged(int position, boolean selected);
	
	int onChangeSwipeMode(int position);
}
