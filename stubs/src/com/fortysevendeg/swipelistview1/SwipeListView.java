package com.fortysevendeg.swipelistview1;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stands in for SwipeListView (com.fortysevendeg.swipelistview, not served) as this app's copy
 * uses it: a ListView whose first row is a pull-to-refresh indicator (so the adapter's rows are at
 * positions from 1), whose rows slide sideways under the finger, reporting the swipe to a
 * SwipeListViewListener, and which keeps the header row of the section in sight pinned at its top
 * (PinnedSectionListAdapter). A row's front view is its last child; the ones before it are the
 * back views it uncovers. Pinned rows do not slide. Released with setdismiss(true), a row is
 * reported to onDismiss with the status set by setswipestatus.
 */
public class SwipeListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private static final int SWIPING = 1, PULLING = 2;

	private final FrameLayout mHeader;
	private final TextView mHeaderText;
	private final int mSlop;
	private final int mPullHeight;
	/**
	 * Only onStartOpen, onMove, onStartClose, onClosed and onDismiss are called here; unlike
	 * SwipeListView, the click callbacks, onOpened, onChangeSwipeMode, the list-end callbacks and
	 * the choice callbacks never fire.
	 */
	private SwipeListViewListener mListener;
	private OnRefreshListener mRefreshListener;
	private long mAnimationTime = 250;
	private boolean mLockScroll = true;
	private boolean mRefreshing;
	private boolean mDismiss;
	private int mSwipeStatus = -1;
	private int mMode;
	private float mDownX, mDownY;
	private int mPosition;
	private View mFront;
	private View mPinned;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mHeader = new FrameLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeader.addView(mHeaderText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setLockScrollWhileRefreshing(boolean lockScroll) {
		mLockScroll = lockScroll;
	}

	public void setdismiss(boolean dismiss) {
		mDismiss = dismiss;
	}

	public void setswipestatus(int swipeStatus) {
		mSwipeStatus = swipeStatus;
	}

	public int getswipestatus() {
		return mSwipeStatus;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showHeader(0, "");
	}

	/** Puts a row view that the adapter reuses back in place. */
	public void recycle(View row, int position) {
		View front = frontOf(row);
		if (front != null) {
			front.animate().cancel();
			front.setTranslationX(0);
		}
	}

	private void showHeader(int height, String text) {
		mHeaderText.setText(text);
		mHeaderText.getLayoutParams().height = height;
		mHeaderText.requestLayout();
	}

	private static View frontOf(View row) {
		return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1
				? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : null;
	}

	private ListAdapter rows() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private boolean isPinned(int index) {
		return rows() instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) rows()).isItemViewTypePinned(rows().getItemViewType(index));
	}

	private void decide(MotionEvent ev) {
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		if (mFront != null && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy)) {
			mMode = SWIPING;
			mDismiss = false;
			if (mListener != null)
				mListener.onStartOpen(mPosition, 0, dx > 0);
		} else if (!mRefreshing && dy > mSlop && dy > Math.abs(dx) && getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
			mMode = PULLING;
		} else {
			return;
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMode = 0;
			mPosition = pointToPosition((int) mDownX, (int) mDownY);
			int index = mPosition - getHeaderViewsCount();
			mFront = index < 0 || rows() == null || index >= rows().getCount() || isPinned(index) ? null
					: frontOf(getChildAt(mPosition - getFirstVisiblePosition()));
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMode == 0) {
			decide(ev);
		}
		return mMode != 0 || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mMode == 0)
			decide(ev);
		if (mMode == 0)
			return action == MotionEvent.ACTION_MOVE && mRefreshing && mLockScroll || super.onTouchEvent(ev);
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		if (action == MotionEvent.ACTION_MOVE && mMode == SWIPING) {
			mFront.setTranslationX(dx);
			if (mListener != null)
				mListener.onMove(mPosition, dx);
		} else if (action == MotionEvent.ACTION_MOVE) {
			showHeader((int) dy / 2, dy / 2 >= mPullHeight ? "\u677e\u5f00\u5237\u65b0" : "\u4e0b\u62c9\u5237\u65b0");
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mMode == SWIPING)
				endSwipe(dx, action == MotionEvent.ACTION_UP && mDismiss);
			else if (action == MotionEvent.ACTION_UP && dy / 2 >= mPullHeight)
				refresh();
			else
				showHeader(0, "");
			mMode = 0;
		}
		return true;
	}

	private void refresh() {
		mRefreshing = true;
		showHeader(mPullHeight, "\u6b63\u5728\u5237\u65b0\u2026");
		if (mRefreshListener != null)
			mRefreshListener.onRefresh();
	}

	/** A dismissed row slides out, is reported, and comes back for the adapter to refill. */
	private void endSwipe(float dx, final boolean dismiss) {
		// A released row never stays open. SwipeListView can leave a row swiped open with its back
		// view showing, but this stub always slides the row back, or out and back when dismissed.
		final View front = mFront;
		final int position = mPosition;
		final boolean right = dx > 0;
		if (!dismiss && mListener != null)
			mListener.onStartClose(position, right);
		front.animate().translationX(dismiss ? (right ? getWidth() : -getWidth()) : 0).setDuration(mAnimationTime)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						front.setTranslationX(0);
						if (mListener != null && dismiss)
							mListener.onDismiss(new int[] { position }, new int[] { mSwipeStatus });
						else if (mListener != null)
							mListener.onClosed(position, right);
					}
				});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter rows = rows();
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!(rows instanceof PinnedSectionListAdapter) || first < 0 || first >= rows.getCount())
			return;
		int section = first;
		while (section >= 0 && !isPinned(section))
			section--;
		if (section < 0)
			return;
		mPinned = rows.getView(section, mPinned, this);
		mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
		int top = getPaddingTop();
		// The next section's header row pushes the pinned one up.
		for (int i = 1; i < getChildCount() && first + i < rows.getCount(); i++)
			if (isPinned(first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - mPinned.getMeasuredHeight());
				break;
			}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinned.draw(canvas);
		canvas.restore();
	}
}
