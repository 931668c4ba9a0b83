package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu, not served): a menu view behind and a
 * content view above, which slides right, leaving the behind offset of it in sight, to show the
 * menu. A tap or drag on the content while the menu shows closes it; a drag from the left edge
 * opens it in TOUCHMODE_MARGIN.
 */
public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mBehind;
	private View mAbove;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX;
	private float mDownOffset;
	private final int mMargin;
	private final int mSlop;
	private final Paint mFade = new Paint();
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setMenu(View view) {
		if (mBehind != null)
			removeView(mBehind);
		mBehind = view;
		addView(view, 0);
	}

	public void setContent(View view) {
		if (mAbove != null)
			removeView(mAbove);
		mAbove = view;
		addView(view);
	}

	public void toggle() {
		slide(!mOpen);
	}

	public void showContent() {
		slide(false);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		invalidate();
	}

	public void setTouchModeAbove(int touchMode) {
		// This stub stores any value unchecked, and any mode other than TOUCHMODE_MARGIN,
		// including the library's fullscreen mode 1, disables the edge drag. The library throws
		// IllegalStateException for a mode other than margin, fullscreen or none, and in
		// fullscreen mode lets a drag start anywhere on the content.
		mTouchMode = touchMode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	private int openOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** Slides to the state; the listeners hear only of a change, the *ed ones once it has slid. */
	private void slide(final boolean open) {
		final boolean changed = open != mOpen;
		mOpen = open;
		if (changed && open && mOpenListener != null)
			mOpenListener.onOpen();
		mAbove.animate().translationX(open ? openOffset() : 0).setDuration(250)
				.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						invalidate();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (changed && open && mOpenedListener != null)
							mOpenedListener.onOpened();
						if (changed && !open && mClosedListener != null)
							mClosedListener.onClosed();
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mBehind != null)
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		if (mAbove != null)
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mBehind != null)
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		if (mAbove != null)
			mAbove.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOpen && mAbove != null)
			mAbove.setTranslationX(openOffset());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = mAbove == null ? 0 : (int) mAbove.getTranslationX();
		if (x <= 0)
			return;
		if (mFadeDegree > 0 && openOffset() > 0) {
			mFade.setColor(Color.argb((int) (255 * mFadeDegree * Math.max(0, 1 - (float) x / openOffset())), 0, 0, 0));
			canvas.drawRect(0, 0, x, getHeight(), mFade);
		}
		if (mShadow != null) {
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAbove == null)
			return false;
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownOffset = mAbove.getTranslationX();
			mDragging = false;
			// While the menu shows, the content takes no touches of its own.
			return mOpen && x >= mDownOffset;
		case MotionEvent.ACTION_MOVE:
			if (!mOpen && mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin && x - mDownX > mSlop)
				mDragging = true;
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAbove == null)
			return false;
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mOpen || mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > mSlop)
				mDragging = true;
			if (mDragging) {
				mAbove.setTranslationX(Math.max(0, Math.min(openOffset(), mDownOffset + dx)));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				slide(mAbove.getTranslationX() > openOffset() / 2f);
			else if (mOpen)
				showContent();
			mDragging = false;
			return true;
		}
		return false;
	}
}
