/*
 * Provides the shared base for the app's screens: a portrait-only activity with a styled action
 * bar, analytics hooks on resume and pause, and a fixed menu whose items subclasses show, hide and
 * react to. Subclasses set visibility flags and MethodBuilder callbacks before the menu is built.
 * onCreateOptionsMenu inflates the menu, applies the flags through AllItemVisible and then runs
 * the itemsSet callback. onOptionsItemSelected dispatches clicks to the matching callback. The
 * helper methods start the sliding menu screen or reach the MyApp application object.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends SherlockFragmentActivity {
	protected ActionBar actionBar;
	/**
	 * Callbacks are run by onOptionsItemSelected (home, more, edit, sort) or, for itemsSet, at the
	 * end of onCreateOptionsMenu; a null callback means the click does nothing extra.
	 */
	private MethodBuilder homeSelected;
	private MethodBuilder itemsSet;

	private MethodBuilder moreSelected;
	private MethodBuilder editSelected;
	private MethodBuilder sortSelected;

	protected Menu 		  menu;
	/**
	 * All items start hidden. These flags are only read when the menu is built, so changes need
	 * the menu rebuilt with invalidateOptionsMenu, or a direct AllItemVisible call afterwards.
	 */
	private boolean moreItemVisible = false;
	private boolean searchItemVisible = false;
	private boolean sortItemVisible = false;
	private boolean editItemVisible = false;
	private boolean textItemVisible = false;

	private int menuBackIcon = -1;
	private int menuEditIcon = -1;

	private String[] menuNavigationStrings;

	MenuItem searchItem;
	MenuItem sortItem;
	MenuItem editItem;
	MenuItem moreItem;
	MenuItem textItem;
	private boolean isFirst = true;
	
	/**
	 * Icon resource for the more item; 0 keeps the icon from the menu layout.
	 */
	private int res=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window and action bar are
		// created.
		setTheme(R.style.Theme_MyThemeBaseactivity);
		super.onCreate(savedInstanceState);
		// Locks subclasses to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initBar();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; subclasses overriding onResume or onPause must call super to
		// keep these calls paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens the sliding menu screen with the extra "slide" set to true; this activity is not
	 * finished.
	 */
	public void slideActivity(){
		Intent intent = new Intent(BaseActivity.this, SlidingMenuActivity.class);
		intent.putExtra("slide", true);		
		startActivity(intent);

	}
	/**
	 * Like slideActivity, but logs the "MainClick" event and sets the extra "menu" instead.
	 */
	public void slideByMenu(){
		MobclickAgent.onEvent(this, "MainClick");
		Intent intent = new Intent(BaseActivity.this, SlidingMenuActivity.class);
		intent.putExtra("menu", true);		
		startActivity(intent);
	}

	/**
	 * Assumes the application class is MyApp; the cast fails otherwise.
	 */
	public MyApp getMyApp() {
		return (MyApp) getApplication();
	}

	public String getAuthToken() {
		return ((MyApp) getApplication()).getAuthToken();
	}

	public void showToast(String message) {
		((MyApp) getApplication()).showToastMessage(message);
	}

	private void initBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobileheader_bg));
		actionBar.setTitle("");
		
		// The up arrow is shown, the app icon hidden and the back drawable set as icon, so clicks
		// on it arrive as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(R.drawable.action_f_back);
	
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.action_bar, menu);

		this.menu = menu;

		searchItem = menu.findItem(R.id.action_search);
		sortItem = menu.findItem(R.id.action_sort);
		editItem = menu.findItem(R.id.action_edit);
		moreItem = menu.findItem(R.id.action_more);
		// setMoreIcon only takes effect if called before the menu is created.
		if (res!=0) {
			moreItem.setIcon(res);
		}
		textItem = menu.findItem(R.id.action_text);

		// Applies the flags first so the itemsSet callback can override individual items
		// afterwards.
		AllItemVisible();

		if (itemsSet != null)
			itemsSet.startMethod();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		// Home, sort and more report the click as handled. Edit runs its callback and then falls
		// through, so its return value comes from the superclass, as for search, text and any
		// other item.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (homeSelected != null) {
				homeSelected.startMethod();
			} 
			break;
		case R.id.action_sort:
			if (sortSelected != null)
				sortSelected.startMethod();
			break;
		case R.id.action_more:
			if (moreSelected != null)
				moreSelected.startMethod();
			break;
		case R.id.action_edit:
			if (editSelected != null)
				editSelected.startMethod();
			// falls through to default
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	public void showAllItem(){
		moreItemVisible   = true;
		searchItemVisible = true;
		sortItemVisible   = true;
		editItemVisible   = true;
		textItemVisible   = true;
	}

	public void hideAllItem(){
		moreItemVisible   = false;
		searchItemVisible = false;
		sortItemVisible   = false;
		editItemVisible   = false;
		textItemVisible   = false;
	}
	/**
	 * Must run only after onCreateOptionsMenu has filled the item fields; before that they are
	 * null.
	 */
	public void AllItemVisible(){
		searchItem.setVisible(searchItemVisible);
		sortItem.setVisible(sortItemVisible);
		editItem.setVisible(editItemVisible);
		moreItem.setVisible(moreItemVisible);
		textItem.setVisible(textItemVisible);
	}


	/**
	 * menuBackIcon, menuEditIcon and menuNavigationStrings are only stored and returned here; -1
	 * is the unset icon value.
	 */
	public int getMenuBackIcon() {
		return menuBackIcon;
	}
	public void setMenuBackIcon(int menuBackIcon) {
		this.menuBackIcon = menuBackIcon;
	}	
	public String[] getMenuNavigationStrings() {
		return menuNavigationStrings;
	}
	public void setMenuNavigationStrings(String[] menuNavigationStrings) {
		this.menuNavigationStrings = menuNavigationStrings;
	}
	public int getMenuEditIcon() {
		return menuEditIcon;
	}
	public void setMenuEditIcon(int menuEditIcon) {
		this.menuEditIcon = menuEditIcon;
	}
	public MethodBuilder getHomeSelected() {
		return homeSelected;
	}

	public void setHomeSelected(MethodBuilder homeSelected) {
		this.homeSelected = homeSelected;
	}

	public boolean isMoreItemVisible() {
		return moreItemVisible;
	}

	public void setMoreItemVisible(boolean moreItemVisible) {
		this.moreItemVisible = moreItemVisible;
	}

	public boolean isSearchItemVisible() {
		return searchItemVisible;
	}

	public void setSearchItemVisible(boolean searchItemVisible) {
		this.searchItemVisible = searchItemVisible;
	}

	public boolean isSortItemVisible() {
		return sortItemVisible;
	}

	public void setSortItemVisible(boolean sortItemVisible) {
		this.sortItemVisible = sortItemVisible;
	}

	public boolean isEditItemVisible() {
		return editItemVisible;
	}

	public void setEditItemVisible(boolean editItemVisible) {
		this.editItemVisible = editItemVisible;
	}

	public MethodBuilder getMoreSelected() {
		return moreSelected;
	}

	public void setMoreSelected(MethodBuilder moreSelected) {
		this.moreSelected = moreSelected;
	}
	public void setMoreIcon(int icon){
		res=icon;
	}
	public MethodBuilder getItemsSet() {
		return itemsSet;
	}

	public void setItemsSet(MethodBuilder itemsSet) {
		this.itemsSet = itemsSet;
	}

	public MethodBuilder getSortSelected() {
		return sortSelected;
	}

	public void setSortSelected(MethodBuilder sortSelected) {
		this.sortSelected = sortSelected;
	}

	public MethodBuilder getEditSelected() {
		return editSelected;
	}

	public void setEditSelected(MethodBuilder editSelected) {
		this.editSelected = editSelected;
	}

	public boolean isTextItemVisible() {
		return textItemVisible;
	}

	public void setTextItemVisible(boolean textItemVisible) {
		this.textItemVisible = textItemVisible;
	}


}
