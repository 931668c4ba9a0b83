package CRM.Android.KASS.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.models.NEW.RESTListener;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpJSONTaskTest {

	@Test
	public void aRequestThatFailsIsReportedAsError1000() throws Exception {
		final Object[] result = new Object[1];
		// No host of that name resolves here, so the request throws and the task gets no response.
		new HttpJSONPostTask(RuntimeEnvironment.getApplication(), "http://unknown-host.invalid/users", "{}",
				new RESTListener() {
					public void onSuccess(Object response) {
						result[0] = "success";
					}

					public void onError(Object response) {
						result[0] = response;
					}
				}).execute();
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1000, result[0]);
	}
}
