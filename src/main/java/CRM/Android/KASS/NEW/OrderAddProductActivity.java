/*
 * Lets the user pick products to add to an order. onCreate first decides whether the account is
 * personal or organizational. It then sets up the views, action bar and search listener, and
 * starts an asynchronous load whose callback builds the list adapter over the shared products
 * list. Typing in the search box replaces the adapter's list with a name-filtered copy, and
 * clearing it puts the full list back. The confirm action turns every checked product into an
 * OrderProduct and returns them to the caller under "productList" with result code 2.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.OrderProductAddAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ProductNet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 
 * 
 * @ClassName: OrderAddProductActivity
 * @Description: 订单中增加产品逻辑
 */
public class OrderAddProductActivity extends BaseActivity {
	private EditText txt_search;
	private LinearLayout llt_input;
	private EditText txt_amount;
	private MobileHeader mobileHeader;
	private View.OnClickListener onselect;
	private ListView llv_products;
	/**
	 * Holds the complete loaded list. The adapter is built over this same list object, and
	 * searching only swaps the adapter to a filtered copy, so this list is never reduced.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	private OrderProductAddAdapter adapter;
	/**
	 * True when the logged-in user has no organization_id; buildProductList uses it to choose
	 * between the personal and the organization product query.
	 */
	private boolean isperson=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be set before buildProductList runs, because that method picks its query from
		// this flag.
		this.setIsperson(((MyApp)getApplication()).getAccount().user.getOrganization_id()==null);
		setContentView(R.layout.order_product_add);
		// findViews has to come first, since addListeners attaches to txt_search and the load
		// callback sets the adapter on llv_products.
		findViews();
		initBar();
		addListeners();
		buildProductList();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initHeader() {
		mobileHeader = (MobileHeader) findViewById(R.id.groupheader);
		mobileHeader.setTitleText("订单产品");
		mobileHeader.setLeftButtonText(R.string.m_cancel);
		mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<OrderProduct> productList = new ArrayList<OrderProduct>();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					Product p = adapter.getProduct(i);
					if (p.isIschecked()) {
						OrderProduct op = new OrderProduct();
						op.custom_product_id = p.id;
						op.custom_product = p;
						op.quantity = p.getCount() + "";
						productList.add(op);
					}
				}
				Intent _intent = new Intent();
				_intent.putExtra("productList", productList);
				setResult(2, _intent);
				finish();
			}
		});
		mobileHeader.setRightButtonText(R.string.m_save);
		mobileHeader.setRightAsAdd(false);
		mobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	private void initBar() {
		hideAllItem();
		actionBar.setTitle("订单产品");
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				finish();
			}
		});
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				ArrayList<OrderProduct> productList = new ArrayList<OrderProduct>();
				// Walks the full products list rather than the adapter's possibly filtered list. A
				// product hidden by the current search is therefore still returned if its own
				// checked flag is set.
				int count = products.size();
				for (int i = 0; i < count; i++) {
					Product p = products.get(i);
					if (p.isIschecked()) {
						OrderProduct op = new OrderProduct();
						op.custom_product_id = p.id;
						op.custom_product = p;
						// Quantity is sent as text, so a count of 3 becomes "3".
						op.quantity = p.getCount() + "";
						productList.add(op);
					}
				}
				Intent _intent = new Intent();
				_intent.putExtra("productList", productList);
				// If nothing is checked, the caller still gets result code 2, carrying an empty
				// list.
				setResult(2, _intent);
				finish();
			}
		});
	}

	private void findViews() {
		txt_search = (EditText) findViewById(R.id.search);
		llv_products = (ListView) findViewById(R.id.lllv_products);
	}

	private void addListeners() {
		txt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including deleting back to empty, so clearing the box
				// restores the full list.
				SearchData(s.toString());
			}
		});
	}

	protected void SearchData(String trim) {
		// Empty text restores the full list. Before the adapter exists this path does nothing.
		if (trim == null || "".equals(trim)) {
			if (products != null&&adapter!=null) {
				adapter.setProductlist(products);
				adapter.notifyDataSetChanged();
			}
			return;
		}

		// the adapter only exists once the product list has loaded
		if (adapter == null) {
			return;
		}

		// Case-sensitive substring match on name: typing "ab" keeps "Tab" but not "AB". Each
		// search builds a new list, so products itself is left unchanged.
		ArrayList<Product> tempProducts = new ArrayList<Product>();
		for (Product product : products) {
			if (product.name.contains(trim)) {
				tempProducts.add(product);
			}
		}
		adapter.setProductlist(tempProducts);
		adapter.notifyDataSetChanged();
		
	}

	public void buildProductList() {
		// The request is asynchronous. Until onSuccess runs, products is empty and adapter is
		// null, which is why SearchData checks for a null adapter.
		ProductNet productnet = new ProductNet(this, MyApp.getInstance().getAuthToken());
		if(isperson){
			/* 登陆者是 个人用户，显示个人产品 */
			productnet.queryPersonList(new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					ArrayList<Product> product = (ArrayList<Product>) response;
					products.clear();
					// Each successful load clears products and replaces any earlier adapter with a
					// new one over that same list, so only the latest response is shown.
					adapter = new OrderProductAddAdapter(OrderAddProductActivity.this,
							products, true);
					llv_products.setAdapter(adapter);
					for (int i = 0; i < product.size(); i++) {
						// Items are copied into the shared list one at a time. The adapter sees
						// each one because it holds the same list object.
						products.add(product.get(i));
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onError(Object response) {
					
				}
			});
		}else{
			/* 登陆者是 公司用户，显示公司产品 */
			productnet.queryOrganizationList(new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					ArrayList<Product> product = (ArrayList<Product>) response;
					products.clear();
					adapter = new OrderProductAddAdapter(OrderAddProductActivity.this,
							products, true);
					llv_products.setAdapter(adapter);
					for (int i = 0; i < product.size(); i++) {
						products.add(product.get(i));
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onError(Object response) {
				}
			});
		}
	}

	public boolean isIsperson() {
		return isperson;
	}

	public void setIsperson(boolean isperson) {
		this.isperson = isperson;
	}
}
