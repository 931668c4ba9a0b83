/*
 * Edits an existing personal product that arrives as a serializable "PRODUCT" extra, with the
 * "type" extra set to 14. setData loads that product and fills the form, and initBar shows its
 * name as the title. The confirm action requires a name and a price, writes the trimmed fields
 * back into the same Product and sends it with updatePersonProduct. On success the activity closes
 * and returns the product. In any mode other than 14 no product is loaded and every handler does
 * nothing.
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
 * @ClassName: ProductEditActivity
 * @Description: 修改产品逻辑
 */
public class ProductEditActivity extends BaseActivity {

	/**
	 * Launch mode from the "type" extra, 0 when the extra is absent. Every branch on this screen
	 * checks for 14.
	 */
	private int type_from;
	private MobileHeader header_product;
	private Product product;
	private EditText ed_name;
	private EditText ed_price;
	private EditText ed_type;
	private EditText ed_description;
	private EditText ed_category;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type_from = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.product);
		// findViews must run before setData, because fillview writes into the edit texts. setData
		// must run before initBar, which reads product.name for the title.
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
		if (type_from == 14) {
			// Read only in mode 14. Otherwise product stays null, and since the handlers are all
			// gated on 14 they never touch it.
			product = (Product) getIntent().getSerializableExtra("PRODUCT");
			fillview(product);
		}
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);
		if (type_from == 14) {
			header_product.setDisplayAsUpEnabled(false);
			header_product.setTitleText(product.name);
			header_product.setLeftButtonText(getString(R.string.m_cancel));
			header_product.setRightButtonText(R.string.m_save);
			header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		}
		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 14) {
					finish();
				}
			}
		});
		header_product.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 14) {
					Intent intent = new Intent();
					product.name = ed_name.getText().toString().trim();
					product.category_id = ed_type.getText().toString().trim();
					product.price = ed_price.getText().toString().trim();
					product.category_name = ed_category.getText().toString().trim();
					product.desc = ed_description.getText().toString().trim();

					intent.putExtra("PRODUCT", product);
					setResult(14, intent);
					finish();
				}
			}
		});
		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	private void initBar() {
		hideAllItem();
		if (type_from == 14) {
			actionBar.setTitle(product.name);
		}
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 14) {
					finish();
				}
			}
		});
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 14) {
					// Declared final so the success callback can fill it in later.
					final Intent intent = new Intent();
					if(ed_name.getText().toString().trim().equals("")){
						showToast("请输入产品名称");
						return;
					}
					if(ed_price.getText().toString().trim().equals("")){
						showToast("请输入产品价格");
						return;
					}
					// The fields are written into product before the request is sent, so the local
					// object holds the edits even if the update then fails. The field mapping
					// matches fillview.
					product.name = ed_name.getText().toString().trim();
					product.category_id = ed_type.getText().toString().trim();
					product.price = ed_price.getText().toString().trim();
					product.category_name = ed_category.getText().toString().trim();
					product.desc = ed_description.getText().toString().trim();
					ProductNet pnet = new ProductNet(ProductEditActivity.this, getAuthToken());
					// The update is keyed by product.id. Result code 14 and finish() run only once
					// the server confirms it, so the caller receives the saved product.
					pnet.updatePersonProduct(product.id, product, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							// The server response is not read here; the caller receives the
							// locally edited product object.
							intent.putExtra("PRODUCT", product);
							setResult(14, intent);
							finish();
						}
						
						@Override
						public void onError(Object response) {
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
		ed_name.setText(product.name);
		// ed_type shows category_id and ed_category shows category_name, which is the same mapping
		// the save path uses to read them back.
		ed_type.setText(product.category_id);
		ed_price.setText(product.price);
		ed_category.setText(product.category_name);
		ed_description.setText(product.desc);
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
