/*
 * Deletes a new order and checks that querying it afterwards gives the general connection-failure
 * text, not a not-found message.
 */
package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Order;

import org.junit.Test;

public class OrderNetTest extends NetTestBase {

	@Test
	public void anOrderThatIsGoneIsNotFound() throws Exception {
		OrderNet net = new OrderNet(ctx(), signUp());
		Order o = new Order();
		o.order_title = "大单";
		o.price = "300";
		o.status = "0";
		String id = ((Order) ok(l -> net.insert(o, l))).id;
		assertEquals("删除成功", ok(l -> net.delete(id, l)));
		// the server answers 404
		assertEquals("服务器连接失败，请稍后尝试", err(l -> net.query_V4(id, l)));
	}
}
