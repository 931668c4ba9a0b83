/*
 * Creates a new personal product from a form and saves it on the server. It only works when
 * started with the "type" extra set to 12; in that mode setData prepares an empty Product. The
 * confirm action requires a name and a price, copies the trimmed form fields into that Product and
 * sends it with insertPersonProduct. On success the server's returned product goes back to the
 * caller under "PRODUCT" with result code 12. On failure the error text is shown as a toast and
 * the form stays open.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ProductNet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 
 * 
 * @ClassName: ProductAddActivity
 * @Description: 增加产品逻辑
 */
public class ProductAddActivity extends BaseActivity {

	/**
	 * Launch mode read from the "type" extra, 0 when the extra is absent. Every action on this
	 * screen only acts when the mode is 12.
	 */
	private int type_from;
	private MobileHeader header_product;
	private EditText ed_name;
	private EditText ed_price;
	private EditText ed_type;
	private EditText ed_description;
	private EditText ed_category;
	private Product product;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type_from = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.product);
		findViews();
		setData();
		initBar();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setData() {
		// Only mode 12 gets a fresh Product. In any other mode product stays null, and because
		// every handler is also gated on 12 it is never read.
		if (type_from == 12) {
			product = new Product();
		}
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);
		if (type_from == 12) {
			header_product.setLeftButtonText(R.string.m_cancel);
			header_product.setRightButtonText(R.string.m_save);
			header_product.setTitleText("新产品");
		}
		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 12) {
					finish();
				}
			}
		});
		header_product.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 12) {
					Intent intent = new Intent();
					if(ed_name.getText().toString().trim().equals("")){
						showToast("请输入产品名称");
						return;
					}
					product.name = ed_name.getText().toString().trim();
					product.category_name = ed_category.getText().toString().trim();
					product.price = ed_price.getText().toString().trim();
					product.category_id = ed_type.getText().toString().trim();
					product.desc = ed_description.getText().toString().trim();
					intent.putExtra("PRODUCT", product);
					setResult(13, intent);
					finish();
				}
			}
		});
		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	private void initBar() {
		hideAllItem();
		actionBar.setTitle("新产品");
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 12) {
					finish();
				}
			}
		});
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 12) {
					// Name and price are both required. A field that is empty or only whitespace
					// shows a toast and stops before any request is made.
					if(ed_name.getText().toString().trim().equals("")){
						showToast("请输入产品名称");
						return;
					}
					if(ed_price.getText().toString().trim().equals("")){
						showToast("请输入产品价格");
						return;
					}
					// The type field is stored as category_id and the category field as
					// category_name.
					product.name = ed_name.getText().toString().trim();
					product.category_name = ed_category.getText().toString().trim();
					product.price = ed_price.getText().toString().trim();
					product.category_id = ed_type.getText().toString().trim();
					product.desc = ed_description.getText().toString().trim();
					ProductNet pnet = new ProductNet(ProductAddActivity.this, MyApp.getInstance().getAuthToken());
					// The activity closes only from onSuccess. On error it stays open with the
					// form intact, so the user can try again.
					pnet.insertPersonProduct(product, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							// This local variable hides the field: the caller receives the object
							// the server returned, not the one built from the form.
							Product product = (Product) response;
							Intent intent = new Intent();
							intent.putExtra("PRODUCT", product);
							setResult(12, intent);
							finish();
						}
						
						@Override
						public void onError(Object response) {
							// The error response's toString() is shown to the user as is.
							showToast(response.toString());
						}
					});
					
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	protected void fillview(Product product) {

	}

	private void findViews() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_price = (EditText) findViewById(R.id.ed_price);
		ed_type = (EditText) findViewById(R.id.ed_type);
		ed_description = (EditText) findViewById(R.id.ed_description);
		ed_category = (EditText) findViewById(R.id.ed_category);
	}

	private void addListeners() {

	}
}
