package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.Report;
import CRM.Android.KASS.models.NEW.Task;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReportNetTest extends NetTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void reportsSumWhatWasStored() throws Exception {
		Account a = signUp(newPhone(), "钱一");
		OrderNetTest.orderWithProduct(a.token, OrderNetTest.order("一", "100", "0"), "20", "3");
		OrderNetTest.orderWithProduct(a.token, OrderNetTest.order("二", "50.5", "2"), "10", "2");
		Task t = new Task();
		t.task_note = "送货";
		t.start_time = LocalDate.now() + " 09:00";
		ok(l -> new TaskNet(ctx(), a.token).insert(t, l));
		ReportNet net = new ReportNet(ctx(), a.token);

		Map<String, Integer> byStatus = (Map<String, Integer>) ok(net::queryOrders);
		assertEquals(1, (int) byStatus.get("0"));
		assertEquals(1, (int) byStatus.get("2"));
		Report byUser = ((List<Report>) ok(net::showOrderReport)).get(0);
		assertEquals("150.5", byUser.price);
		assertEquals("2", byUser.count);
		List<Report> products = (List<Report>) ok(net::showProductReport);
		assertEquals("20", products.get(1).price);
		assertEquals("2", products.get(1).quantity);
		assertEquals(2, ((List<Order>) ok(l -> net.showOrderUserReport(a.user.id, l))).size());

		Report day = ((List<Report>) ok(l -> net.showAllTasksReport("2000-1-1", "2100-1-1", l))).get(0);
		assertEquals(LocalDate.now().toString(), day.date);
		assertEquals("送货", ((List<Task>) ok(l -> net.showOneDayTasksReport(LocalDate.now().toString(), l))).get(0).task_note);
	}
}
