package CRM.Android.KASS.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.AppRunner;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;

import android.content.Context;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the net-layer tests, which run the app's net classes against the backend stand-in
 * (bash stubs/backend/run.sh start). Each account gets a new phone number, so runs don't collide.
 */
@RunWith(AppRunner.class)
public abstract class NetTestBase {
	static long phone = 13000000000L + System.currentTimeMillis() % 900000000L;

	public interface Call {
		void run(RESTListener l) throws Exception;
	}

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a call and runs the main looper until its listener answers: {success, error}. */
	public static Object[] call(Call c) throws Exception {
		final Object[] r = new Object[3];
		c.run(new RESTListener() {
			public void onSuccess(Object o) {
				r[0] = o;
				r[2] = true;
			}

			public void onError(Object o) {
				r[1] = o;
				r[2] = true;
			}
		});
		for (int i = 0; i < 1000 && r[2] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (r[2] == null) Thread.sleep(10);
		}
		assertTrue("no answer", r[2] != null);
		return r;
	}

	public static Object ok(Call c) throws Exception {
		Object[] r = call(c);
		assertNull("error: " + r[1], r[1]);
		return r[0];
	}

	public static Object err(Call c) throws Exception {
		Object[] r = call(c);
		assertNotNull("expected an error, got " + r[0], r[1]);
		return r[1];
	}

	public static String newPhone() {
		return "" + (++phone);
	}

	/** Registers an account the app's way (code, then create) and returns it, logged in. */
	public static Account signUp(String phone, String name) throws Exception {
		final AccountNet net = new AccountNet(ctx());
		ok(l -> net.code(phone, l));
		final Account a = new Account(phone, "secret1", "imei");
		a.name = name;
		return (Account) ok(l -> net.create(a, l));
	}

	public static String signUp() throws Exception {
		return signUp(newPhone(), "测试").token;
	}

	/** A new customer of the account, made the app's way; returns its id. */
	public static String newCustomer(String token, String name) throws Exception {
		Customer customer = new Customer();
		customer.firstName = name;
		customer.lastName = "";
		return ((Customer) ok(l -> new CustomerNet(ctx(), token).insert(customer, l))).id;
	}
}
