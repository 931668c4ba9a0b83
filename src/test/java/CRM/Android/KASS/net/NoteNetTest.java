package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Note;

import org.junit.Test;

public class NoteNetTest extends NetTestBase {

	@Test
	public void createUpdateDelete() throws Exception {
		String token = signUp();
		NoteNet net = new NoteNet(ctx(), token);
		Note n = new Note();
		n.customer_id = newCustomer(token, "周八");
		n.content_type = "2";
		n.content_path = "初次拜访";
		Note created = (Note) ok(l -> net.insert(n, l));
		assertEquals("周八", created.getCustomer().firstName);

		ok(net::queryList);
		assertEquals("1", net.getNoteTotal());
		assertEquals(created.id, net.getNoteList().get(0).id);

		n.content_path = "第二次拜访";
		assertEquals("修改成功", ok(l -> net.update(created.id, n, l)));
		assertEquals("第二次拜访", ((Note) ok(l -> net.query(created.id, l))).content_path);

		assertEquals("删除成功", ok(l -> net.delete(created.id, l)));
		ok(net::queryList);
		assertEquals("0", net.getNoteTotal());
	}
}
