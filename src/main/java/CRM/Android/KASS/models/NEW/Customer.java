/*
 * Holds one customer record as public and private fields and converts it to and from org.json
 * objects. toJSON starts from the object built by the Model base class and adds every field that
 * is not null. setModel first lets the base class read its part, then copies each key that is
 * present back into its field, clearing the field when the value is a JSON null or the text
 * "null". The free-form other map travels as a JSON object encoded into a string, and a nested
 * customer and a user are rebuilt from JSON text by further setModel calls. Several fields, such
 * as point, audit, flag and the order, note and task strings, are reached only through getters and
 * setters and take part in neither conversion.
 */
package CRM.Android.KASS.models.NEW;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lets a Customer be written with Java serialization, together with its other map and
 * its nested customer and user. point is transient, so it is skipped and reads back as null.
 */
public class Customer extends Model implements Serializable {

	public static final String talbename = "customers";

	/**
	 * Fixed serialization version. Changing it makes data written before the change fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * toJSON writes each of these profile fields whenever it is non-null. setModel reads all of
	 * them back except interested_class, which only goes out.
	 */
	public String firstName;
	public String lastName;
	public String sex;
	public String company;
	public String mobile;
	public String email;
	public String birthday;
	public String customerGroup;
	public String nick_name;//昵称
	public String interested_class;//感兴趣班级
	public String weixin;//微信号
	/**
	 * Neither toJSON nor setModel handles this flag, so it starts false and is lost whenever the
	 * record passes through JSON.
	 */
	public boolean isSelected;
	
	// amway fields
	public String amwayNO;
	public String amway_ref;
	public String amway_exp;
	public String chinese_id;
	public String amway_business;
	public String amway_address;
	public String amway_interested_products;
	public String amway_level;

	public String career;// 职业 text
	public String website;// 网址 web
	public String habits;// 爱好 text
	public String century;// 世纪 text
	public String life_status;// 人生阶段 text
	public String career_position;// 职务 text
	public String relationship_with_me;// 与我关系 text
	public String career_path;// 职业道路 text
	public String family;// 家庭 textarea
	public String interest;// 兴趣 text
	public String phone;// 电话 phone
	public String fax;// 传真 mobile
	public String qq;// QQ text
	public String weibo;// 微博 text
	public String constellation;// 星座text
	public String account;// 银行账户 textarea
	public String note;// 附注 textarea
	public String health_status;// 体质 textarea
	public String address;// 地址 textarea

	/**
	 * The alert settings are kept as plain strings and copied verbatim in both directions. Neither
	 * conversion checks their format.
	 */
	public String supplyAlertSwitch;
	public String supplyAlertTime;
	public String supplyAlertRepeat;

	public String customer_level;
	public String customer_type;
	public String customerId;

	/**
	 * toJSON writes notNew, isModified and created_at, but setModel never reads them back. Only
	 * the long constructor or direct assignment sets them.
	 */
	public String notNew;
	public String isModified;
	public String created_at;

	/**
	 * This field is in neither JSON conversion, so only direct assignment sets it.
	 */
	public  String name_pingying;

	public String lastcare;
	public String last_send;

	/**
	 * birthday_remind travels both ways. deleted_at, the three image fields, updated_at and userId
	 * are only read by setModel and never written by toJSON.
	 */
	public String birthday_remind;
	public String deleted_at;
	public String image_name;
	public String image_path;
	public String image_url;
	/**
	 * Extra key-value pairs. The no-argument constructor makes this an empty map, while the long
	 * constructor leaves it null. setModel sets it to null when the stored value is JSON null or
	 * cannot be parsed as a JSON object.
	 */
	public Map<String, String> other;
	public String updated_at;
	public String userId;
	/**
	 * These private fields go through toJSON and setModel like the public ones. Outside code can
	 * change them only through their setters.
	 */
	private String customer_id;
	private String desc;
	private String initial_id;
	private String picker_customer_id;
	private String picker_id;
	private String status;
	private String user_id;

	/**
	 * setModel builds this from the JSON text under the key "user", but toJSON never writes it.
	 */
	private UserInfo user;
	/**
	 * A second Customer nested inside this one. setModel fills it with a recursive setModel call,
	 * so any customer nested inside that one is parsed the same way.
	 */
	private Customer customer;


