package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Task;

import org.junit.Test;

public class TaskNetTest extends NetTestBase {

	@Test
	public void createUpdateDelete() throws Exception {
		String token = signUp();
		TaskNet net = new TaskNet(ctx(), token);
		Task t = new Task();
		t.customer_id = newCustomer(token, "吴九");
		t.task_note = "回访";
		t.start_time = "2026-12-01 10:00";
		Task created = (Task) ok(l -> net.insert(t, l));
		assertEquals("吴九", created.customer.firstName);

		ok(net::queryList);
		assertEquals("1", net.getTaskTotal());
		t.task_progress = "完成";
		assertEquals("修改成功", ok(l -> net.update(created.id, t, l)));
		assertEquals("完成", ((Task) ok(l -> net.query(created.id, l))).task_progress);

		assertEquals("删除成功", ok(l -> net.delete(created.id, l)));
		ok(net::queryList);
		assertEquals("0", net.getTaskTotal());
	}
}
