package CRM.Android.KASS;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Leaves TabHost to Android's own code (listed in robolectric.properties): Robolectric's shadow of
 * it doesn't select the first tab that is added, as Android does, so the customers screen never
 * learns its current tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
