package CRM.Android.KASS.views;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support-library fragment showing a preference hierarchy in a list, on Android's own
 * android.preference classes. Inflate with addPreferencesFromResource in onCreate; the list is
 * bound in onActivityCreated, and a tapped row goes to its preference's click listener.
 */
public class PreferenceFragment extends Fragment {
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This constructor and inflateFromResource are framework members outside the public SDK;
		// android-all, which this project compiles against, has them.
		preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (preferenceScreen != null) {
			preferenceScreen.bind(list);
		}
	}

	/** Told when a fragment has attached the preferences of an XML resource. */
	public interface OnPreferenceAttachedListener {
		void onPreferenceAttached(PreferenceScreen root, int xmlId);
	}

	/**
	 * Adds the preferences of the XML resource to the current hierarchy, and tells the activity if
	 * it listens.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
		if (getActivity() instanceof OnPreferenceAttachedListener) {
			((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(preferenceScreen, preferencesResId);
		}
	}

	public PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}
}
