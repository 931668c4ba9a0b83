// Stand-in for the Maketion card scanner's card record.
package cn.maketion.uploadSdk;

public class MkxCard {
	public String carduuid;
	public String name;
	public String duty;
	public String mobile1;
	public String mobile2;
	public String tel1;
	public String tel2;
	public String email;
	public String fax;
	public String cname;
	public String address;
	public String website;
	public String logo;
	public long createtime;
	public long updatetime;
	public String fields;
	public int audit;
	public int flag;
}