	/**
	 * Callers reach these only through their getters and setters. Neither JSON conversion touches
	 * them, and the numeric ones start at 0.
	 */
	private String fields;
	private int audit;
	private int flag;
	private String carduuid;
	private long createtime;
	private long updatetime;

	/**
	 * The coordinates are kept as text and passed through both conversions unchanged. Nothing in
	 * this class turns them into point.
	 */
	public String coordinate_x;
	public String coordinate_y;
	
	
	/**
	 * Transient, so a Customer restored by Java serialization has point null until setPoint is
	 * called. It is also outside both JSON conversions.
	 */
	private transient  GeoPoint point = null;
	
	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	/**
	 * Every field starts null except other, which gets an empty HashMap. As a result, toJSON on a
	 * fresh Customer emits only the base fields plus other as the text {}.
	 */
	public Customer() {
		firstName         = null;
		lastName          = null;
		sex               = null;
		company           = null;
		mobile            = null;
		email             = null;
		birthday          = null;
		customerGroup     = null;

		// amway fields
		amwayNO                     = null;
		amway_ref                   = null;
		amway_exp                   = null;
		chinese_id                  = null;
		amway_business              = null;
		amway_address               = null;
		amway_interested_products   = null;
		amway_level                 = null; 

		career            = null;//职业
		website           = null;//网址
		habits            = null;//爱好
		century           = null;//世纪
		life_status       = null;//人生阶段
		career_position   = null;//职务
		relationship_with_me = null;//与我关系
		career_path       = null;//职业道路
		family            = null;//家庭
		interest          = null;//兴趣
		phone             = null;//电话
		fax               = null;//传真
		qq                = null;//qq
		weibo             = null;//微博
		constellation     = null;//星座
		account           = null;//银行账户
		note              = null;//附注
		health_status     = null;//体质
		address           = null;//地址

		supplyAlertSwitch = null;
		supplyAlertTime   = null;
		supplyAlertRepeat = null;
		customer_level    = null;
		customer_type     = null;

		customerId = null;
		notNew     = null;
		isModified = null;
		created_at = null;
		name_pingying     = null;
		lastcare          = null;
		last_send         = null;
		birthday_remind   = null;
		deleted_at = null;
		image_name = null;
		image_path = null;
		image_url = null;
		other = new HashMap<String,String>();
		updated_at = null;
		userId = null;
		customer_id = null;
		desc = null;
		initial_id = null;
		picker_customer_id = null;
		picker_id = null;
		status = null;
		user_id = null;

		user = null;
		customer = null;

		coordinate_x = null;
		coordinate_y = null;

	}

	/**
	 * Fills the core profile and alert fields from positional arguments, so the argument order
	 * must match the parameter list exactly. Fields without a parameter keep their defaults; these
	 * include the amway group, nick_name, website, customerId and other. Because other stays null
	 * here, toJSON leaves that key out.
	 */
	public Customer(String _id, String _firstname, String _lastname,
			String _sex, String _company, String _mobile, String _email,
			String _birthday, String _customerGroup, String _career,
			String _habits, String _century, String _life_status,
			String _career_position, String _relationship_with_me,
			String _career_path, String _family, String _interest,
			String _phone, String _fax, String _qq, String _weibo,
			String _constellation, String _account, String _note,
			String _health_status, String _address, String _supplyAlertSwitch,
			String _supplyAlertTime, String _supplyAlertRepeat,
			String _customer_level, String _customer_type, String _notNew,
			String _isModified, String __created_at,String content) {

		// id is the field inherited from Model.
		id = _id;
		firstName            = _firstname;
		lastName             = _lastname;
		sex                  = _sex;
		company              = _company;
		mobile               = _mobile;
		email                = _email;
		birthday             = _birthday;
		customerGroup        = _customerGroup;
		career               = _career;
		habits               = _habits;
		century              = _century;
		life_status          = _life_status;
		career_position      = _career_position;
		relationship_with_me = _relationship_with_me;
		career_path          = _career_path;
		family               = _family;
		interest             = _interest;
		phone                = _phone;
		fax                  = _fax;
		qq                   = _qq;
		weibo                = _weibo;
		constellation        = _constellation;
		account              = _account;
		note                 = _note;
		health_status        = _health_status;
		address              = _address;

		supplyAlertSwitch    = _supplyAlertSwitch;
		supplyAlertTime      = _supplyAlertTime;
		supplyAlertRepeat    = _supplyAlertRepeat;
		customer_level       = _customer_level;
		customer_type        = _customer_type;

		notNew        = _notNew;
		isModified    = _isModified;
		created_at    = __created_at;
	}

