package CRM.Android.KASS.models.NEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {

	@Test
	public void customerKeepsAbsentKeysAndClearsNullOnes() throws Exception {
		Customer customer = new Customer();
		customer.setModel(new JSONObject("{\"id\":\"7\",\"firstName\":\"张\",\"lastName\":\"三\",\"mobile\":\"13800000000\",\"email\":\"a@b.cn\"}"));
		customer.setModel(new JSONObject("{\"firstName\":null,\"lastName\":\"null\",\"email\":null}"));
		assertEquals("7", customer.id);
		assertEquals("", customer.firstName);
		assertNull(customer.lastName);
		assertNull(customer.email);
		assertEquals("13800000000", customer.mobile);
	}

	@Test
	public void messageErrorIsReadAsNumberAndStaysUnsetWhenAbsent() throws Exception {
		Message message = new Message();
		message.setModel(new JSONObject("{\"message\":\"ok\"}"));
		assertEquals(-1, message.error);
		message.setModel(new JSONObject("{\"error\":\"0\",\"message\":{\"id\":\"3\"}}"));
		assertEquals(0, message.error);
		assertEquals("3", new JSONObject(message.message).getString("id"));
	}
}
