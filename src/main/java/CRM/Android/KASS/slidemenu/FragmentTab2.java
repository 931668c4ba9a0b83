package CRM.Android.KASS.slidemenu;

import android.support.v4.app.Fragment;

/**
 * Content of the customers screen's tabs in its FragmentTabHost: empty, as
 * CustomersManagerFragmentNEW shows the list or the map (listlayout, mapll) itself.
 */
public class FragmentTab2 extends Fragment {
}
