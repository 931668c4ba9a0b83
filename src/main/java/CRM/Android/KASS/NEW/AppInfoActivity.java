/*
 * Shows a static app information screen on top of BaseActivity's action bar, with the title set
 * and every optional menu item hidden; the home button closes the screen.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.controls.MobileHeader;

import android.os.Bundle;
import android.view.View;

public class AppInfoActivity extends BaseActivity{
	private static final String Actvitity_TAG = "AppInfoActivity";
	private MobileHeader header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appinfo);
		
		initBar();
		findViews();
		addListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@SuppressWarnings("unused")
	private void initHeader(){
		header = (MobileHeader) findViewById(R.id.groupheader);
		header.setTitleText(R.string.app_info);
		header.setLeftButtonText(R.string.tab_e);
		header.setDisplayAsUpEnabled(true);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
	
	/**
	 * hideAllItem only clears flags; invalidateOptionsMenu makes the menu rebuild so
	 * onCreateOptionsMenu applies them to the items.
	 */
	private void initBar() {
		hideAllItem();
		actionBar.setTitle(R.string.app_info);
		// Wired into BaseActivity's home handler, so the up arrow simply finishes this activity.
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				finish();
			}
		});
		invalidateOptionsMenu();
	}
	
	private void findViews(){
		
	}
	
	private void addListeners(){
		
	}

}
