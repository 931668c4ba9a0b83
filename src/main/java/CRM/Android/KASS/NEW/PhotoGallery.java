package CRM.Android.KASS.NEW;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Strip of photo thumbnails in NoteAddActivity; each item handles its own taps (view, delete).
 */
@SuppressWarnings("deprecation")
public class PhotoGallery extends Gallery {

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
