package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Service;

import java.util.List;

import org.junit.Test;

public class ServiceNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void configAndDeviceBinding() throws Exception {
		// the app fetches its config at start, before anyone has logged in
		List<Config> config = (List<Config>) ok(new ServiceNet(ctx(), "YOUR_AUTH_TOKEN")::getConfig);
		assertEquals("order", config.get(0).config_type);
		assertEquals("0", config.get(0).config_key);

		ServiceNet net = new ServiceNet(ctx(), signUp());
		Service device = new Service();
		device.token = "imei-1";
		assertEquals("注册成功", ok(l -> net.devicesBinding(device, l)));
		assertEquals("删除成功", ok(l -> net.devicesUnbind(device, l)));
		assertEquals("该设备未绑定", err(l -> net.devicesUnbind(device, l)));
	}
}
