/*
 * Robolectric tests of the product screens: the list, search, view, add, edit and long-press
 * delete, plus an organization member who sees a teammate's products. Products are seeded through
 * ProductNet with a part number, category and description derived from name and price.
 * openProducts signs in and opens the menu's product list, and stored() reads the server's list
 * back for assertions. View-walking and screen helpers come from OrdersTest, and the pull gesture
 * comes from TeamJobBase.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.jobs.OrdersTest.close;
import static CRM.Android.KASS.jobs.OrdersTest.find;
import static CRM.Android.KASS.jobs.OrdersTest.more;
import static CRM.Android.KASS.jobs.OrdersTest.pick;
import static CRM.Android.KASS.jobs.OrdersTest.search;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.ProductAddActivity;
import CRM.Android.KASS.NEW.ProductEditActivity;
import CRM.Android.KASS.NEW.ProductViewActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.net.ProductNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Products of a personal user, and of an organization's member. A phone's width shows the action bar's search icon. */
@Config(qualifiers = "w360dp-h640dp")
public class ProductsTest extends JobTestBase {
	/**
	 * The app's main activity, started by openProducts or by the test itself.
	 */
	SlidingMenuActivity main;
	/**
	 * The product list inside the menu's product fragment, used for picks and long presses.
	 */
	ListView list;

	ProductNet net() {
		return new ProductNet(ctx(), account.token);
	}

	String product(String name, String price) throws Exception {
		Product p = new Product();
		p.name = name;
		p.price = price;
		// The part number is derived from the price, so price 100 gives PN-100.
		p.part_number = "PN-" + price;
		p.category_name = "净水";
		p.desc = name + "的说明";
		ProductNet net = net();
		return ((Product) ok(l -> net.insertPersonProduct(p, l))).id;
	}

	@SuppressWarnings("unchecked")
	List<Product> stored() throws Exception {
		ProductNet net = net();
		return (List<Product>) ok(net::queryPersonList);
	}

	/**
	 * Signs in, seeds the names at prices 100, 200 and so on in order, then opens the product
	 * list. When names are given, it waits for the last one to show, since the list loads
	 * asynchronously.
	 */
	void openProducts(String... names) throws Exception {
		savedUser("产品员");
		for (int i = 0; i < names.length; i++)
			product(names[i], "" + (100 * (i + 1)));
		main = startApp();
		View f = menu(main, "rbtn_product", "product").getView();
		list = (ListView) f.findViewById(android.R.id.list);
		if (names.length > 0)
			assertTrue(await(() -> shows(main, names[names.length - 1])));
	}

	ProductViewActivity view(String name) {
		// Tapping a row opens its detail screen.
		pick(list, name);
		return awaitScreen(ProductViewActivity.class);
	}

	@Test
	public void browseAndPullToRefresh() throws Exception {
		openProducts("净水器", "软水机");
		assertTrue(shows(main, "净水器") && shows(main, "200") && shows(main, "PN-100"));
		product("滤芯", "25");
		// The ListView's grandparent is the pull-to-refresh wrapper that receives the pull.
		TeamJobBase.pull((PullToRefreshListView) list.getParent().getParent(), true);
		assertTrue(await(() -> shows(main, "滤芯")));
	}

	@Test
	public void aMemberSeesTheProductsOfTheOrganization() throws Exception {
		Account mate = signUp(newPhone(), "同事");
		// The saved user and the teammate share an organization, so a product the teammate adds
		// shows in the user's list.
		organization("星河贸易", savedUser("产品员"), mate);
		Product p = new Product();
		p.name = "团队净水器";
		p.price = "300";
		ok(l -> new ProductNet(ctx(), mate.token).insertPersonProduct(p, l));
		main = startApp();
		menu(main, "rbtn_product", "product");
		assertTrue(await(() -> shows(main, "团队净水器")));
	}

	@Test
	public void searchIsACaseSensitiveNameFilter() throws Exception {
		openProducts("Pro净水器", "pro软水机");
		SearchView search = search(main);
		// Pro matches Pro净水器 but not pro软水机, so the filter is case-sensitive.
		search.setQuery("Pro", false);
		assertTrue(await(() -> shows(main, "Pro净水器") && !shows(main, "pro软水机")));
		search.setQuery("", false);
		assertTrue(await(() -> shows(main, "pro软水机")));
	}

