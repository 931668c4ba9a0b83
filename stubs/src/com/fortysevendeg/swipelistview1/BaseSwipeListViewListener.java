package com.fortysevendeg.swipelistview1;

/**
 * Stands in for SwipeListView's BaseSwipeListViewListener (com.fortysevendeg.swipelistview, not
 * served): a SwipeListViewListener that does nothing, for callers to override what they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onClickBackViewright(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions, int[] reverseSortedStatus) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
