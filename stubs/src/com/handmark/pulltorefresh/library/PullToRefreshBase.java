package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh, not served):
 * holds a scrolling view; pulled down at its start (or, in BOTH, up at its end) past an indicator's
 * height, or asked with setRefreshing, it shows it is refreshing and calls its listener, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The pull indicator: a spinner and a label, as tall as it has been pulled. */
	public static class LoadingLayout extends FrameLayout {
		private final LinearLayout mInner;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private CharSequence mLastUpdated;

		LoadingLayout(Context context) {
			super(context);
			mInner = new LinearLayout(context);
			mInner.setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mLabel = new TextView(context);
			mLabel.setGravity(Gravity.CENTER);
			mInner.addView(mProgress);
			mInner.addView(mLabel);
			addView(mInner, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated = label;
		}

		void show(int height, String state, boolean refreshing) {
			mProgress.setVisibility(refreshing ? VISIBLE : GONE);
			mLabel.setText(mLastUpdated == null ? state : state + "\n\u6700\u540e\u66f4\u65b0: " + mLastUpdated);
			mInner.getLayoutParams().height = height;
			mInner.requestLayout();
		}
	}

	protected final T mRefreshableView;
	protected final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mSlop;
	private final int mPullHeight;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private LoadingLayout mPulling;
	private LoadingLayout mActive;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mActive = mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	/** The indicator of the refresh under way, or last under way. */
	public LoadingLayout getLoadingLayoutProxy() {
		return mActive;
	}

	public void setRefreshing() {
		refresh(mHeader);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.show(0, "", false);
		mFooter.show(0, "", false);
	}

	private void refresh(LoadingLayout indicator) {
		mRefreshing = true;
		mActive = indicator;
		indicator.show(mPullHeight, "\u6b63\u5728\u5237\u65b0\u2026", true);
		if (mListener != null)
			mListener.onRefresh(this);
		else if (mListener2 != null && indicator == mHeader)
			mListener2.onPullDownToRefresh(this);
		else if (mListener2 != null)
			mListener2.onPullUpToRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			if (dy > mSlop && isReadyForPullStart())
				mPulling = mHeader;
			else if (dy < -mSlop && mMode == Mode.BOTH && isReadyForPullEnd())
				mPulling = mFooter;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null)
				return onInterceptTouchEvent(ev);
			int height = (int) Math.abs(ev.getY() - mDownY) / 2;
			mPulling.show(height, height >= mPullHeight ? "\u677e\u5f00\u5237\u65b0"
					: mPulling == mHeader ? "\u4e0b\u62c9\u5237\u65b0" : "\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a", false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mDownY) / 2 >= mPullHeight)
					refresh(mPulling);
				else
					mPulling.show(0, "", false);
			}
			mPulling = null;
			return true;
		}
		return false;
	}
}
