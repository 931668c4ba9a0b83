package CRM.Android.KASS.NEW;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Full-screen photo gallery of ShowNotePhotoActivity. destroy, called when the screen closes,
 * lets go of the adapter and the views holding its images.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
		setAdapter(null);
	}
}
