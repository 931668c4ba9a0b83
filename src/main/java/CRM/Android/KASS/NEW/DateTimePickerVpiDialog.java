package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.DateTimePickerFragmentAdapter;
import CRM.Android.KASS.controls.DateTimePickerFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time picker in a dialog window, titled by the "title" extra, with a date page and a
 * time page. Confirm returns result code 4 with the picked moment in "DateTime", formatted with
 * its zone (e.g. 2014-05-01T09:30:00+08:00) as Util.StringToDateTimeWithZone reads it. Cancel
 * returns nothing.
 */
public class DateTimePickerVpiDialog extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetimepicker_vpi_dialog);
		setTitle(getIntent().getStringExtra("title"));
		ViewPager pager = (ViewPager) findViewById(R.id.datetimepicker_pager);
		pager.setAdapter(new DateTimePickerFragmentAdapter(getSupportFragmentManager()));
		findViewById(R.id.datetimepicker_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("DateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.CHINA)
						.format(DateTimePickerFragment.getDateTime()));
				setResult(4, intent);
				finish();
			}
		});
		findViewById(R.id.datetimepicker_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
