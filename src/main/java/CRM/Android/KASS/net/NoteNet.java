/*
 * Wraps a notes REST API for the Android client. Each public method builds a request address
 * carrying the stored token, hands it to an asynchronous GET, POST or PUT task, and turns the
 * task's callback into a call on the caller's RESTListener. Successful replies are parsed with
 * org.json into Note models, or into a Message whose error code picks success or failure. Parse
 * failures and connection failures map to two different fixed error strings. queryList is the only
 * method that keeps results on the instance, so callers must wait for its onSuccess before reading
 * getNoteList or getNoteTotal.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteNet {
	Context context;
	/**
	 * Appended unencoded to every request address as the AuthToken parameter; with the no-argument
	 * constructor it stays null and becomes the literal text null in the address.
	 */
	String token = null;
	String TAG = context + "->NoteNet";
	/**
	 * Replaced by a fresh list on each successful queryList reply; null until the first one
	 * arrives or setNoteList is called.
	 */
	private List<Note> noteList;
	/**
	 * Copy of the reply's total field, kept as text.
	 */
	private String noteTotal;
	/**
	 * Page number as a decimal string; queryList parses it with Integer.parseInt, so a non-numeric
	 * value set through setPage makes queryList throw NumberFormatException before any request is
	 * sent.
	 */
	private String page = "0";

	public NoteNet() {
	}

	/**
	 * Sets the context handed to every task and the token used in every request address; page
	 * starts again at 0.
	 */
	public NoteNet(Context _context, String _token) {
		this();
		token = _token;
		context = _context;
		page = "0";
	}

	/**
	 * Fetches a blank note prepared by the server, using GET with an empty body; the whole reply
	 * object becomes the Note's model.
	 */
	public void New(final RESTListener listener) {
		String url = "https://www.crm-service.example/api/v3/notes/new?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG,
							"New()->success-response:" + response.toString());
					JSONObject json = new JSONObject(response.toString());
					Note note = new Note();
					note.setModel(json);
					Log.i(TAG, "New()->success-response->model:"
							+ note.toString());
					listener.onSuccess(note);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "New()->JSONerror:" + e.toString());
					listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
				}
			}

			@Override
			public void onError(Object response) {
				// Any task failure is reported with one fixed connection-failure text; the task's
				// own response is only logged.
				Log.i(TAG, "New()->Error:" + response.toString());
				listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");

			}

		}).execute();
	}

	/**
	 * Posts the note wrapped as an object under the key note; unlike New and query, the created
	 * note is read from the reply's message member.
	 */
	public void insert(Note note, final RESTListener listener) {
		String url = "https://www.crm-service.example/api/v3/notes?AuthToken=" + token;
		try {
			JSONObject jsonObject = note.toJSON();
			JSONObject jsono = new JSONObject();
			jsono.put("note", jsonObject);
			final String jsonString = jsono.toString();
			Log.i(TAG, "insert()->request-json:" + jsonString);

			new HttpJSONPostTask(context, url, jsonString, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					try {

						Log.i(TAG, "New()->success-response:"
								+ response.toString());
						// A missing message member throws JSONException and ends in the
						// parse-failure path.
						JSONObject json = (JSONObject) ((new JSONObject(
								response.toString())).get("message"));
						Note note = new Note();
						note.setModel(json);
						Log.i(TAG, "New()->success-response->model:"
								+ note.toString());
						listener.onSuccess(note);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "insert()->resonse-JSONerror:"
								+ e.toString());
						listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
					}
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG, "insert()->Error:" + response.toString());
					listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
				}

			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insert()->request-JSONError:" + e.toString());
			listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
		}
	}

	/**
	 * Sends the note by PUT to the note's own address; the id is concatenated as given, without
	 * encoding.
	 */
	public void update(String id, Note note, final RESTListener listener) {
		String url = "https://www.crm-service.example/api/v3/notes/" + id + "?AuthToken=" + token;
		try {
			JSONObject jsonObject = note.toJSON();
			JSONObject jsono = new JSONObject();
			jsono.put("note", jsonObject);
			String json = jsono.toString();
			Log.i(TAG, "update()->request-json:" + json);
			new HttpJSONPutTask(context, url, json, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "update()->success-response:"
								+ response.toString());
						JSONObject json = new JSONObject(response.toString());
						Message message = new Message();
						message.setModel(json);
						Log.i(TAG, "update()->success-response-model:"
								+ message.toString());
						// Error code 0 reports success with a fixed text instead of a model, and
						// any other code goes to onError; for example, error 0 calls onSuccess and
						// error 1 calls onError.
						switch (message.error) {
						case 0:
							listener.onSuccess("\u4fee\u6539\u6210\u529f");
							break;
						default:
							listener.onError("\u4fee\u6539\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "update()->response-JSONerror:"
								+ e.toString());
						listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
					}
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG, "update()->error:" + response.toString());
					listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "update()->request-error" + e.toString());
			listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
		}
	}

	/**
	 * Sends a POST to the note's address with the id itself as the request body, then reads the
	 * reply's Message the same way update does.
	 */
	public void delete(String id, final RESTListener listener) {
		String url = "https://www.crm-service.example/api/v3/notes/" + id + "?AuthToken=" + token;
		new HttpJSONPostTask(context, url, id, new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "delete()->success-response:"
							+ response.toString());
					JSONObject json = new JSONObject(response.toString());
					Message message = new Message();
					message.setModel(json);
					Log.i(TAG, "delete()->success-response-model:"
							+ message.toString());
					switch (message.error) {
					case 0:
						listener.onSuccess("\u5220\u9664\u6210\u529f");
						break;
					default:
						listener.onError("\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "delete()->response-JSONerror:" + e.toString());
					listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "delete()->error:" + response.toString());
				listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
			}
		}).execute();
	}

	/**
	 * Requests without an end_id, so the body carries only the page.
	 */
	public void queryList(final RESTListener listener) {
		queryList(null, listener);
	}

	/**
	 * Builds a JSON body holding the current page and, when end_id is non-null, end_id, and sends
	 * it with the GET task. page keeps its value apart from renormalising, so "05" becomes "5";
	 * callers move to another page through setPage.
	 */
	public void queryList(String end_id, final RESTListener listener) {
		int pageNumber = Integer
				.parseInt(page);
		int nextPage = pageNumber + 1;
		page = Integer.toString(pageNumber);
		try {
			JSONObject json = new JSONObject();
			json.put("page", page);
			if (end_id != null) {
				json.put("end_id", end_id);
			}
			String url = "https://www.crm-service.example/api/v3/notes?AuthToken=" + token;
			new HttpJSONGetTask(context, url, json.toString(), new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						// The list is replaced before parsing, so a failure partway through leaves
						// noteList holding only the notes read so far while the caller gets
						// onError.
						noteList = new ArrayList<Note>();
						JSONObject jsono = new JSONObject(response.toString());
						// getString throws if total is absent, so total is required; because it is
						// stored before the list is read, a bad list still leaves the new total in
						// place.
						noteTotal = jsono.getString("total");
						Log.i(TAG, "queryList()->success-response:" + jsono.toString());
						// list is re-parsed from its text form, so it must be a JSON array; a
						// reply with three entries makes the loop add three Note models in server
						// order.
						JSONArray array = new JSONArray(jsono.get("list").toString());
						Log.i(TAG,
								"queryList()->success-response-JSONList:"
										+ array.toString());
						int s = array.length();
						for (int i = 0; i < s; i++) {
							Note note = new Note();
							JSONObject json = array.getJSONObject(i);
							note.setModel(json);
							noteList.add(note);
							Log.i(TAG,
									"queryList()->success-response-JSONList("
											+ i + "):" + note.toString());
						}
						Log.i(TAG, "queryList()->success-response-models:"
								+ noteList.toString());
						// Only a fixed marker reaches the listener; the data is read afterwards
						// through getNoteList and getNoteTotal.
						listener.onSuccess("success");
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "queryList()->response-JSONerror:"
								+ e.toString());
						listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
					}
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG, "queryList()->error:" + response.toString());
					listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "queryList()->response-JSONerror:" + e.toString());
			listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
		}
	}

	/**
	 * Fetches one note by id with GET; as in New, the whole reply becomes the Note's model.
	 */
	public void query(String id, final RESTListener listener) {
		String url = "https://www.crm-service.example/api/v3/notes/" + id + "?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG,
							"query()->success-response:" + response.toString());
					JSONObject json = new JSONObject(response.toString());
					Note note = new Note();
					note.setModel(json);
					Log.i(TAG, "query()->success-response-model:"
							+ note.toString());
					listener.onSuccess(note);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:" + e.toString());
					listener.onError("\u6570\u636e\u89e3\u6790\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->error:" + response.toString());
				listener.onError("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");

			}

		}).execute();

	}

	/**
	 * Returns the field itself, so caller changes affect later reads until the next queryList
	 * reply replaces it.
	 */
	public List<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<Note> noteList) {
		this.noteList = noteList;
	}

	public String getNoteTotal() {
		return noteTotal;
	}

	public void setNoteTotal(String noteTotal) {
		this.noteTotal = noteTotal;
	}

	public String getPage() {
		return page;
	}

	/**
	 * Stored without checks; queryList parses this value on its next call.
	 */
	public void setPage(String page) {
		this.page = page;
	}

}
