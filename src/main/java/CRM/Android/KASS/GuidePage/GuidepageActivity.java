/*
 * Shows a five-page swipeable guide with a row of dot indicators, or skips straight to the next
 * screen. onCreate asks MyApp.isFirst with flag 1; when that is true it routes by the
 * "fromwelcome" extra, otherwise initView builds the pages. Page backgrounds are shared through
 * the MyApp cache, so a second visit reuses decoded bitmaps. Selecting a page moves the disabled
 * dot through setcurrentPoint. The start button on the last page routes by the same extra and then
 * calls MyApp.setFirst with flag 1.
 */
package CRM.Android.KASS.GuidePage;

import CRM.Android.KASS.NEW.BaseActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.BitmapManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GuidepageActivity extends BaseActivity {
	/**
	 * Each holds a freshly decoded background only until it is cached and set as a page
	 * background; initView nulls all five afterwards.
	 */
	private BitmapDrawable bitmap1;
	
	private BitmapDrawable bitmap2;
	private BitmapDrawable bitmap3;
	private BitmapDrawable bitmap4;
	private BitmapDrawable bitmap5;
	private ViewPager viewPager;
	private LinearLayout pointLLayout;// 内部布局文件
	/**
	 * Inflated page views; initView nulls these once they are in viewList, which keeps them alive
	 * for the adapter.
	 */
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	private int count;// 引导页个数
	private int currentItem;// 标示当前界面
	private ImageView[] imgs;// 引导点的图片集合
	private Button startBtn;
	private ArrayList<View> viewList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.hide();
		// The "fromwelcome" extra must be present, since equals is called on it directly; only
		// "signin" and "sliedmenu" lead to another screen.
		if (MyApp.isFirst(this, 1)) {
			if (getIntent().getStringExtra("fromwelcome")
					.equals("signin")) {
				Intent intent = new Intent(GuidepageActivity.this,
						SignInActivity.class);
				startActivity(intent);
				finish();
			} else if (getIntent().getStringExtra("fromwelcome")
					.equals("sliedmenu")) {
				Intent intent = new Intent(GuidepageActivity.this,
						SlidingMenuActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		} else {
			setContentView(R.layout.guidepage);
			initView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to the sign-in screen, whatever the "fromwelcome" extra says.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(GuidepageActivity.this,
					SignInActivity.class);
			startActivity(intent);
			finish();
			return true;
		}

		// Only Back is reported as handled here; other keys fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		LayoutInflater lf = getLayoutInflater();
		 lf =
         LayoutInflater.from(GuidepageActivity.this);

		view1 = lf.inflate(R.layout.guide1, null);
		view2 = lf.inflate(R.layout.guide2, null);
		view3 = lf.inflate(R.layout.guide3, null);
		view4 = lf.inflate(R.layout.guide4, null);
		view5 = lf.inflate(R.layout.guide5, null);

		// The cache key is the literal string, not a resource id. Decoding happens only on a miss,
		// and the decoded bitmap is stored before use so later visits skip the read.
		if(MyApp.getCache().isCached("R.layout.guide1")){
			Bitmap tBitmap = MyApp.getCache().get("R.layout.guide1");
			view1.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}else{
			bitmap1 = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.guide1));
			MyApp.getCache().put("R.layout.guide1",  bitmap1.getBitmap());
			view1.setBackgroundDrawable(bitmap1);
		}
		
		if(MyApp.getCache().isCached("R.layout.guide2")){
			Bitmap tBitmap = MyApp.getCache().get("R.layout.guide2");
			view2.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}else{
			bitmap2 = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.guide2));
			MyApp.getCache().put("R.layout.guide2",  bitmap2.getBitmap());
			view2.setBackgroundDrawable(bitmap2);
		}
		
		if(MyApp.getCache().isCached("R.layout.guide3")){
			Bitmap tBitmap = MyApp.getCache().get("R.layout.guide3");
			view3.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}else{
			bitmap3 = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.guide3));
			MyApp.getCache().put("R.layout.guide3",  bitmap3.getBitmap());
			view3.setBackgroundDrawable(bitmap3);
		}
		
		if(MyApp.getCache().isCached("R.layout.guide4")){
			Bitmap tBitmap = MyApp.getCache().get("R.layout.guide4");
			view4.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}else{
			bitmap4 = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.guide4));
			MyApp.getCache().put("R.layout.guide4",  bitmap4.getBitmap());
			view4.setBackgroundDrawable(bitmap4);
		}
		
		if(MyApp.getCache().isCached("R.layout.guide5")){
			Bitmap tBitmap = MyApp.getCache().get("R.layout.guide5");
			view5.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}else{
			bitmap5 = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.guide5));
			MyApp.getCache().put("R.layout.guide5",  bitmap5.getBitmap());
			view5.setBackgroundDrawable(bitmap5);
		}
		

		bitmap1 = null;
		bitmap2 = null;
		bitmap3 = null;
		bitmap4 = null;
		bitmap5 = null;
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		viewList.add(view5);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		// The start button lives in the fifth page layout, so it must be looked up before view5 is
		// nulled below.
		startBtn = (Button) view5.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		view1 = null;
		view2 = null;
		view3 = null;
		view4 = null;
		view5 = null;
		count = viewList.size();
		imgs = new ImageView[count];
		// 循环取出引导点
		for (int i = 0; i < count; i++) {
			// The llayout container must hold at least count (5) ImageView children in page order;
			// each starts enabled and is tagged with its index.
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		// A disabled dot marks the current page, so page 0 starts with dot 0 disabled.
		currentItem = 0;
		imgs[currentItem].setEnabled(false);

		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			// Only detaches the view; it stays in viewList and is re-added by instantiateItem when
			// the page comes back.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			// Pages are created up front, so the view itself is returned as the page key and
			// isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};

		viewPager.setAdapter(pagerAdapter);// 设置适配器
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.startBtn:
				// Same routing as onCreate, then flag 1 is recorded with MyApp.setFirst, the flag
				// onCreate reads through isFirst on later starts.
				if (getIntent().getStringExtra("fromwelcome")
						.equals("signin")) {
					Intent intent = new Intent(GuidepageActivity.this,
							SignInActivity.class);
					startActivity(intent);
					finish();
				} else if (getIntent().getStringExtra("fromwelcome")
						.equals("sliedmenu")) {
					Intent intent = new Intent(GuidepageActivity.this,
							SlidingMenuActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				MyApp.setFirst(GuidepageActivity.this, 1);
				break;
			}
		}

	};

	/**
	 * 当前点指示
	 */

	private void setcurrentPoint(int position) {

		// Ignores out-of-range positions and repeats. Example: moving from page 0 to 2 re-enables
		// dot 0, disables dot 2 and sets currentItem to 2.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Only selection matters here; the scroll callbacks are left empty.
		 */
		@Override
		public void onPageSelected(int pos) {

			setcurrentPoint(pos);
		}

	}

}
