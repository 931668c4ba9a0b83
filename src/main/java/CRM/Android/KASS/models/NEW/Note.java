/*
 * Represents a customer note with its content location, timestamps and order links, plus in-memory
 * lists of voice-record and picture file paths. toJSON and setModel carry the string fields except
 * notNew and isModified, plus a nested customer; toJSON also leaves out id, the path lists and
 * bPointClicked. The delete helpers remove the listed files from disk and then empty the lists.
 * DeleteNodeInfor runs the picture cleanup and then the record cleanup.
 */
package CRM.Android.KASS.models.NEW;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Note extends Model implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public static final String talbename = "notes";

	public String customer_id;
	public String content_id;
	public String content_type;
	public String content_path;
	public String created_time;
	public String last_updated;
	public String note_title;
	/**
	 * Local flag only; neither toJSON nor setModel touches it.
	 */
	public Boolean bPointClicked = false;
	
	/**
	 * Entries are later handed to DeleteFile as file-system paths.
	 */
	private ArrayList<String> ArrayRecord = new ArrayList<String>();	//VOICE NAME
	private ArrayList<String> ArrayPicture = new ArrayList<String>();  //PICTURE NAME
	
	public String orders_id;
	public String dbId;
	public String userId;
	public String new_order_id;
	public String notNew;
	public String isModified;
	private Customer customer;
	
	
	public Note() 
	{
		this.id = null;
		
		this.customer_id = null;
		this.content_id = null;
		this.content_type = null;
		this.content_path = null;
		this.created_time = null;
		this.last_updated = null;
		this.note_title = null;

		this.ArrayRecord.clear();
		this.ArrayPicture.clear();
		
		this.orders_id = null;
		this.dbId = null;
		this.userId = null;
		this.new_order_id = null;
		this.customer = null;
	}

	
	/**
	 * notNew and isModified are set here, but toJSON does not write them, and dbId, userId,
	 * new_order_id and customer stay null.
	 */
	public Note(	
			String id, 
			String customer_id, 
			String orders_id,
			String content_id, 
			String content_type, 
			String content_path,
			String created_time,
			String last_updated,
			String note_title,
			String notNew,
			String isModified) 
	{
		this.id = id;
		this.customer_id = customer_id;
		this.orders_id = orders_id;
		this.content_id = content_id;
		this.content_type = content_type;
		this.content_path = content_path;
		this.created_time = created_time;
		this.last_updated = last_updated;
		this.note_title = note_title;
		this.notNew = notNew;
		this.isModified = isModified;
	}

	
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();

		if(this.customer_id != null) json.put("customer_id", customer_id);
		if(this.orders_id != null) json.put("orders_id", orders_id);
		if(this.content_id != null) json.put("content_id", content_id);
		if(this.content_type != null) json.put("content_type", content_type);
		if(this.content_path != null) json.put("content_path", content_path);
		if(this.created_time != null) json.put("created_time", created_time);
		if(this.last_updated != null) json.put("last_updated", last_updated);
		if(this.note_title != null) json.put("note_title", note_title);
		if(this.dbId != null) json.put("dbId", dbId);
		if(this.userId != null) json.put("userId", userId);
		if(this.new_order_id != null) json.put("new_order_id", new_order_id);
		if(this.customer != null) json.put("customer", customer);
		
		return json;
	}

	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);

		// Repeats the id rule that super.setModel just applied, so the result does not change.
		if(json.has("id")) {
			if (json.getString("id") != null && !"null".equals(json.getString("id")))
			{
				this.id = json.getString("id");
			}
			else {
				this.id = null;				
			}
		}
		
		if(json.has("customer_id")) {
			if (json.getString("customer_id") != null && !"null".equals(json.getString("customer_id")))
			{
				customer_id =json.getString("customer_id" );
			}
			else {
				customer_id = null;				
			}
		}
			
		if(json.has("orders_id")) {		
			if (json.getString("orders_id" ) != null && !"null".equals(json.getString("orders_id" )))
			{
				orders_id = json.getString("orders_id" );
			}
			else {
				orders_id = null;				
			}
		}
			
		if(json.has("content_id")) {		
			if (json.getString("content_id" ) != null && !"null".equals(json.getString("content_id" )))
			{
				content_id = json.getString("content_id" );
			}
			else {
				content_id = null;				
			}
		}
		
		if(json.has("content_type")) {		
			if (json.getString("content_type" ) != null && !"null".equals(json.getString("content_type" )))
			{
				content_type = json.getString("content_type" );
			}
			else {
				content_type = null;				
			}
		}
		
		if(json.has("content_path")) {		
			if (json.getString("content_path" ) != null && !"null".equals(json.getString("content_path" )))
			{
				content_path = json.getString("content_path" );
			}
			else {
				content_path = null;				
			}
		}
		
		if(json.has("created_time")) {		
			if (json.getString("created_time" ) != null && !"null".equals(json.getString("created_time" )))
			{
				created_time = json.getString("created_time" );
			}
			else {
				created_time = null;				
			}
		}
		
		if(json.has("last_updated")) {		
			if (json.getString("last_updated" ) != null && !"null".equals(json.getString("last_updated" )))
			{
				last_updated = json.getString("last_updated" );
			}
			else {
				last_updated = null;				
			}
		}
		
		if(json.has("note_title")) {		
			if (json.getString("note_title" ) != null && !"null".equals(json.getString("note_title" )))
			{
				note_title = json.getString("note_title" );
			}
			else {
				note_title = null;				
			}
		}
		
		if(json.has("dbId")) {		
			if (json.getString("dbId" ) != null && !"null".equals(json.getString("dbId" )))
			{
				dbId = json.getString("dbId" );
			}
			else {
				dbId = null;				
			}
		}
		
		if(json.has("userId")) {		
			if (json.getString("userId" ) != null && !"null".equals(json.getString("userId" )))
			{
				userId = json.getString("userId" );
			}
			else {
				userId = null;				
			}
		}
		
		if(json.has("new_order_id")) {		
			if (json.getString("new_order_id" ) != null && !"null".equals(json.getString("new_order_id" )))
			{
				new_order_id = json.getString("new_order_id" );
			}
			else {
				new_order_id = null;				
			}
		}
		
		if(json.has("customer")) {		
			// getString turns a nested customer object into its JSON text, which StringToCustomer
			// parses again into a new Customer; a JSON null clears customer.
			if (json.getString("customer" ) != null && !"null".equals(json.getString("customer" )))
			{
				customer = StringToCustomer(json.getString("customer"));
			}
			else {
				customer = null;
			}
		}
	}
	
	public Customer getCustomer()
	{
		return customer;
	}
	
	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}
	
	
	public void SetPicture(String strName) 
	{
		ArrayPicture.add(strName);
	}

	public int GetPictureSize() 
	{
		return ArrayPicture.size();
	}

	public void DeletePictureName(int nIndex)
	{
		// Out-of-range indexes are ignored rather than throwing; later names shift down by one.
		if (nIndex >= 0 && nIndex < ArrayPicture.size())
		{
			ArrayPicture.remove(nIndex);	
		}
	}
	
	public String GetPictureName(int nIndex)
	{
		String strVoicePath = null;
		// Returns null for an index outside the list, which DeleteFile then skips.
		if (nIndex >= 0 && nIndex < ArrayPicture.size())
		{
			strVoicePath = ArrayPicture.get(nIndex);
		}
		
		return strVoicePath;
	}
	
	public void SetRecord(String strName)
	{
		ArrayRecord.add(strName);
	}
	
	public int GetRecordSize()
	{
		return ArrayRecord.size();
	}
	
	public String GetRecordName(int nIndex)
	{
		String strVoicePath = null;
		// Same bounds rule as GetPictureName: an out-of-range index gives null.
		if (nIndex >= 0 && nIndex < ArrayRecord.size())
		{
			strVoicePath = ArrayRecord.get(nIndex);
		}
		return strVoicePath;
	}
	
	public void DeleteRecordName(int nIndex)
	{
		ArrayRecord.clear();
	}
	
	public void DeletePictureInfor()
	{
		// Size is read once before the loop, and every listed file is attempted; the names are
		// cleared even if a deletion fails.
		int nSize = ArrayPicture.size();
		for (int i = 0; i < nSize; i++)
		{
			DeleteFile(GetPictureName(i));
		}
		ArrayPicture.clear();
	}
	
	public void DeleteRecordInfor()
	{
		int nSize = ArrayRecord.size();
		if (nSize > 0)
		{
			// Only the file at index 0 is removed from disk, and then all record names are
			// cleared; an empty list is left alone.
			DeleteFile(GetRecordName(0));
			ArrayRecord.clear();
		}
	}
	
	public void DeleteNodeInfor()
	{
		// Pictures are cleaned up first, then the voice record.
		DeletePictureInfor();
		
		DeleteRecordInfor();
	}
	
	public void DeleteFile(String strPath)
	{
		// A null path is skipped, and a path with no existing file is a no-op; the boolean from
		// delete is ignored, so a failed deletion is silent.
		if (strPath != null)
		{
			File file = new File(strPath);
			
			if (file.exists())
			{
				file.delete();
			}
		}
	}
	
	public Customer StringToCustomer(String customerString) throws JSONException{
		// A fresh Customer is filled from the parsed text; malformed JSON makes the JSONObject
		// constructor throw JSONException.
		Customer customer = new Customer();
		customer.setModel(new JSONObject(customerString));
		return customer;
	}

}
