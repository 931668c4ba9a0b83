/*
 * Backs the customer list screen: each row shows a customer's name, an alphabetical section
 * letter, days since last contact and an avatar; a click opens the customer's home page and a long
 * click offers deletion. getCount, getItem and getView all read the public customers field rather
 * than the list held by ArrayAdapter, so the filter and setter methods change what is shown by
 * reassigning that field. When customer_ids is set, the setters keep only customers whose ids it
 * lists. getCount also shows or hides the owning fragment's alphabet side bar, and getSame shows
 * or hides the given ListView, so both act on views outside the adapter.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.slidemenu.CustomerHomePageFragment;
import CRM.Android.KASS.slidemenu.CustomersManagerFragmentNEW;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerAdapter extends ArrayAdapter {
	public List<Customer> customers; // 客户对象集合
	private List<String> customer_ids; // 客户id集合
	private String groupID = null;// 分组ID

	private ArrayList<Customer> groupCustomers;// 同一分组的人员集合

	protected final Activity activity; // 当前的Activity
	private int layoutId; // 布局的资源id标识
	LayoutInflater inflater; // 动态加载某个布局的方式有关
	/**
	 * One holder field shared by all getView calls; each call reassigns it before use, so it only
	 * reflects the row most recently bound.
	 */
	customerView holder = null; // 自定义静态内部类的对象
	CustomersManagerFragmentNEW fragment;// 客户列表当前fragment

	public List<Customer> getCustomers() {
		return customers;

	}

	/**
	 * customerView [Description] ：这个类就是为了填充视图的，用于复用列表项视图以提高性能。
	 */
	protected static class customerView {
		protected TextView name; // 客户名字
		protected TextView tv_catalog; // 通讯录显示索引
		protected TextView days; // 未关怀天数
		protected ImageView iv_customer_avatar;
		protected LinearLayout llt_itemLayout;
	}

	/**
	 * CustomerAdapter [Description] ：构造函数。
	 * 
	 * @param _activity
	 *            父级Activity
	 * @param _customers
	 *            客户集合
	 * @param fragment
	 *            Android中的Fragment，是一个小的活动
	 */
	public CustomerAdapter(Activity _activity, List<Customer> _customers, CustomersManagerFragmentNEW fragment) {
		super(_activity, R.layout.customer_lable, _customers);
		activity = _activity;
		customers = _customers;
		layoutId = R.layout.customer_lable;
		inflater = activity.getLayoutInflater(); // 布局装载器对于布局资源id的。
		this.fragment = fragment;
	}

	/**
	 * setGroupID [Description] ：为分组ID赋值。
	 * 
	 * @param gourpid
	 */
	public void setGroupID(String gourpid) {
		this.groupID = gourpid;
	}

	/**
	 * getCount [Description] ：获取客户集合的长度。
	 */
	public int getCount() {
		// Runs on every count query, so the side bar is hidden whenever the list is null or empty
		// and shown otherwise; fragment must therefore be non-null.
		if (customers == null || customers.isEmpty()) {
			fragment.alphabetSideBar.setVisibility(View.GONE);
		} else {
			fragment.alphabetSideBar.setVisibility(View.VISIBLE);
			return customers.size();
		}
		return 0;
	}

	/**
	 * getItem [Description] ：获取集合中的第position个数据。
	 * 
	 * @param position
	 */
	public Customer getItem(int position) {
		if (customers == null || customers.isEmpty()) {
			return null;
		} else {
			return customers.get(position);

		}

	}

	/**
	 * getView [Description] ：主要用于显示数据重利用问题，
	 * 向用户交付数据（item视图和数据集等由用户控制）。
	 * 
	 * @param position
	 *            ：列表项在列表或表格中的位置
	 * @param convertView
	 *            :ListView中的列表项(item)
	 * @param parent
	 *            ：contain数据集合的容器(一般是ListView)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new customerView();
			holder.name = (TextView) convertView.findViewById(R.id.txv_name);
			holder.days = (TextView) convertView.findViewById(R.id.txv_days);
			holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.iv_customer_avatar = (ImageView) convertView.findViewById(R.id.iv_customer_avatar);
			holder.llt_itemLayout = (LinearLayout) convertView.findViewById(R.id.llt_item);
			convertView.setTag(holder);
		} else {
			holder = (customerView) convertView.getTag();
		}

		/* tv_catalog判断 START */

		String catalog;
		// 当前客户首字母
		if (getItem(position).name_pingying.length() == 1) {
			catalog = getItem(position).name_pingying.toLowerCase();
		} else if (getItem(position).name_pingying == null) {
			catalog = "";
		} else {
			catalog = getItem(position).name_pingying.substring(0, 1).toLowerCase();
		}
		// A one-character pinyin is used whole and a longer one gives its first character, both
		// lowercased; anything outside a–z or A–Z becomes "#". For example "zhang" gives "z" and
		// "3abc" gives "#".
		if (catalog.charAt(0) >= 'a' && catalog.charAt(0) <= 'z' || catalog.charAt(0) >= 'A' && catalog.charAt(0) <= 'Z') {
		} else {
			catalog = "#";
		}

		// The first row always shows its letter; later rows show it only when it differs from the
		// previous customer's, so for a list ordered by pinyin each letter heads its run once.
		if (position == 0) {// 通过将前一个首字母和后一个首字母比较，
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(catalog);
		} else {
			String lastCatalog;// 前一个客户首字母
			if (getItem(position - 1).name_pingying.length() == 1) {
				lastCatalog = getItem(position - 1).name_pingying.toLowerCase();
			} else {
				lastCatalog = getItem(position - 1).name_pingying.substring(0, 1).toLowerCase();
			}
			if (catalog.charAt(0) >= 'a' && catalog.charAt(0) <= 'z' || catalog.charAt(0) >= 'A' && catalog.charAt(0) <= 'Z') {
			} else {
				lastCatalog = "#";
			}
			if (catalog.equals(lastCatalog)) {
				holder.tv_catalog.setVisibility(View.GONE);
			} else {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			}
		}
		/* tv_catalog判断 END */
		Customer customer = getItem(position);
		if (customer != null) {

			// The name is firstName followed by lastName; a missing lastName adds nothing.
			if (customer.firstName == null) {
				if (customer.lastName != null)
					holder.name.setText(customer.lastName.toString());
				else
					holder.name.setText("");
			} else
				holder.name.setText(customer.fullName());
			holder.days.setVisibility(View.VISIBLE);
			
			
			
			if (customer.last_send!=null) {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date date=new Date();
				
				try {
					// The value is cut at the first '+' so a trailing zone offset is dropped
					// before parsing with the local pattern; if parsing fails, date keeps the
					// moment it was created.
					date=sdf.parse(customer.last_send.split("[+]")[0]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Date dateNOW=Util.getSystemDateTime();		
				long intervalMilli = (dateNOW.getTime() - date.getTime());
				// Whole days rounded down: 36 hours apart gives 1 and 23 hours gives 0.
				long days=intervalMilli/(24*60*60*1000);
				// A gap under 24 hours still counts as one day when today's weekday number is
				// higher than that of the last contact, for example 23:00 one evening to 08:00 the
				// next morning.
				if (days==0&&Util.getSystemDateTime().getDay()-date.getDay()>=1) {
					days=1;
				}	
				// 15天之后，字体颜色需要改变
				holder.days.setText(String.valueOf(days) + activity.getString(R.string.no_care_days));
				if (days>=15) {
					holder.days.setTextColor(activity.getResources().getColor(R.color.red));
				} else {
					holder.days.setTextColor(activity.getResources().getColor(R.color.black));
				}
				// Zero days replaces the count text with the care-today string and forces black,
				// overriding the colour chosen just above.
				if (days==0) {					
					holder.days.setText(activity.getString(R.string.care_today));
					holder.days.setTextColor(activity.getResources().getColor(R.color.black));
				}
			} else {
				// No recorded contact shows "N" plus the same suffix, in red like the 15-day case.
				holder.days.setText("N" + activity.getString(R.string.no_care_days));
				holder.days.setTextColor(activity.getResources().getColor(R.color.red));
			}
			/*
			 * 跳转到客户的首页，使用OnClickListener
			 */
			// 设置点击事件
			holder.llt_itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Looks the customer up again at click time using the position captured when
					// the row was bound.
					Customer customer = getItem(position);
					MobclickAgent.onEvent(activity, "CustomerDetailsClick"); // 完成客户详情首页的跳转友盟统计
					Bundle bundle = new Bundle();
					// The home page fragment receives the id, the whole Customer and its list
					// position under these keys.
					bundle.putString("customerID", customer.id);
					bundle.putSerializable("Customer", customer);
					bundle.putInt("position", position);
					// 获取到最后一级的fragment节点，即最后一次点击后的当前页
					fragment.mActivity.showFragment(R.id.content_frame, new CustomerHomePageFragment(), "customerhome",
							fragment.mActivity.getLastPushed(), true, bundle);

				}
			});

			// A long click opens a confirm dialog; returning true consumes the event so the
			// ordinary click listener does not also fire.
			holder.llt_itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(activity, R.style.dialog_window);
					alertMsgDialog.show();
					alertMsgDialog.setTitle(activity.getString(R.string.notice));
					alertMsgDialog.setMessage(activity.getString(R.string.delete_all_by_customer));
					alertMsgDialog.setleftbuttontext(activity.getString(R.string.m_delete));
					alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							Set<Map.Entry<String, String>> entrys;
							Iterator iter;
							// Before the server call, drops the first entry of the
							// application-wide id set whose value is this customer's id and writes
							// the set back.
							if (null != ((MyApp) activity.getApplication()).getMkxToSQLCustomers()) {
								entrys = ((MyApp) activity.getApplication()).getMkxToSQLCustomers();
								iter = entrys.iterator(); // 创建迭代器
								while (iter.hasNext()) { // 判断是否有迭代元素
									Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next(); // 得到迭代器的下一个元素
									if (getItem(position).id.equals(entry.getValue())) { // 获取下一个元素的值
										entrys.remove(entry);
										((MyApp) activity.getApplication()).setMkxToSQLCustomers(entrys);
										// Breaks right after removing through the set rather than
										// the iterator, so the iterator is never advanced after
										// the set changed.
										break;
									}
								}
							}

							final Customer deleted = getItem(position);
							CustomerNet customerNet = new CustomerNet(activity, ((MyApp) activity.getApplication()).getAuthToken());
							// Deletion is requested by id; the list changes only in onSuccess, and
							// onError does nothing, leaving the row in place.
							customerNet.delete(deleted.id, new RESTListener() {
								@Override
								public void onSuccess(Object response) {

									if (null != ((MyApp) activity.getApplication()).getMkxToSQLCustomers()) {

										Set<Map.Entry<String, String>> mkxToSQLCustomers = ((MyApp) activity.getApplication()).getMkxToSQLCustomers();
										// Matches are gathered first and removed together
										// afterwards, because removing from the set inside the
										// for-each loop would break its iteration; this pass
										// removes every entry with the id, not just the first.
										Set<Map.Entry<String, String>> rCustomers = new HashSet<Map.Entry<String, String>>();
										for (Map.Entry<String, String> entry : mkxToSQLCustomers) {
											if (null != entry && deleted.id.equals(entry.getValue())) {
												rCustomers.add(entry);
											}
										}
										mkxToSQLCustomers.removeAll(rCustomers);
										((MyApp) activity.getApplication()).setMkxToSQLCustomers(mkxToSQLCustomers);
									}
									// Removes the customer picked when the dialog was confirmed,
									// whatever its index is now.
									getCustomers().remove(deleted);
									notifyDataSetChanged();

								}

								@Override
								public void onError(Object response) {
								}
							});

							// Closes the dialog right after starting the request, without waiting
							// for its result.
							alertMsgDialog.dismiss();
						}
					});

					alertMsgDialog.setrightbuttontext(activity.getString(R.string.m_cancel));
					alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {
						public void onClick(View view) {
							alertMsgDialog.dismiss();
						}
					});
					return true;
				}
			});

			// A null or empty image_url shows the bundled default picture; otherwise CustomerNet
			// loads the image into the row's view, with both callbacks left empty.
			if (customer.image_url == null || "".equals(customer.image_url)) {
				holder.iv_customer_avatar.setImageResource(R.drawable.user_img);
			} else {
				CustomerNet customerNet = new CustomerNet();
				customerNet.getAvatar(holder.iv_customer_avatar, customer.image_url, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
					}

					@Override
					public void onError(Object response) {
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * getSame [Description] ：实现模糊查询，生成子集集合。
	 * 
	 * @param father
	 *            父集
	 * @param st
	 *            过滤字符串
	 */
	public void getSame(ArrayList<Customer> father, String st, ListView lv_customers) {
		// Filtering starts from father, not from the current customers, so each search covers the
		// full set again.
		List<Customer> son = new ArrayList<>(); // 子集
		// A null or empty query hides the list and leaves son empty, which then becomes customers.
		if (st == null || "".equals(st)) {
			lv_customers.setVisibility(View.GONE);
		} else {
			st = st.toLowerCase();
			Customer vo;
			Iterator<Customer> it = father.iterator();
			while (it.hasNext()) {
				// Any exception while testing one customer, such as a null name field, skips only
				// that customer and the loop goes on.
				try {
					vo = it.next();
					// 先判断拼音中是否包含
					if (vo.name_pingying.toLowerCase().contains(st)) {
						if (customer_ids == null) {
							son.add(vo);
						} else {
							// With customer_ids set, vo is added once for each customer in father
							// carrying its id, which is once when ids are unique.
							for (Customer customer : father) {
								if (customer.id.equals(vo.id)) {
									son.add(vo);
								}
							}
						}
					} else if (vo.lastName.contains(st)) {// 判断汉字中是否包含
						if (customer_ids == null) {
							son.add(vo);
						} else {
							for (Customer customer : father) {
								if (customer.id.equals(vo.id)) {
									son.add(vo);
								}
							}

						}
					}
				} catch (Exception e) {
				}
			}
		}
		// 将子集交给适配器，展示出来。
		customers = son;
		if (customers == null || customers.isEmpty()) {
			lv_customers.setVisibility(View.GONE);
		} else {
			lv_customers.setVisibility(View.VISIBLE);
		}

		// Makes the list re-read getCount and getItem, which now see son.
		notifyDataSetChanged();

	}

	/**
	 * Without customer_ids the given list is taken as is; with them, the current customers field
	 * is filtered and the result follows customer_ids order, e.g. ids [b, a] over customers [a, b,
	 * c] give [b, a]. No redraw is triggered, so callers must call notifyDataSetChanged.
	 */
	public void setmObjects(ArrayList<Customer> customers2) {
		ArrayList<Customer> temp = new ArrayList<Customer>();
		if (null == customer_ids) {
			temp = customers2;
		} else {
			// 匹配，填充
			for (String id : customer_ids) {
				for (Customer customer : customers) {
					Log.i(getClass().getName(), "customer_ids-id : " + id + "," + "customers-id : " + customer.id);
					if (customer.id.equals(id)) {
						temp.add(customer);
					}
				}
			}
		}
		customers = temp;
	}

	/**
	 * Same selection as setmObjects: the ids filter the current customers field, and customers2 is
	 * used only when customer_ids is null.
	 */
	public void setmObjectsgr(ArrayList<Customer> customers2) {
		ArrayList<Customer> temp = new ArrayList<Customer>();
		if (null == customer_ids) {
			temp = customers2;
		} else {
			// 匹配，填充
			for (String id : customer_ids) {
				for (Customer customer : customers) {
					Log.i(getClass().getName(), "customer_ids-id : " + id + "," + "customers-id : " + customer.id);
					if (customer.id.equals(id)) {
						temp.add(customer);
					}
				}
			}
		}
		customers = temp;
	}

	/**
	 * setmObjectsgroup [Description] ：组别的接口
	 * 
	 * @param customers2
	 */
	public void setmObjectsgroup(ArrayList<Customer> customers2) {
		// 数据对象

		ArrayList<Customer> temp = new ArrayList<Customer>();
		if (null == customer_ids) {// 即当显示全部列表时（用来展示非过滤列表）
			temp = customers2;
		} else {
			// 匹配，填充（用来展示过滤列表）
			for (String id : customer_ids) {
				// Unlike the two setters above, this one filters the list passed in; an id listed
				// twice in customer_ids adds the matching customer twice.
				for (Customer customer : customers2) {
					Log.i(getClass().getName(), "customer_ids-id : " + id + "," + "customers-id : " + customer.id);
					if (customer.id.equals(id)) {
						temp.add(customer);
					}
				}
			}
		}
		customers = temp;
	}

	public ArrayList<Customer> getGroupCustomers() {
		return groupCustomers;
	}

	public void setGroupCustomers(ArrayList<Customer> groupCustomers) {
		this.groupCustomers = groupCustomers;
	}

	public List<String> getCustomer_ids() {
		return customer_ids;
	}

	/**
	 * Setting ids does not refilter the list by itself; it only changes what the next setter call
	 * or getSame keeps.
	 */
	public void setCustomer_ids(List<String> customer_ids2) {
		customer_ids = customer_ids2;
	}

}
