package CRM.Android.KASS.adapter;

import CRM.Android.KASS.controls.DateTimePickerFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of DateTimePickerVpiDialog: CONTENT[0] the date picker, CONTENT[1] the time
 * picker, each titled by its CONTENT entry.
 */
public class DateTimePickerFragmentAdapter extends FragmentPagerAdapter {
	public static final String[] CONTENT = new String[] { "日期", "时间" };

	public DateTimePickerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return DateTimePickerFragment.newInstance(CONTENT[position]);
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}
}
