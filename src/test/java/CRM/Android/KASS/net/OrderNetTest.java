package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.Product;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OrderNetTest extends NetTestBase {

	static Order order(String title, String price, String status) {
		Order o = new Order();
		o.order_title = title;
		o.price = price;
		o.status = status;
		o.is_share = "0";
		return o;
	}

	/** Adds an order with quantity units of a new product of the given unit price. */
	static String orderWithProduct(String token, Order o, String unitPrice, String quantity) throws Exception {
		Product p = new Product();
		p.name = "净水器";
		p.price = unitPrice;
		String product = ((Product) ok(l -> new ProductNet(ctx(), token).insertPersonProduct(p, l))).id;
		OrderNet net = new OrderNet(ctx(), token);
		String id = ((Order) ok(l -> net.insert(o, l))).id;
		OrderProduct item = new OrderProduct();
		item.custom_product_id = product;
		item.price = unitPrice;
		item.quantity = quantity;
		ok(l -> net.insertOrderCustomProducts(id, Arrays.asList(item), l));
		return id;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ordersWithProducts() throws Exception {
		String token = signUp();
		Order o = order("大单", "300", "0");
		o.customer_id = newCustomer(token, "郑十");
		String id = orderWithProduct(token, o, "100", "3");
		OrderNet net = new OrderNet(ctx(), token);
		ok(net::queryList_V4);
		assertEquals("300", net.getOrderCount());
		assertEquals("郑十", net.getOrderList().get(0).getCustomerName());

		o.status = "2";
		ok(l -> net.update(id, o, l));
		assertEquals("2", ((Order) ok(l -> net.query_V4(id, l))).status);

		List<OrderProduct> items = (List<OrderProduct>) ok(l -> net.queryOrderCustomProducts(id, l));
		assertEquals("3", items.get(0).quantity);
		assertEquals("净水器", items.get(0).custom_product.name);
		ok(l -> net.deleteOrderCustomProducts(id, Arrays.asList(items.get(0).id), l));
		assertEquals(0, ((List<?>) ok(l -> net.queryOrderCustomProducts(id, l))).size());

		assertEquals("删除成功", ok(l -> net.delete(id, l)));
		ok(net::queryList_V4);
		assertEquals(0, net.getOrderList().size());
		// an order that is gone is not found (404)
		assertEquals("服务器连接失败，请稍后尝试", err(l -> net.query_V4(id, l)));
	}
}