	/**
	 * Absent and null fields both produce no key, so a reader cannot tell them apart. Every key is
	 * spelled exactly like its field. Since setModel reads some keys this method never writes, a
	 * toJSON then setModel pass does not carry the image fields, deleted_at, updated_at, userId or
	 * user.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		// The base object comes first. JSONObject.put overwrites an existing key, so any key
		// written below replaces a base key with the same name.
		JSONObject json = super.toJSON();
		if (firstName != null) {
			json.put("firstName", firstName);
		}
		if (lastName != null) {
			json.put("lastName", lastName);
		}
		if (sex != null) {
			json.put("sex", sex);
		}
		if (company != null) {
			json.put("company", company);
		}
		if (mobile != null) {
			json.put("mobile", mobile);
		}
		if (email != null) {
			json.put("email", email);
		}
		if (birthday != null) {
			json.put("birthday", birthday);
		}
		if (customerGroup != null) {
			json.put("customerGroup", customerGroup);
		}
		if (nick_name != null) {
			json.put("nick_name", nick_name);
		}
		if (interested_class != null) {
			json.put("interested_class", interested_class);
		}
		if (weixin != null) {
			json.put("weixin", weixin);
		}

		// amway fields
		if (amwayNO != null) {
			json.put("amwayNO", amwayNO);
		}
		if (amway_ref != null) {
			json.put("amway_ref", amway_ref);
		}
		if (amway_exp != null) {
			json.put("amway_exp", amway_exp);
		}
		if (chinese_id != null) {
			json.put("chinese_id", chinese_id);
		}
		if (amway_business != null) {
			json.put("amway_business", amway_business);
		}
		if (amway_address != null) {
			json.put("amway_address", amway_address);
		}
		if (amway_interested_products != null) {
			json.put("amway_interested_products", amway_interested_products);
		}
		if (amway_level != null) {
			json.put("amway_level", amway_level);
		}

		if (career != null) {
			json.put("career", career);
		}
		if (website != null) {
			json.put("website", website);
		}
		if (habits != null) {
			json.put("habits", habits);
		}
		if (century != null) {
			json.put("century", century);
		}
		if (life_status != null) {
			json.put("life_status", life_status);
		}
		if (career_position != null) {
			json.put("career_position", career_position);
		}
		if (relationship_with_me != null) {
			json.put("relationship_with_me", relationship_with_me);
		}
		if (career_path != null) {
			json.put("career_path", career_path);
		}
		if (family != null) {
			json.put("family", family);
		}
		if (interest != null) {
			json.put("interest", interest);
		}
		if (phone != null) {
			json.put("phone", phone);
		}
		if (fax != null) {
			json.put("fax", fax);
		}
		if (qq != null) {
			json.put("qq", qq);
		}
		if (weibo != null) {
			json.put("weibo", weibo);
		}
		if (constellation != null) {
			json.put("constellation", constellation);
		}
		if (account != null) {
			json.put("account", account);
		}
		if (note != null) {
			json.put("note", note);
		}
		if (health_status != null) {
			json.put("health_status", health_status);
		}
		if (address != null) {
			json.put("address", address);
		}
		if (supplyAlertSwitch != null) {
			json.put("supplyAlertSwitch", supplyAlertSwitch);
		}
		if (supplyAlertTime != null) {
			json.put("supplyAlertTime", supplyAlertTime);
		}
		if (supplyAlertRepeat != null) {
			json.put("supplyAlertRepeat", supplyAlertRepeat);
		}
		if (customer_level != null) {
			json.put("customer_level", customer_level);
		}
		if (customer_type != null) {
			json.put("customer_type", customer_type);
		}
		if (notNew != null) {
			json.put("notNew", notNew);
		}
		if (isModified != null) {
			json.put("isModified", isModified);
		}
		if (created_at != null) {
			json.put("created_at", created_at);
		}
		if (customerId != null) {
			json.put("customerId", customerId);
		}
		if (customer_id != null) {
			json.put("customer_id", customer_id);
		}
		if (desc != null) {
			json.put("desc", desc);
		}
		if (initial_id != null) {
			json.put("initial_id", initial_id);
		}
		if (picker_customer_id != null) {
			json.put("picker_customer_id", picker_customer_id);
		}
		if (picker_id != null) {
			json.put("picker_id", picker_id);
		}
		if (status != null) {
			json.put("status", status);
		}
		if (user_id != null) {
			json.put("user_id", user_id);
		}
		if (other != null) {
			// The map is stored as a string holding a JSON object, not as a nested object. For a
			// map {a=1}, the value is the text {"a":"1"}, which setModel turns back into a map
			// with new JSONObject.
			json.put("other", MapToJSON(other).toString());
		}
		if (last_send != null) {
			json.put("last_send", last_send);
		}
		if (lastcare != null) {
			json.put("lastcare", lastcare);
		}
		if (birthday_remind != null) {
			json.put("birthday_remind", birthday_remind);
		}

		if (customer != null) {
			json.put("customer", customer);
		}
		if (coordinate_x != null) {
			json.put("coordinate_x", coordinate_x);
		}
		if (coordinate_y != null) {
			json.put("coordinate_y", coordinate_y);
		}

		return json;
	}

	/**
	 * Only keys present in json are touched, so calling this on an existing object merges: a field
	 * whose key is missing keeps its old value. With the Android org.json library, getString
	 * returns any value as text and a JSON null as the text "null". That is why both a JSON null
	 * and a literal "null" string clear the field. The has check comes first because getString
	 * throws JSONException for a missing key.
	 */
	@Override
	public void setModel(JSONObject json) throws JSONException {
		// The base-class keys are read before any of the fields below.
		super.setModel(json);

		if (json.has("firstName")) {
			if (json.getString("firstName") != null
					&& !"null".equals(json.getString("firstName"))) {
				this.firstName = json.getString("firstName");
			} else {
				// firstName alone becomes an empty string rather than null here. With a JSON null
				// firstName and lastName "Li", fullName then gives "Li".
				this.firstName = "";
			}
		}
		if (json.has("weixin")) {
			if (json.getString("weixin") != null
					&& !"null".equals(json.getString("weixin"))) {
				this.weixin = json.getString("weixin");
			} else {
				this.weixin = null;
			}
		}
		if (json.has("nick_name")) {
			if (json.getString("nick_name") != null
					&& !"null".equals(json.getString("nick_name"))) {
				this.nick_name = json.getString("nick_name");
			} else {
				this.nick_name = null;
			}
		}

		if (json.has("lastName")) {
			if (json.getString("lastName") != null
					&& !"null".equals(json.getString("lastName"))) {
				this.lastName = json.getString("lastName");
			} else {
				this.lastName = null;
			}
		}
		if (json.has("sex")) {
			if (json.getString("sex") != null
					&& !"null".equals(json.getString("sex"))) {
				this.sex = json.getString("sex");
			} else {
				this.sex = null;
			}
		}
		if (json.has("company")) {
			if (json.getString("company") != null
					&& !"null".equals(json.getString("company"))) {
				this.company = json.getString("company");
			} else {
				this.company = null;
			}
		}
		if (json.has("mobile")) {
			if (json.getString("mobile") != null
					&& !"null".equals(json.getString("mobile"))) {
				this.mobile = json.getString("mobile");
			} else {
				this.mobile = null;
			}
		}
		if (json.has("email")) {
			if (json.getString("email") != null
					&& !"null".equals(json.getString("email"))) {
				this.email = json.getString("email");
			} else {
				this.email = null;
			}
		}
		if (json.has("birthday")) {
			if (json.getString("birthday") != null
					&& !"null".equals(json.getString("birthday"))) {
				this.birthday = json.getString("birthday");
			} else {
				this.birthday = null;
			}
		}
		if (json.has("customerGroup")) {
			if (json.getString("customerGroup") != null
					&& !"null".equals(json.getString("customerGroup"))) {
				this.customerGroup = json.getString("customerGroup");
			} else {
				this.customerGroup = null;
			}
		}

		if (json.has("amwayNO")) {
			if (json.getString("amwayNO") != null
					&& !"null".equals(json.getString("amwayNO"))) {
				this.amwayNO = json.getString("amwayNO");
			} else {
				this.amwayNO = null;
			}
		}
		if (json.has("amway_ref")) {
			if (json.getString("amway_ref") != null
					&& !"null".equals(json.getString("amway_ref"))) {
				this.amway_ref = json.getString("amway_ref");
			} else {
				this.amway_ref = null;
			}
		}
		if (json.has("amway_exp")) {
			if (json.getString("amway_exp") != null
					&& !"null".equals(json.getString("amway_exp"))) {
				this.amway_exp = json.getString("amway_exp");
			} else {
				this.amway_exp = null;
			}
		}
		if (json.has("chinese_id")) {
			if (json.getString("chinese_id") != null
					&& !"null".equals(json.getString("chinese_id"))) {
				this.chinese_id = json.getString("chinese_id");
			} else {
				this.chinese_id = null;
			}
		}
		if (json.has("amway_business")) {
			if (json.getString("amway_business") != null
					&& !"null".equals(json.getString("amway_business"))) {
				this.amway_business = json.getString("amway_business");
			} else {
				this.amway_business = null;
			}
		}
		if (json.has("amway_address")) {
			if (json.getString("amway_address") != null
					&& !"null".equals(json.getString("amway_address"))) {
				this.amway_address = json.getString("amway_address");
			} else {
				this.amway_address = null;
			}
		}
		if (json.has("amway_interested_products")) {
			if (json.getString("amway_interested_products") != null
					&& !"null".equals(json.getString("amway_interested_products"))) {
				this.amway_interested_products = json.getString("amway_interested_products");
			} else {
				this.amway_interested_products = null;
			}
		}
		if (json.has("amway_level")) {
			if (json.getString("amway_level") != null
					&& !"null".equals(json.getString("amway_level"))) {
				this.amway_level = json.getString("amway_level");
			} else {
				this.amway_level = null;
			}
		}

		if (json.has("career")) {
			if (json.getString("career") != null
					&& !"null".equals(json.getString("career"))) {
				this.career = json.getString("career");
			} else {
				this.career = null;
			}
		}
		if (json.has("website")) {
			if (json.getString("website") != null
					&& !"null".equals(json.getString("website"))) {
				this.website = json.getString("website");
			} else {
				this.website = null;
			}
		}
		if (json.has("habits")) {
			if (json.getString("habits") != null
					&& !"null".equals(json.getString("habits"))) {
				this.habits = json.getString("habits");
			} else {
				this.habits = null;
			}
		}
		if (json.has("century")) {
			if (json.getString("century") != null
					&& !"null".equals(json.getString("century"))) {
				this.century = json.getString("century");
			} else {
				this.century = null;
			}
		}
		if (json.has("life_status")) {
			if (json.getString("life_status") != null
					&& !"null".equals(json.getString("life_status"))) {
				this.life_status = json.getString("life_status");
			} else {
				this.life_status = null;
			}
		}
		if (json.has("career_position")) {
			if (json.getString("career_position") != null
					&& !"null".equals(json.getString("career_position"))) {
				this.career_position = json.getString("career_position");
			} else {
				this.career_position = null;
			}
		}
		if (json.has("relationship_with_me")) {
			if (json.getString("relationship_with_me") != null
					&& !"null".equals(json.getString("relationship_with_me"))) {
				this.relationship_with_me = json
						.getString("relationship_with_me");
			} else {
				this.relationship_with_me = null;
			}
		}
		if (json.has("career_path")) {
			if (json.getString("career_path") != null
					&& !"null".equals(json.getString("career_path"))) {
				this.career_path = json.getString("career_path");
			} else {
				this.career_path = null;
			}
		}
		if (json.has("family")) {
			if (json.getString("family") != null
					&& !"null".equals(json.getString("family"))) {
				this.family = json.getString("family");
			} else {
				this.family = null;
			}
		}
		if (json.has("interest")) {
			if (json.getString("interest") != null
					&& !"null".equals(json.getString("interest"))) {
				this.interest = json.getString("interest");
			} else {
				this.interest = null;
			}
		}
		if (json.has("phone")) {
			if (json.getString("phone") != null
					&& !"null".equals(json.getString("phone"))) {
				this.phone = json.getString("phone");
			} else {
				this.phone = null;
			}
		}
		if (json.has("fax")) {
			if (json.getString("fax") != null
					&& !"null".equals(json.getString("fax"))) {
				this.fax = json.getString("fax");
			} else {
				this.fax = null;
			}
		}
		if (json.has("qq")) {
			if (json.getString("qq") != null
					&& !"null".equals(json.getString("qq"))) {
				this.qq = json.getString("qq");
			} else {
				this.qq = null;
			}
		}
		if (json.has("weibo")) {
			if (json.getString("weibo") != null
					&& !"null".equals(json.getString("weibo"))) {
				this.weibo = json.getString("weibo");
			} else {
				this.weibo = null;
			}
		}
		if (json.has("constellation")) {
			if (json.getString("constellation") != null
					&& !"null".equals(json.getString("constellation"))) {
				this.constellation = json.getString("constellation");
			} else {
				this.constellation = null;
			}
		}
		if (json.has("account")) {
			if (json.getString("account") != null
					&& !"null".equals(json.getString("account"))) {
				this.account = json.getString("account");
			} else {
				this.account = null;
			}
		}
		if (json.has("note")) {
			if (json.getString("note") != null
					&& !"null".equals(json.getString("note"))) {
				this.note = json.getString("note");
			} else {
				this.note = null;
			}
		}
		if (json.has("health_status")) {
			if (json.getString("health_status") != null
					&& !"null".equals(json.getString("health_status"))) {
				this.health_status = json.getString("health_status");
			} else {
				this.health_status = null;
			}
		}
		if (json.has("address")) {
			if (json.getString("address") != null
					&& !"null".equals(json.getString("address"))) {
				this.address = json.getString("address");
			} else {
				this.address = null;
			}
		}
		if (json.has("supplyAlertSwitch")) {
			if (json.getString("supplyAlertSwitch") != null
					&& !"null".equals(json.getString("supplyAlertSwitch"))) {
				this.supplyAlertSwitch = json.getString("supplyAlertSwitch");
			} else {
				this.supplyAlertSwitch = null;
			}
		}
		if (json.has("supplyAlertTime")) {
			if (json.getString("supplyAlertTime") != null
					&& !"null".equals(json.getString("supplyAlertTime"))) {
				this.supplyAlertTime = json.getString("supplyAlertTime");
			} else {
				this.supplyAlertTime = null;
			}
		}
		if (json.has("supplyAlertRepeat")) {
			if (json.getString("supplyAlertRepeat") != null
					&& !"null".equals(json.getString("supplyAlertRepeat"))) {
				this.supplyAlertRepeat = json.getString("supplyAlertRepeat");
			} else {
				this.supplyAlertRepeat = null;
			}
		}
		if (json.has("customer_level")) {
			if (json.getString("customer_level") != null
					&& !"null".equals(json.getString("customer_level"))) {
				this.customer_level = json.getString("customer_level");
			} else {
				this.customer_level = null;
			}
		}
		if (json.has("customer_type")) {
			if (json.getString("customer_type") != null
					&& !"null".equals(json.getString("customer_type"))) {
				this.customer_type = json.getString("customer_type");
			} else {
				this.customer_type = null;
			}
		}
		if (json.has("customerId")) {
			if (json.getString("customerId") != null
					&& !"null".equals(json.getString("customerId"))) {
				this.customerId = json.getString("customerId");
			} else {
				this.customerId = null;
			}
		}
		if (json.has("birthday_remind")) {
			if (json.getString("birthday_remind") != null
					&& !"null".equals(json.getString("birthday_remind"))) {
				this.birthday_remind = json.getString("birthday_remind");
			} else {
				this.birthday_remind = null;
			}
		}
		if (json.has("deleted_at")) {
			if (json.getString("deleted_at") != null
					&& !"null".equals(json.getString("deleted_at"))) {
				this.deleted_at = json.getString("deleted_at");
			} else {
				this.deleted_at = null;
			}
		}
		if (json.has("image_name")) {
			if (json.getString("image_name") != null
					&& !"null".equals(json.getString("image_name"))) {
				this.image_name = json.getString("image_name");
			} else {
				this.image_name = null;
			}
		}
		if (json.has("image_path")) {
			if (json.getString("image_path") != null
					&& !"null".equals(json.getString("image_path"))) {
				this.image_path = json.getString("image_path");
			} else {
				this.image_path = null;
			}
		}
		if (json.has("image_url")) {
			if (json.getString("image_url") != null
					&& !"null".equals(json.getString("image_url"))) {
				this.image_url = json.getString("image_url");
			} else {
				this.image_url = null;
			}
		}
		// getString returns the JSON text whether other arrives as a string or as a nested object,
		// so both forms parse. For {"k":"v"}, the map becomes k mapped to "v".
		if (json.has("other")) {
			if (json.getString("other") != null
					&& !"null".equals(json.getString("other"))) {
				try {
					this.other = JSONToMap(new JSONObject(json
							.getString("other")));
				} catch (JSONException e) {
					e.printStackTrace();
					// A value that is not a JSON object is caught here: the stack trace is
					// printed, other becomes null, and the rest of the fields are still read.
					this.other = null;
				}
			} else {
				this.other = null;
			}
		}
		if (json.has("updated_at")) {
			if (json.getString("updated_at") != null
					&& !"null".equals(json.getString("updated_at"))) {
				this.updated_at = json.getString("updated_at");
			} else {
				this.updated_at = null;
			}
		}
		if (json.has("userId")) {
			if (json.getString("userId") != null
					&& !"null".equals(json.getString("userId"))) {
				this.userId = json.getString("userId");
			} else {
				this.userId = null;
			}
		}
		if (json.has("customer_id")) {
			if (json.getString("customer_id") != null
					&& !"null".equals(json.getString("customer_id"))) {
				this.customer_id = json.getString("customer_id");
			} else {
				this.customer_id = null;
			}
		}
		if (json.has("desc")) {
			if (json.getString("desc") != null
					&& !"null".equals(json.getString("desc"))) {
				this.desc = json.getString("desc");
			} else {
				this.desc = null;
			}
		}
		if (json.has("initial_id")) {
			if (json.getString("initial_id") != null
					&& !"null".equals(json.getString("initial_id"))) {
				this.initial_id = json.getString("initial_id");
			} else {
				this.initial_id = null;
			}
		}
		if (json.has("picker_customer_id")) {
			if (json.getString("picker_customer_id") != null
					&& !"null".equals(json.getString("picker_customer_id"))) {
				this.picker_customer_id = json.getString("picker_customer_id");
			} else {
				this.picker_customer_id = null;
			}
		}
		if (json.has("picker_id")) {
			if (json.getString("picker_id") != null
					&& !"null".equals(json.getString("picker_id"))) {
				this.picker_id = json.getString("picker_id");
			} else {
				this.picker_id = null;
			}
		}
		if (json.has("status")) {
			if (json.getString("status") != null
					&& !"null".equals(json.getString("status"))) {
				this.status = json.getString("status");
			} else {
				this.status = null;
			}
		}
		if (json.has("user_id")) {
			if (json.getString("user_id") != null
					&& !"null".equals(json.getString("user_id"))) {
				this.user_id = json.getString("user_id");
			} else {
				this.user_id = null;
			}
		}
		if (json.has("lastcare")) {
			if (json.getString("lastcare") != null
					&& !"null".equals(json.getString("lastcare"))) {
				this.lastcare = json.getString("lastcare");
			} else {
				this.lastcare = null;
			}
		}
		if (json.has("last_send")) {
			if (json.getString("last_send") != null
					&& !"null".equals(json.getString("last_send"))) {
				this.last_send = json.getString("last_send");
			} else {
				this.last_send = null;
			}
		}
		if (json.has("user")) {
			if (json.getString("user") != null
					&& !"null".equals(json.getString("user"))) {
				this.user = new UserInfo();
				// StringToUser catches its own JSONException. A malformed user value therefore
				// yields an empty or partly filled UserInfo instead of an exception escaping from
				// this method.
				this.user = this.StringToUser(json.getString("user"));
			} else {
				this.user = null;
			}
		}
		if (json.has("customer")) {
			if (json.getString("customer") != null
					&& !"null".equals(json.getString("customer"))) {
				// Unlike other and user, a customer value that is not valid JSON makes new
				// JSONObject throw. That JSONException leaves setModel at this point, with every
				// earlier field already set and the coordinates not yet read.
				this.customer = new Customer();
				this.customer.setModel(new JSONObject(json
						.getString("customer")));
			} else {
				this.customer = null;
			}
		}
		if (json.has("coordinate_x")) {
			if (json.getString("coordinate_x") != null
					&& !"null".equals(json.getString("coordinate_x"))) {
				this.coordinate_x = json.getString("coordinate_x");
			} else {
				this.coordinate_x = null;
			}
		}
		if (json.has("coordinate_y")) {
			if (json.getString("coordinate_y") != null
					&& !"null".equals(json.getString("coordinate_y"))) {
				this.coordinate_y = json.getString("coordinate_y");
			} else {
				this.coordinate_y = null;
			}
		}
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInitial_id() {
		return initial_id;
	}

	public void setInitial_id(String initial_id) {
		this.initial_id = initial_id;
	}

	public String getPicker_customer_id() {
		return picker_customer_id;
	}

	public void setPicker_customer_id(String picker_customer_id) {
		this.picker_customer_id = picker_customer_id;
	}

	public String getPicker_id() {
		return picker_id;
	}

	public void setPicker_id(String picker_id) {
		this.picker_id = picker_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * orders, notes and tasks are plain strings reached only through their accessors. Neither JSON
	 * conversion includes them.
	 */
	private String orders;
	private String notes;
	private String tasks;

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getTasks() {
		return tasks;
	}

	public void setTasks(String tasks) {
		this.tasks = tasks;
	}


	/**
	 * Map转JSON（无解码编码）
	 *
	 * @param map
	 * @return
	 * @throws JSONException
	 */
	private JSONObject MapToJSON(Map<String, String> map) throws JSONException {
		// Entries are copied in HashMap iteration order, so the key order in the resulting text is
		// not fixed. In org.json, put with a null value removes the key, so an entry mapped to
		// null is left out.
		JSONObject json = new JSONObject();
		Set<String> keys = map.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			String value = map.get(key);
			json.put(key, value);
		}
		return json;
	}

	/**
	 *JSON 转Map
	 *
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private Map<String, String> JSONToMap(JSONObject json) throws JSONException {
		// Every value goes through getString, so numbers, booleans and nested objects become their
		// text and a JSON null becomes "null". For {"n":5}, the map holds n mapped to "5".
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Keys are unique within a JSONObject, so each put adds a new entry and overwrites
			// nothing.
			String value = json.getString(key);
			map.put(key, value);
		}
		return map;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * Always returns a non-null UserInfo. When s is not a JSON object, the JSONObject constructor
	 * throws, the trace is printed and an empty UserInfo is returned. A failure inside setModel
	 * returns one that is partly filled.
	 */
	private UserInfo StringToUser(String s) {
		UserInfo user = new UserInfo();
		try {
			JSONObject json = new JSONObject(s);
			user.setModel(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/** firstName followed by lastName; a missing lastName adds nothing. */
	public String fullName() {
		// No separator is inserted, so "Wang" and "Fang" give "WangFang". Java string
		// concatenation turns a null firstName into the text null at the front.
		return firstName + (lastName != null ? lastName : "");
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCarduuid() {
		return carduuid;
	}

	public void setCarduuid(String carduuid) {
		this.carduuid = carduuid;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
