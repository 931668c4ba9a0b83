package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CustomerGroupNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void groupsAndTheirMembers() throws Exception {
		String token = signUp();
		String customer = newCustomer(token, "王五");
		CustomerGroupNet net = new CustomerGroupNet(ctx(), token);
		CustomerGroup g = new CustomerGroup();
		g.name = "老客户";
		String id = ((CustomerGroup) ok(l -> net.insert(g, l))).id;

		g.name = "VIP";
		ok(l -> net.update(id, g, l));
		List<CustomerGroup> all = (List<CustomerGroup>) ok(net::queryAllGroups);
		assertEquals(1, all.size());
		assertEquals("VIP", all.get(0).name);

		CustomerGroup members = new CustomerGroup();
		members.setCustomer_ids(Arrays.asList(customer));
		assertEquals("添加成功", ok(l -> net.addCustomers(id, members, l)));
		List<Customer> in = (List<Customer>) ok(l -> net.queryAllCuostmersInGroup(id, l));
		assertEquals("王五", in.get(0).firstName);
		ok(l -> net.deleteCustomers(id, members, l));
		assertEquals(0, ((List<?>) ok(l -> net.queryAllCuostmersInGroup(id, l))).size());

		assertEquals("删除成功", ok(l -> net.delete(id, l)));
		assertEquals(0, ((List<?>) ok(net::queryAllGroups)).size());
	}
}
