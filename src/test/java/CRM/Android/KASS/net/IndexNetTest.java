package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.TimerShafts;

import java.util.List;

import org.junit.Test;

public class IndexNetTest extends NetTestBase {

	@Test
	public void checkIn() throws Exception {
		IndexNet net = new IndexNet(ctx(), signUp());
		assertEquals("0", ok(net::checkCount));
		assertEquals("1", ok(net::check));
		assertEquals("已签到", ok(net::check));
		assertEquals("1", ok(net::checkCount));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void timelineLikesAndTheCustomerPool() throws Exception {
		Account a = signUp(newPhone(), "甲"), b = signUp(newPhone(), "乙");
		GroupNetTest.join(a, b);
		Order o = new Order();
		o.order_title = "大单";
		o.price = "300";
		String order = ((Order) ok(l -> new OrderNet(ctx(), a.token).insert(o, l))).id;

		IndexNet net = new IndexNet(ctx(), b.token);
		assertEquals("1", ok(l -> net.checkOrderUp(order, l)));
		assertEquals("您已经评价过了", err(l -> net.checkOrderDown(order, l)));
		ok(net::timerShafts);
		TimerShafts first = net.getTimerShaftsList().get(0);
		assertEquals("Order", first.data_type);
		assertEquals("1", first.up);
		assertEquals("up", first.up_down);

		String customer = newCustomer(a.token, "孙七");
		assertEquals("客户抛出成功", ok(l -> new IndexNet(ctx(), a.token).addSeaCustomer(customer, l)));
		// The pool is shared by every user, so other tests' customers may lie there too.
		List<Customer> sea = (List<Customer>) ok(net::allCustomerSea);
		Customer pooled = sea.stream().filter(c -> a.user.id.equals(c.getUser().getId())).findFirst().get();
		assertEquals("孙七", pooled.getCustomer().firstName);
		assertEquals("获取成功", ok(l -> net.getSeaCustomer(pooled.id, l)));
		assertEquals(sea.size() - 1, ((List<?>) ok(net::allCustomerSea)).size());
	}
}
