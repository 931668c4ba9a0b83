/*
 * Full-screen viewer for a list of note photos passed as Parcelable bitmaps in the intent's "list"
 * extra. onCreate reads counts and source flags from the extras and scales each non-null bitmap to
 * the display size. The bitmaps are kept in imgList, which ImageAdapter feeds to a MyGallery.
 * Selecting an item shows its position as a toast, and the bar title shows the photo count. The
 * home button and the back key both finish the screen.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ShowNotePhotoActivity extends BaseActivity {
	/**
	 * Filled from Bundle.getBoolean, which gives false for a missing key, so these are never null
	 * after onCreate.
	 */
	private Boolean fromNoteAdapter;
	private Boolean fromNoteGallery;
	private int noteAdapterPicNum;
	private int noteGalleryPicNum;
	private MobileHeader mobileHeader;
	// 图片滚动区域
	private LinearLayout ll_focus_container = null;
	private MyGallery gallery = null;
	// 轮播图片列表
	private ArrayList<Bitmap> imgList = new ArrayList<Bitmap>();
	private int preSelImgIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shownotephoto);
		// 获取数据
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// A missing count reads as 0, and the title then keeps no "(n)" suffix.
		noteAdapterPicNum = b.getInt("noteAdapterPicNum");
		noteGalleryPicNum = b.getInt("noteGalleryPicNum");
		fromNoteGallery = b.getBoolean("fromNoteGallery");
		fromNoteAdapter = b.getBoolean("fromNoteAdapter");

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int Height = currentDisplay.getHeight();
		int Width = currentDisplay.getWidth();

		ArrayList<Parcelable> list = (ArrayList) b
				.getParcelableArrayList("list");

		int nSize = list.size();
		for (int nIndex = 0; nIndex < nSize; nIndex++) {
			Bitmap bmp = (Bitmap) list.get(nIndex);
			if (bmp != null) {

				// Stretches width and height independently to the screen size, so the aspect ratio
				// is not kept; zoomBitmap recycles the original.
				bmp = this.zoomBitmap(bmp, Width, Height);

				imgList.add(bmp);
			}
		}
		// 初始化Bar
		initBar();
		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		// 设置adpter
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setFocusable(true);

		// gallery 中部图片
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				// The modulo keeps the index inside imgList. For example, with 5 images and
				// selIndex 7, i is 2 and the toast reads "3/total". The total comes from the
				// extras, not from imgList; if both flags are set, two toasts appear.
				int i = selIndex % imgList.size();
				if (fromNoteGallery) {
					((MyApp) getApplication()).showToastMessage("    "
							+ (i + 1) + "/" + noteGalleryPicNum);
				}
				if (fromNoteAdapter) {
					((MyApp) getApplication()).showToastMessage("    "
							+ (i + 1) + "/" + noteAdapterPicNum);
				}

				preSelImgIndex = i;
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 添加ImageView
	 * 
	 * @param bitmap
	 * @return 图片为空时返回null
	 */
	private View addImageView(Bitmap bitmap) {
		ImageView imageview = null;
		if (bitmap == null) {
			return null;
		}

		imageview = new ImageView(this);
		imageview.setImageBitmap(bitmap);
		return imageview;
	}
	 /**
	   * 图片缩放到指定大小，并回收原图
	   * @param bitmap
	   * @param screenWidth
	   * @param screenHight
	   * @return
	   */
	  public static Bitmap zoomBitmap(Bitmap bitmap, int screenWidth, int screenHight){  
	    // Scales each axis separately to the target. For example, 400x300 to 800x480 gives factors
	    // 2.0 and 1.6, producing an 800x480 bitmap.
	    int w = bitmap.getWidth();  
	    int h = bitmap.getHeight();  
	    Matrix matrix = new Matrix();
	    float scaleWidht = (float) screenWidth / w;
	    float scaleHeight = (float) screenHight / h;
	    matrix.postScale(scaleWidht, scaleHeight);
	    Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
	    // createBitmap can return the source itself, for instance at scale 1,1, so the source is
	    // recycled only when a different bitmap came back.
	    if(bitmap!=null&&bitmap!=newbmp&&!bitmap.isRecycled()){  
	      bitmap.recycle();  
	    }  
	    return newbmp;  
	  }  

	// 页面header
	private void initHeader() {
		// 页面顶部的bar
		mobileHeader = (MobileHeader) super.findViewById(R.id.groupheader);
		// When both flags are set, the gallery count is applied second and its title wins.
		if (this.fromNoteAdapter) {
			if (this.noteAdapterPicNum != 0) {
				mobileHeader.setTitleText(this.getResources().getString(
						R.string.picture)
						+ "(" + String.valueOf(noteAdapterPicNum) + ")");
			}
		}
		if (this.fromNoteGallery) {
			if (this.noteGalleryPicNum != 0) {
				mobileHeader.setTitleText(this.getResources().getString(
						R.string.picture)
						+ "(" + String.valueOf(noteGalleryPicNum) + ")");
			}
		}

		// 取消
		mobileHeader.setLeftButtonText(R.string.m_cancel);

		mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 设置mobileHeader的类型
		mobileHeader.setHeaderType(MobileHeader.ONLYSHOWLEFT);

	}

	private void initBar() {
		this.hideAllItem();
		if (this.fromNoteAdapter) {
			if (this.noteAdapterPicNum != 0) {
				actionBar.setTitle(this.getResources().getString(
						R.string.picture)
						+ "(" + String.valueOf(noteAdapterPicNum) + ")");
			}
		}
		// As in initHeader, the gallery count overrides the adapter count when both flags are
		// true.
		if (this.fromNoteGallery) {
			if (this.noteGalleryPicNum != 0) {
				actionBar.setTitle(this.getResources().getString(
						R.string.picture)
						+ "(" + String.valueOf(noteGalleryPicNum) + ")");
			}
		}
		this.setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				finish();
			}
		});

	}

	/**
	 * Only back is handled, and it closes the screen; other keys fall through to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stored as the view tag, so a recycled convertView gives back its ImageView without a cast
	 * search.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context _context;

		public ImageAdapter(Context context) {
			this._context = context;
		}

		public int getCount() {
			// Counts only the bitmaps that survived the null filter in onCreate, which can be
			// fewer than the counts from the extras.
			return imgList != null ? imgList.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the position itself, not the bitmap.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Every cell is a fixed 480 pixels wide and wraps its height, with the bitmap
				// stretched by FIT_XY.
				Gallery.LayoutParams params = new Gallery.LayoutParams(480,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				convertView = imageView;
				viewHolder.imageView = (ImageView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 通知用图片列表长度有可能会是0，此时不能使用除数
			if (imgList.size() != 0)
				viewHolder.imageView.setImageBitmap(imgList.get(position
						% imgList.size()));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gallery.destroy();
	}

}
