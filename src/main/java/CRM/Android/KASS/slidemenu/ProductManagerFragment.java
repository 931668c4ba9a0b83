/*
 * Lists products in a pull-to-refresh list with search filtering, viewing and editing, and, for
 * personal accounts, adding and long-press deletion. onActivityCreated stores the instance in a
 * static field and sets isperson when the user has no organization id. findViews then creates the
 * adapter over products, before fillData loads it and addListeners wires the list. Personal
 * accounts load through queryPersonList and get the add menu item, while others use
 * queryOrganizationList. Add and edit run in other activities started with request codes 12 and
 * 13, and onActivityResult merges the returned Product into both products and the adapter's list.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.ProductAddActivity;
import CRM.Android.KASS.NEW.ProductViewActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.ProductManagerAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ProductNet;
import CRM.Android.KASS.views.AlertMsgDialog;
import CRM.Android.KASS.views.LoadingView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ProductManagerFragment extends BaseFragment {
	private PullToRefreshListView listview;
	private ProductManagerAdapter productManagerAdapter;
	/**
	 * The full unfiltered list. After SearchData the adapter may be showing a separate filtered
	 * list.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	private boolean isperson = false;
	/**
	 * Holds the last instance whose onActivityCreated ran, read through getProductManagerFragment.
	 */
	private static ProductManagerFragment productManagerFragment;
	LoadingView loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productmanager, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setProductManagerFragment(this);
		// Must be set before addListeners, because isperson decides whether the long-press delete
		// handler is registered at all.
		setIsperson(((MyApp) ((SlidingMenuActivity) getActivity())
				.getApplication()).getAccount().user.getOrganization_id() == null);
		// findViews creates productManagerAdapter, which fillData's callbacks and the listeners
		// both use.
		findViews();
		fillData();
		addListeners();
		super.onActivityCreated(savedInstanceState);
	}

	private void fillData() {
		if (isIsperson()) {
			ProductNet productNet = new ProductNet(mActivity,
					((MyApp) mActivity.getApplication()).getAuthToken());
			productNet.queryPersonList(new RESTListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object msg) {
					loadingView.setVisibility(View.GONE);
					ArrayList<Product> product = (ArrayList<Product>) msg;
					// products is cleared and refilled in place rather than replaced with the
					// reply list.
					products.clear();
					for (int i = 0; i < product.size(); i++) {
						products.add(product.get(i));
					}
					fillViews();
					listview.postDelayed(new Runnable() {// 刷新完成之后，停顿0.5秒之后再进行其他操作。
						@Override
						public void run() {
							listview.onRefreshComplete();
						}
					}, 500);
				}

				@Override
				public void onError(Object msg) {
					// On failure the spinner stops at once instead of after the delay used on
					// success.
					loadingView.setVisibility(View.GONE);
					listview.onRefreshComplete();
					showToast(msg.toString());
				}
			});
		} else {
			ProductNet productNet = new ProductNet(mActivity,
					((MyApp) mActivity.getApplication()).getAuthToken());
			productNet.queryOrganizationList(new RESTListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object msg) {
					loadingView.setVisibility(View.GONE);
					ArrayList<Product> product = (ArrayList<Product>) msg;
					products.clear();
					for (int i = 0; i < product.size(); i++) {
						products.add(product.get(i));
					}
					fillViews();
					listview.postDelayed(new Runnable() {// 刷新完成之后，停顿0.5秒之后再进行其他操作。
						@Override
						public void run() {
							listview.onRefreshComplete();
						}
					}, 500);
				}

				@Override
				public void onError(Object msg) {
					loadingView.setVisibility(View.GONE);
					listview.onRefreshComplete();
					showToast(msg.toString());
				}
			});
		}
	}

	private void fillViews() {
		// The adapter is set again on each load. Single choice mode lets the clicked row stay
		// checked, and request 13's result uses that checked position.
		listview.setAdapter(productManagerAdapter);
		listview.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		productManagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		initBar();
	}

	private void initHeader() {
	}

	@SuppressLint("NewApi")
	private void initBar() {
		      // Compared with == against the literal "product". The add item is shown only for
		      // personal accounts.
		      if ( mActivity.getLastPushed()=="product") {
		    	  mActivity.hideAllItem();
					mActivity.setSearchItemVisible(true);
					if(isIsperson() )
					{
						mActivity.setMoreItemVisible(true);
					}
					// The search view is set up in this callback. Every text change is trimmed and
					// filters the list at once, and returning false leaves default handling in
					// place.
					mActivity.setItemsSet(new MethodBuilder() {
						
						@Override
						public void startMethod() {
							mActivity.searchItem.collapseActionView();
							SearchView searchview = (SearchView) mActivity.searchItem.getActionView();
							searchview.setQueryHint(getResources().getText(R.string.serach_product));
							searchview.setIconifiedByDefault(true);
							SearchManager mSearchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
					        SearchableInfo info = mSearchManager.getSearchableInfo(mActivity.getComponentName());
					        searchview.setSearchableInfo(info);
					        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
								
								@Override
								public boolean onQueryTextSubmit(String query) {
									return false;
								} 
	
								@Override
								public boolean onQueryTextChange(String newText) {
									String text = newText.toString().trim();
									ProductManagerFragment.this.SearchData(text);
									return false;
								}
							});
						}
					});
					// The add screen's result comes back under request code 12.
					mActivity.setMoreSelected(new MethodBuilder() {
						
						@Override
						public void startMethod() {
							// 显示添加界面
							Intent intent = new Intent(mActivity, ProductAddActivity.class);
							intent.putExtra("type", 12);
							mActivity.startActivityForResult(intent, 12);
						}
					});
					mActionBar.setTitle(R.string.product);
					mActivity.invalidateOptionsMenu();
		}
	}

	private void findViews() {
		loadingView = (LoadingView) getView().findViewById(R.id.loading);
		listview = (PullToRefreshListView) getView().findViewById(R.id.listview);
		productManagerAdapter = new ProductManagerAdapter(mActivity, products);
	}

	@SuppressLint("NewApi")
	private void addListeners() {

		listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position is offset by one against the adapter, so list position
						// 1 maps to product 0.
						Intent intent = new Intent(mActivity,ProductViewActivity.class);
                        intent.putExtra("type", 13);
                        intent.putExtra("PRODUCT", productManagerAdapter.getProduct(position-1));
                        ((ListView)listview.getRefreshableView()).setItemChecked(position-1, true);
						mActivity.startActivityForResult(intent, 13);
						// 显示 产品变更界面
					}
				});
		// Long-press deletion exists only for personal accounts.
		if(isperson)
		{
			listview.getRefreshableView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							
							final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mActivity, R.style.dialog_window);
							alertMsgDialog.show();
							alertMsgDialog.setTitle(mActivity.getString(R.string.notice));
							alertMsgDialog.setMessage(mActivity.getString(R.string.delete_product));
							alertMsgDialog.setleftbuttontext(mActivity.getString(R.string.m_delete));
							final int pos = position;
							alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ProductNet productNet = new ProductNet(mActivity, getAuthToken());
									// The product is looked up when the delete button is pressed,
									// using the position captured at long-press.
									final Product target = productManagerAdapter.getProduct(pos-1);
									productNet.deletePersonProduct(target.id,new RESTListener() {
										
										@Override
										public void onSuccess(Object msg) {
											// Removed from both lists because the adapter's list
											// may be a filtered list separate from products.
											products.remove(target);
											productManagerAdapter.getProductList().remove(target);
											productManagerAdapter.notifyDataSetChanged();
										}
										
										@Override
										public void onError(Object msg) {
											showToast(msg.toString());
										}
									});
									// The dialog closes right away while the delete request is
									// still running.
									alertMsgDialog.dismiss();
								}
							});
							alertMsgDialog.setrightbuttontext(mActivity.getString(R.string.m_cancel));
							alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertMsgDialog.dismiss();
								}
							});
							return true;
						}
					});
		}
		// Only pull-down is enabled, so the empty pull-up handler is never reached through a
		// gesture.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						fillData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}
	
	// 搜索功能
		protected void SearchData(String text) 
		{
			// Non-empty text keeps the products whose name contains it (case-sensitive), and empty
			// text restores the full list. Example: with "Pen", "Pencil" and "Ink", the text "Pen"
			// keeps the first two.
			if (text != null && !"".equals(text)) 
			{
				// This local list shadows the field, so the loop reads the full list through
				// this.products.
				ArrayList<Product> products = new ArrayList<Product>();
				for (Product product : this.products)
				{
					if (product.name.contains(text)) 
					{
						products.add(product);
					}
				}
				productManagerAdapter.setProductList(products);
				productManagerAdapter.notifyDataSetChanged();
			}
			else
			{
				if (products != null && productManagerAdapter != null)
				{
					productManagerAdapter.setProductList(products);
					productManagerAdapter.notifyDataSetChanged();
				}
			}
		
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			MyApp application = (MyApp)mActivity.getApplication();
			// Cancelled results are ignored, so data is only read when the result is not
			// RESULT_CANCELED.
			if (resultCode != Activity.RESULT_CANCELED)
			{// 正常返回的情况
				switch (requestCode) 
				{
					case 12:
						Product product = (Product) data.getSerializableExtra("PRODUCT");
						products.add(product);
						productManagerAdapter.notifyDataSetChanged();
						break;
					case 13:
						Product editedProduct = (Product) data.getSerializableExtra("PRODUCT");
						// The edited product replaces the checked row in the adapter's list, and
						// the replaced object is then looked up in products by indexOf. This keeps
						// both lists in step when a filtered view shows it at a different index,
						// and an index of -1 skips the second update.
						Object oldProduct = productManagerAdapter.getProductList().set(listview.getRefreshableView().getCheckedItemPosition(), editedProduct);
						int fullIndex = products.indexOf(oldProduct);
						if (fullIndex >= 0) {
							products.set(fullIndex, editedProduct);
						}
						productManagerAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}

			}
		}

		/**
		 * Returns null until some instance has run onActivityCreated.
		 */
		public static ProductManagerFragment getProductManagerFragment() {
			return productManagerFragment;
		}

		public void setProductManagerFragment(ProductManagerFragment productManagerFragment) {
			ProductManagerFragment.productManagerFragment = productManagerFragment;
		}

		public boolean isIsperson() {
			return isperson;
		}

		public void setIsperson(boolean isperson) {
			this.isperson = isperson;
		}
}
