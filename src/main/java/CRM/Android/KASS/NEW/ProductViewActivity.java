/*
 * Shows one product's details and lets a person-level account open it for editing. onCreate
 * decides whether the account is a person (no organization id), reads the launch type, then fills
 * the views and the action bar. Only launch type 13 loads the Serializable product extra, so other
 * types leave the screen empty. The edit action starts the edit screen with type and request code
 * 14. onActivityResult takes the returned product into the shared product field, and going home
 * hands that field back to the caller with result code 13.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ProductViewActivity extends BaseActivity {
	private Product product;
	private MobileHeader header_product;
	private TextView txv_name;
	private TextView txv_price;
	private TextView txv_no;
	private TextView txv_category;
	private ImageView image_product;
	private TextView txv_description;
	private int type_from;

	private boolean isperson = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null organization id marks a person account, and only such accounts are shown the edit
		// item in initBar.
		setIsperson(((MyApp) getApplication()).getAccount().user
				.getOrganization_id() != null ? false : true);
		type_from = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.product_view);
		findViews();
		// setData must run before initBar, which reads product.name when the type is 13. findViews
		// must run before setData so that fillview has its views.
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
		// Only launch type 13 carries a product. For any other type, product stays null and the
		// views keep their layout defaults.
		if (type_from == 13) {
			product = (Product) getIntent().getSerializableExtra("PRODUCT");
			fillview(product);
		}
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);

		if (type_from == 13) {
			header_product.setDisplayAsUpEnabled(true);
			header_product.setLeftButtonText(R.string.m_back);
			header_product.setRightButtonText(R.string.m_edit);
			header_product.setTitleText(product.name);
		}

		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 13) {
					Intent intent = new Intent();
					intent.putExtra("PRODUCT", product);
					setResult(13, intent);
					finish();
				}
			}
		});

		header_product.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_from == 13) {
					Intent intent = new Intent(ProductViewActivity.this,
							ProductEditActivity.class);
					intent.putExtra("type", 14);
					intent.putExtra("PRODUCT", product);
					startActivityForResult(intent, 14);
				}
			}
		});

		header_product.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	private void initBar() {
		hideAllItem();
		if (type_from == 13) {
			actionBar.setTitle(product.name);
		}

		// Going home returns the current product with result code 13, including any edit taken in
		// by onActivityResult. For other launch types, home does nothing.
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 13) {
					Intent intent = new Intent();
					intent.putExtra("PRODUCT", product);
					setResult(13, intent);
					finish();
				}
			}
		});

		// Only the visibility depends on the account kind; the edit handler below is registered
		// for every account.
		if (isperson) {
			setMoreItemVisible(true);
		} else {
			setMoreItemVisible(false);
		}

		setMoreIcon(R.drawable.action_edit);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (type_from == 13) {
					Intent intent = new Intent(ProductViewActivity.this,
							ProductEditActivity.class);
					intent.putExtra("type", 14);
					intent.putExtra("PRODUCT", product);
					// onActivityResult only acts when the edit screen answers with result code 14.
					startActivityForResult(intent, 14);
				}
			}
		});
	}

	protected void fillview(Product pro) {
		// A null product leaves every view untouched, and null text fields show as empty strings.
		if (pro != null) {
			txv_name.setText(pro.name != null ? pro.name : "");
			// A non-null price shows in its String.valueOf form, and a null one as an empty
			// string.
			txv_price.setText(String.valueOf(pro.price != null ? pro.price
					: ""));
			txv_no.setText(pro.part_number != null ? pro.part_number : "");
			txv_category.setText(pro.category_name != null ? pro.category_name
					: "");
			txv_description.setText(pro.desc != null ? pro.desc : "");

			// The placeholder image is used both when there is no URL and when the download
			// reports an error; onSuccess does nothing here.
			if (pro.getUrl() != null && !"".equals(pro.getUrl())) {
				ImageSaveMethod imageNet = new ImageSaveMethod(
						Configuration.LOCAL_AVATAR_URL);
				imageNet.fetchcornerImage(image_product, pro.getUrl(),
						new RESTListener() {

							@Override
							public void onSuccess(Object response) {

							}

							@Override
							public void onError(Object response) {
								image_product
										.setImageDrawable(CommonValue.no_image);
							}

						});
			} else {
				image_product.setImageDrawable(CommonValue.no_image);
			}
		}
	}

	private void findViews() {
		txv_name = (TextView) findViewById(R.id.txv_name);
		txv_price = (TextView) findViewById(R.id.txv_price);
		txv_no = (TextView) findViewById(R.id.txv_no);
		txv_category = (TextView) findViewById(R.id.txv_category);
		image_product = (ImageView) findViewById(R.id.image_product);
		txv_description = (TextView) findViewById(R.id.txv_content);
	}

	private void addListeners() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode. A result of 0, which is
		// Activity.RESULT_CANCELED, is ignored.
		if (resultCode != 0) {
			switch (resultCode) {
			case 14:
				// The returned product replaces the field even when it is null. In that case
				// fillview skips the views and the title is left as it was.
				Product product = (Product) data
						.getSerializableExtra("PRODUCT");
				ProductViewActivity.this.product = product;
				fillview(ProductViewActivity.this.product);
				if (product != null) {
					actionBar.setTitle(product.name);
				}
				break;
			}
		}
	}

	public boolean isIsperson() {
		return isperson;
	}

	public void setIsperson(boolean isperson) {
		this.isperson = isperson;
	}
}
