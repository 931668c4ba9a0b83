package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Product;

import java.util.List;

import org.junit.Test;

public class ProductNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void personalProducts() throws Exception {
		ProductNet net = new ProductNet(ctx(), signUp());
		Product p = new Product();
		p.name = "净水器";
		p.price = "1999";
		String id = ((Product) ok(l -> net.insertPersonProduct(p, l))).id;
		assertEquals("净水器", ((List<Product>) ok(net::queryPersonList)).get(0).name);

		p.price = "1799";
		ok(l -> net.updatePersonProduct(id, p, l));
		assertEquals("1799", ((Product) ok(l -> net.queryPerson(id, l))).price);

		ok(l -> net.deletePersonProduct(id, l));
		assertEquals(0, ((List<?>) ok(net::queryPersonList)).size());
		// a user of no organization has no organization products
		assertEquals(0, ((List<?>) ok(net::queryOrganizationList)).size());
	}
}
