package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CRM.Android.KASS.models.NEW.Customer;

import java.util.List;

import org.junit.Test;

public class CustomerNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void aCustomerIsCreatedListedUpdatedAndDeleted() throws Exception {
		CustomerNet net = new CustomerNet(ctx(), signUp());
		Customer customer = new Customer();
		customer.firstName = "王";
		customer.lastName = "五";
		customer.mobile = "13900000000";
		String id = ((Customer) ok(l -> net.insert(customer, l))).id;

		customer.company = "五金店";
		ok(l -> net.update(id, customer, l));
		ok(l -> net.query(id, l));
		List<Customer> all = (List<Customer>) ok(l -> net.queryAll(l));
		assertEquals(1, all.size());
		assertEquals("五金店", all.get(0).company);

		ok(l -> net.delete(id, l));
		assertTrue(((List<Customer>) ok(l -> net.queryAll(l))).isEmpty());
	}
}