	@Test
	public void viewAProduct() throws Exception {
		openProducts("净水器");
		ProductViewActivity view = view("净水器");
		assertEquals("净水器", text(view, R.id.txv_name));
		assertEquals("100", text(view, R.id.txv_price));
		assertEquals("PN-100", text(view, R.id.txv_no));
		assertEquals("净水", text(view, R.id.txv_category));
		assertEquals("净水器的说明", text(view, R.id.txv_content));
		assertTrue(view.findViewById(R.id.image_product).isShown());
	}

	@Test
	public void addAProduct() throws Exception {
		openProducts();
		more(main);
		ProductAddActivity add = awaitScreen(ProductAddActivity.class);
		type(add, R.id.ed_name, "净水器");
		type(add, R.id.ed_price, "1999");
		type(add, R.id.ed_category, "净水");
		type(add, R.id.ed_type, "RO-5");
		type(add, R.id.ed_description, "五级过滤");
		more(add);
		assertTrue(await(add::isFinishing));
		close(add, main);
		assertTrue(await(() -> shows(main, "净水器") && shows(main, "1999")));
		Product p = stored().get(0);
		assertEquals("净水器", p.name);
		assertEquals("1999", p.price);
		// The type field's value is stored as category_id.
		assertEquals("RO-5", p.category_id);
		assertEquals("五级过滤", p.desc);
	}

	@Test
	public void addingNeedsANameAndAPrice() throws Exception {
		openProducts();
		more(main);
		ProductAddActivity add = awaitScreen(ProductAddActivity.class);
		type(add, R.id.ed_price, "10");
		more(add);
		assertEquals("请输入产品名称", toast());
		type(add, R.id.ed_name, "净水器");
		type(add, R.id.ed_price, " ");
		more(add);
		assertEquals("请输入产品价格", toast());
		assertFalse(add.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void editAProduct() throws Exception {
		openProducts("净水器", "软水机");
		ProductViewActivity view = view("净水器");
		more(view);
		ProductEditActivity edit = awaitScreen(ProductEditActivity.class);
		assertEquals("净水器", text(edit, R.id.ed_name));
		type(edit, R.id.ed_name, "净水器二代");
		type(edit, R.id.ed_price, "1799");
		more(edit);
		assertTrue(await(edit::isFinishing));
		close(edit, view);
		assertEquals("净水器二代", text(view, R.id.txv_name));
		assertEquals("1799", text(view, R.id.txv_price));
		// The home item finishes the view screen, and close delivers the result to the list.
		shadowOf(view).clickMenuItem(android.R.id.home);
		close(view, main);
		assertTrue(await(() -> shows(main, "净水器二代") && shows(main, "1799")));
		// The edited product is expected second in the server's list.
		assertEquals("1799", stored().get(1).price);
		assertEquals("净水器二代", stored().get(1).name);
	}

	@Test
	public void editingNeedsANameAndAPrice() throws Exception {
		openProducts("净水器");
		ProductViewActivity view = view("净水器");
		more(view);
		ProductEditActivity edit = awaitScreen(ProductEditActivity.class);
		type(edit, R.id.ed_name, "");
		more(edit);
		assertEquals("请输入产品名称", toast());
		type(edit, R.id.ed_name, "净水器");
		type(edit, R.id.ed_price, "");
		more(edit);
		assertEquals("请输入产品价格", toast());
		assertFalse(edit.isFinishing());
		// The failed edit left the stored price at the seeded 100.
		assertEquals("100", stored().get(0).price);
	}

	void longPressDelete(String name) {
		View row = find(list, name);
		while (row.getParent() != list)
			row = (View) row.getParent();
		// The position is taken from the row view itself, so it stays right when a search has
		// narrowed or reordered the visible rows.
		int position = list.getPositionForView(row);
		// Calls the list's long-click listener directly with the row and its position.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(dialog, "确定删除这个产品吗？") != null);
		dialog.findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> !shows(main, name)));
	}

	@Test
	public void longPressDeletesAProduct() throws Exception {
		openProducts("净水器", "软水机");
		longPressDelete("净水器");
		assertTrue(shows(main, "软水机"));
		assertEquals(1, stored().size());
		assertEquals("软水机", stored().get(0).name);
	}

	@Test
	public void aProductFoundBySearchIsTheOneDeleted() throws Exception {
		openProducts("净水器", "软水机");
		// After filtering, the only row left is 软水机; deleting it must remove that product and not
		// the one first in the full list.
		search(main).setQuery("软水", false);
		assertTrue(await(() -> !shows(main, "净水器")));
		longPressDelete("软水机");
		assertEquals(1, stored().size());
		assertEquals("净水器", stored().get(0).name);
	}
}
