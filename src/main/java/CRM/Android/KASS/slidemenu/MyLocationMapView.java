package CRM.Android.KASS.slidemenu;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * The customers map (R.id.bmapView in CustomersManagerFragmentNEW's layout), showing the user's
 * location and the customers' markers.
 */
public class MyLocationMapView extends MapView {
	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
