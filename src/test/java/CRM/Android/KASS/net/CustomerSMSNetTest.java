package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.CustomerSMS;

import java.util.List;

import org.junit.Test;

public class CustomerSMSNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void aCareRecordComesBackForItsCustomer() throws Exception {
		String token = signUp();
		String customer = newCustomer(token, "赵六");
		CustomerSMSNet net = new CustomerSMSNet(ctx(), token);
		CustomerSMS sms = new CustomerSMS();
		sms.id = customer;
		sms.customer_id = customer;
		sms.body = "13800000000";
		sms.sent_status = "PHONE";
		sms.sent_time = "2026-12-01T10:00:00+08:00";
		ok(l -> net.insert(sms, l));

		List<CustomerSMS> all = (List<CustomerSMS>) ok(l -> net.queryAll(customer, l));
		assertEquals(1, all.size());
		assertEquals("PHONE", all.get(0).sent_status);
		ok(l -> net.queryList(customer, l));
		assertEquals("1", net.getCustomerSMSTotal());
	}
}
