/*
 * Hosts a sliding-menu activity whose action bar has five optional items: search, sort, edit, more
 * and text. Their visibility is kept in boolean flags that take effect only when the options menu
 * is built. Fragments or subclasses set the flags, icons and MethodBuilder callbacks, then ask for
 * the menu to be rebuilt. onCreateOptionsMenu then inflates the menu, looks up the items, applies
 * the flags and runs the itemsSet hook. Taps on home, edit, sort and more go to the matching
 * callback's startMethod, and any other item goes to the superclass.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActionBarSherlockActivity extends SlidingFragmentActivity implements ActionBar.TabListener {

	
	private TextView mSearchText;

	private String[] menuNavigationStrings;
	
	
	MenuItem searchItem;
	MenuItem moreItem;
	MenuItem sortItem;
	MenuItem editItem;
	MenuItem textItem;
	protected ActionBar actionBar;
	/**
	 * Every visibility flag starts false, so each item stays hidden until a setter or showAllItem
	 * turns it on and the menu is rebuilt.
	 */
	private boolean moreItemVisible = false;
	private boolean searchItemVisible = false;
	private boolean sortItemVisible = false;
	private boolean editItemVisible = false;
	private boolean textItemVisible = false;
	//保存当前Sort的Submenu选项
	private int mSortMode = -1;
	private MethodBuilder sortSelected;
	private MethodBuilder editSelected;

	private int mitem = -1;
	private int menuBackIcon = -1;

	private String headerTitleString = "";
	protected Menu menu;


	private int menuSortIcon = -1;
	private int menuEditIcon = -1;
	//定义传递过来的子菜单
		private List<Integer> sortGroupIds = new ArrayList<Integer>();
		/**
		 * The sort lists run in parallel: index i of each list holds the group id, item id, order
		 * and title of one submenu entry, all added together by addMenuSortSubMenuItem. The four
		 * more lists follow the same rule.
		 */
		private List<Integer> sortItemIds  = new ArrayList<Integer>();
		private List<Integer> sortOrders = new ArrayList<Integer>();
		private List<String> sortTitles = new ArrayList<String>();
		private List<Integer> moreGroupIds = new ArrayList<Integer>();
		private List<Integer> moreItemIds  = new ArrayList<Integer>();
		private List<Integer> moreOrders = new ArrayList<Integer>();
		private List<String> moreTitles = new ArrayList<String>();
	private boolean isFirst = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 // set the Above View
        mSearchText = new TextView(this);
        setContentView(mSearchText);
		// actionBar is assigned only here, and every later setup method dereferences it, so
		// setActionbarHome and setActionbarback must not run before onCreate.
		actionBar = this.getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobileheader_bg));
		actionBar.setTitle("");
	    setActionbarHome();
	}
        
	//初始化actionbar
	public void setActionbarHome(){
		
		// Shows the home area as an up button with the back icon in standard navigation mode;
		// setActionbarback differs only in the icon it sets, and BaseFragment chooses between the
		// two by back-stack depth.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.action_back);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	//初始化actionbar
	public void setActionbarback(){
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.action_f_back);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	  getSupportMenuInflater().inflate(R.menu.action_bar, menu);
	  // Keeps the menu and its five items in fields so AllItemVisible and later callers can reach
	  // them; each id must exist in R.menu.action_bar, since AllItemVisible calls setVisible on
	  // every result.
	  this.menu = menu;
	  searchItem = menu.findItem(R.id.action_search);
	  sortItem = menu.findItem(R.id.action_sort);
	  editItem = menu.findItem(R.id.action_edit);
	  moreItem = menu.findItem(R.id.action_more);
	  textItem = menu.findItem(R.id.action_text);

	  // The flags are applied first and the itemsSet hook runs after them, so the hook can
	  // override visibility or adjust items; the more icon is replaced only when a nonzero
	  // resource id was given.
	  AllItemVisible();
	  if(itemsSet != null){
		  itemsSet.startMethod();
	  }
	  if(moreItemdraw != 0){
		  moreItem.setIcon(moreItemdraw);
	  }
	  
	  //强制显示悬浮按键
	  try {
		  ViewConfiguration config = ViewConfiguration.get(this);
		  // Clears ViewConfiguration's private sHasPermanentMenuKey field so the action bar treats
		  // the device as having no hardware menu key and shows its overflow button; if the
		  // reflection fails, the stack trace is printed and the menu is still built.
		  Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		  if(menuKeyField != null)
		  {
		  	menuKeyField.setAccessible(true);
		  	menuKeyField.setBoolean(config, false);
		  }
		} catch (Exception ex)
		  {
		  	ex.printStackTrace();
		  }
	  
	  return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
			  
	  boolean isSupertype = true;
	  // Home, edit, sort and more each run their callback and return true; search, text and any
	  // other id fall to default and return the superclass result. The callback fields are called
	  // without a null check, so the matching setter must run before that item can be tapped.
	  switch (item.getItemId()) {
	  case android.R.id.home:
		  this.homeSelected.startMethod();
	  break;
  	case R.id.action_edit:
		  this.editSelected.startMethod();
		  break;
	default:
		  isSupertype = super.onOptionsItemSelected(item);
		  break;
	  case R.id.action_sort: // 排序
			this.sortSelected.startMethod();
		  break;
		case R.id.action_more:
			this.moreSelected.startMethod();
			break;
	   
	}
	
	return isSupertype;
	}
	
	//actionbar排序事件
	  public void onSort(MenuItem item) {
		  	// Records the id of the chosen sort entry, marks sort as the item last acted on, then
		  	// invalidates the menu so onCreateOptionsMenu runs again.
		  	mSortMode = item.getItemId();
		    mitem = R.id.action_sort;
		    supportInvalidateOptionsMenu();
	  }
	
	//显示Item
	public void showAllItem(){
		// showAllItem and hideAllItem change only the flags; nothing on screen changes until the
		// menu is rebuilt and AllItemVisible runs.
		this.moreItemVisible = true;
		this.searchItemVisible = true;
		this.sortItemVisible = true;
		this.editItemVisible = true;
		this.textItemVisible = true;
	}
	
	public void hideAllItem(){
		this.moreItemVisible = false;
		this.searchItemVisible = false;
		this.sortItemVisible = false;
		this.editItemVisible = false;
		this.textItemVisible = false;
	}
	
	//all navigation item set visible
	public void AllItemVisible(){
		// Reads the item fields directly, so it must run after onCreateOptionsMenu has looked them
		// up.
		searchItem.setVisible(searchItemVisible);
		sortItem.setVisible(sortItemVisible);
		editItem.setVisible(editItemVisible);
		moreItem.setVisible(moreItemVisible);
		textItem.setVisible(textItemVisible);
	}
	
	//addSubMenu
	public void addMenuSortSubMenuItem(int groupId, int itemId, int order,
	      String title){
			// Appends to all four lists in the same call so their indexes stay aligned; duplicate
			// entries are kept.
			sortGroupIds.add(groupId);
			sortItemIds.add(itemId);
			sortOrders.add(order);
			sortTitles.add(title);
	}
	
	public void addMenuMoreSubMenuItem(int groupId, int itemId, int order,
	      String title){
			moreGroupIds.add(groupId);
			moreItemIds.add(itemId);
			moreOrders.add(order);
			moreTitles.add(title);
		}
	

	/** 导航栏返回按钮初始化
	 * @return the menuBackIcon
	 */
	public int getMenuBackIcon() {
		return menuBackIcon;
	}

	/**
	 * @param menuBackIcon the menuBackIcon to set
	 */
	public void setMenuBackIcon(int menuBackIcon) {
		this.menuBackIcon = menuBackIcon;
	}
	
	
	/**
	 * @return the menuNavigationStrings
	 */
	public String[] getMenuNavigationStrings() {
		return menuNavigationStrings;
	}

	/**
	 * @param menuNavigationStrings the menuNavigationStrings to set
	 */
	public void setMenuNavigationStrings(String[] menuNavigationStrings) {
		this.menuNavigationStrings = menuNavigationStrings;
	}

	/**
	 * @return the menuEditIcon
	 */
	public int getMenuEditIcon() {
		return menuEditIcon;
	}

	/**
	 * @param menuEditIcon the menuEditIcon to set
	 */
	public void setMenuEditIcon(int menuEditIcon) {
		this.menuEditIcon = menuEditIcon;
	}
	

	/** 导航栏头部初始化
	 * @return the headerTitleString
	 */
	public String getHeaderTitleString() {
		return headerTitleString;
	}
	/**
	 * @param headerTitleString the headerTitleString to set
	 */
	public void setHeaderTitleString(String headerTitleString) {
		this.headerTitleString = headerTitleString;
	}

	/**
	 * The tab callbacks do nothing; the activity sets standard navigation mode, so no tab events
	 * arise from its own setup.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	private MethodBuilder homeSelected;
	private MethodBuilder itemsSet;

	private MethodBuilder moreSelected;
	

	/**
	 * @return the homeSelected
	 */
	public MethodBuilder getHomeSelected() {
		return homeSelected;
	}

	/**
	 * @param homeSelected the homeSelected to set
	 */
	public void setHomeSelected(MethodBuilder homeSelected) {
		this.homeSelected = homeSelected;
	}

	/**
	 * @return the moreItemVisible
	 */
	public boolean isMoreItemVisible() {
		return moreItemVisible;
	}

	/**
	 * @param moreItemVisible the moreItemVisible to set
	 */
	public void setMoreItemVisible(boolean moreItemVisible) {
		// Setting the more item's visibility also clears any custom icon, so setMoreItemDrawable
		// must be called after this setter for the icon to survive.
		this.moreItemVisible = moreItemVisible;
		this.moreItemdraw = 0;
	}
	
    /**
     * Drawable resource id for the more item; 0 means the icon from the menu resource is kept.
     */
    private int moreItemdraw = 0;

	public void setMoreItemDrawable(int moreItem) {
		this.moreItemdraw = moreItem;
		
	}

	/**
	 * @return the searchItemVisible
	 */
	public boolean isSearchItemVisible() {
		return searchItemVisible;
	}

	/**
	 * @param searchItemVisible the searchItemVisible to set
	 */
	public void setSearchItemVisible(boolean searchItemVisible) {
		this.searchItemVisible = searchItemVisible;
	}

	/**
	 * @return the sortItemVisible
	 */
	public boolean isSortItemVisible() {
		return sortItemVisible;
	}

	/**
	 * @param sortItemVisible the sortItemVisible to set
	 */
	public void setSortItemVisible(boolean sortItemVisible) {
		this.sortItemVisible = sortItemVisible;
	}

	/**
	 * @return the editItemVisible
	 */
	public boolean isEditItemVisible() {
		return editItemVisible;
	}

	/**
	 * @param editItemVisible the editItemVisible to set
	 */
	public void setEditItemVisible(boolean editItemVisible) {
		this.editItemVisible = editItemVisible;
	}

	/**
	 * @return the moreSelected
	 */
	public MethodBuilder getMoreSelected() {
		return moreSelected;
	}

	/**
	 * @param moreSelected the moreSelected to set
	 */
	public void setMoreSelected(MethodBuilder moreSelected) {
		this.moreSelected = moreSelected;
	}

	/**
	 * @return the itemsSet
	 */
	public MethodBuilder getItemsSet() {
		return itemsSet;
	}

	/**
	 * @param itemsSet the itemsSet to set
	 */
	public void setItemsSet(MethodBuilder itemsSet) {
		this.itemsSet = itemsSet;
	}

	/**
	 * @return the sortSelected
	 */
	public MethodBuilder getSortSelected() {
		return sortSelected;
	}

	/**
	 * @param sortSelected the sortSelected to set
	 */
	public void setSortSelected(MethodBuilder sortSelected) {
		this.sortSelected = sortSelected;
	}

	/**
	 * @return the editSelected
	 */
	public MethodBuilder getEditSelected() {
		return editSelected;
	}

	/**
	 * @param editSelected the editSelected to set
	 */
	public void setEditSelected(MethodBuilder editSelected) {
		this.editSelected = editSelected;
	}

	/**
	 * @return the textItemVisible
	 */
	public boolean isTextItemVisible() {
		return textItemVisible;
	}

	/**
	 * @param textItemVisible the textItemVisible to set
	 */
	public void setTextItemVisible(boolean textItemVisible) {
		this.textItemVisible = textItemVisible;
	}


	
}
