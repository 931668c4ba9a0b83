package CRM.Android.KASS.slidemenu;

import android.support.v4.app.Fragment;

/**
 * Content of the customers screen's "list" tab: empty, as CustomersManagerFragmentNEW shows the
 * list itself (listlayout) when the tab is picked.
 */
public class FragmentTab1 extends Fragment {
}
