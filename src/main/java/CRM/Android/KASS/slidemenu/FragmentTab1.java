package CRM.Android.KASS.slidemenu;

import android.support.v4.app.Fragment;

/**
 * An empty fragment that CustomersManagerFragmentNEW creates and never shows: both of its tabs
 * show FragmentTab2.
 */
public class FragmentTab1 extends Fragment {
}
