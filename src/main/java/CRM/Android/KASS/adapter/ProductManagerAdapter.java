/*
 * Binds a list of Product objects to rows inflated from product_layout_lable, reusing each row's
 * child views through a MessageView holder kept in the row tag. getView reads the product via
 * getProduct and fills the name, part number and price texts. It hides the image when the static
 * ProductManagerFragment instance reports isIsperson. It then either starts a thumbnail fetch
 * through ImageSaveMethod or shows a rounded placeholder drawable. getCount and getProduct read
 * this class's own productList field, which setProductList can replace.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.slidemenu.ProductManagerFragment;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductManagerAdapter extends ArrayAdapter<Product> {
	/**
	 * List read by getCount and getProduct; replacing it through setProductList changes what they
	 * return, while the ArrayAdapter superclass keeps the list handed to the constructor.
	 */
	private ArrayList<Product> productList;
	private int layoutId;
	private LayoutInflater inflater;

	public ProductManagerAdapter(Activity _activity,
			ArrayList<Product> _layoutlist) {
		super(_activity, R.layout.product_layout_lable, _layoutlist);
		setProductList(_layoutlist);
		this.layoutId = R.layout.product_layout_lable;
		inflater = LayoutInflater.from(_activity);
	}

	/**
	 * Positions at or past the end yield null instead of throwing, e.g. position 3 on a three-item
	 * list returns null.
	 */
	public Product getProduct(int position) {
		return (position < getProductList().size()) ? (Product) getProductList()
				.get(position) : null;
	}

	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view draws nothing rather than failing on
		// size().
		return (productList != null && getProductList().size() > 0) ? productList
				.size() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MessageView view;
		// Only a fresh row is inflated and has its children looked up; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			rowView = inflater.inflate(this.layoutId, null);
			// configure view holder
			view = new MessageView();
			view.content = (TextView) rowView.findViewById(R.id.content);
			view.no = (TextView) rowView.findViewById(R.id.no);
			view.price = (TextView) rowView.findViewById(R.id.price);
			view.product_img = (ImageView) rowView
					.findViewById(R.id.product_img);
			view.xinghao = (TextView) rowView.findViewById(R.id.xinghao);
			view.numView = rowView.findViewById(R.id.num);
	
			rowView.setTag(view);
		} else {
			view = (MessageView) rowView.getTag();
		}

		Product product = getProduct(position);
		// Image visibility follows the fragment's isIsperson flag; when no fragment instance is
		// registered, a recycled row keeps whatever visibility it last had.
		if (ProductManagerFragment.getProductManagerFragment() != null) {
			if (ProductManagerFragment.getProductManagerFragment().isIsperson()) {
				view.product_img.setVisibility(View.GONE);
			} else {
				view.product_img.setVisibility(View.VISIBLE);
			}
		}
		if (product != null) {

			view.content.setText((product.name != null ? product.name : ""));
			// A missing or empty part number hides both the xinghao label and numView, so rows
			// without one show no blank caption.
			if (product.part_number == null
					|| product.part_number.equals("")) {
				view.xinghao.setVisibility(View.GONE);
				view.numView.setVisibility(View.GONE);
			} else {
				view.no.setText((product.part_number != null ? product.part_number
						: ""));
				view.numView.setVisibility(View.VISIBLE);
				view.xinghao.setVisibility(View.VISIBLE);
			}
			view.price.setText((product.price != null ? product.price : ""));

		}
		// A non-empty thumb starts a corner-image fetch into the row's image view, rooted at
		// Configuration.LOCAL_AVATAR_URL; both listener callbacks are empty, so nothing happens
		// here on completion.
		if (product.getThumb() != null && !"".equals(product.getThumb())) {
			ImageSaveMethod imageNet = new ImageSaveMethod(
					Configuration.LOCAL_AVATAR_URL);
			imageNet.fetchcornerImage(view.product_img, product.getThumb(),
					new RESTListener() {
						@Override
						public void onSuccess(Object response) {

						}

						@Override
						public void onError(Object response) {

						}
					});

		} else {
			// Without a thumbnail the row shows the product_null drawable rounded by 3, which also
			// replaces an image left on a recycled row by an earlier product.
			view.product_img.setImageBitmap(BitmapManager
					.toRoundCorner((BitmapManager.readBitMap(getContext(),
							R.drawable.product_null)), 3));
		}
		return rowView;
	}

	/**
	 * Holder stored in each row's tag so recycled rows skip repeated findViewById lookups.
	 */
	protected static class MessageView {
		protected TextView content;
		protected TextView no;
		protected TextView price;
		protected ImageView product_img;
		protected View numView;
		public TextView xinghao;
	}
}
