/*
 * Shows a paged, pull-to-refresh list of notes for one customer or one order, chosen by the intent
 * extras read in onCreate. buildNoteList fetches one page through CustomerNet or OrderNet and
 * either replaces NoteList (cursor 0) or appends to it. After every fetch, UpdateNotesInfdor
 * rescans the local recording and picture directories and attaches matching files to notes by id.
 * Adding a note opens NoteAddActivity, whose result is merged in onActivityResult. Leaving the
 * screen returns the note count to the caller under result code 3 or 6.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.NoteNewAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.util.BitmapManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteManagerActivity extends BaseActivity {
	public String TAG = "NoteManagerActivity";

	private MobileHeader mobileHeader;
	private PullToRefreshListView listview_notes;
	private NoteNewAdapter noteadapter;
	/**
	 * Backing list shared with the adapter; it is replaced on a cursor-0 fetch and grown on
	 * paging.
	 */
	ArrayList<Note> NoteList = new ArrayList<Note>();
	
	/**
	 * Total shown by the adapter; in customer mode it comes from the server's total, in order mode
	 * from the page size.
	 */
	public int count = 0;
	/**
	 * Used both as the request code for NoteAddActivity and as the result code matched in
	 * onActivityResult.
	 */
	private static final int NotesAdd = 1;
	private static final int NotesView = 2;
	private String customerID = null;
	private String customerName = null;
	private String orderID = null;
	Customer customer;
	Order order;
	LoadingView loadingView;

	private String rootpath = null;

	/**
	 * Directories scanned for per-note recordings and large pictures; file names there start with
	 * the note id followed by an underscore.
	 */
	private String localUrl_noterecord = Configuration.LOCAL_NOTE_RECORD_URL;
	private String localURL_bigphoto = Configuration.LOCAL_NOTE_IMAGE_URL;
	private String localURL_smallphoto =Configuration.LOCAL_NOTE_IMAGE_SMALL_URL;
	/**
	 * Bare file names from the last directory scans, rebuilt by UpdateNotesInfdor.
	 */
	private ArrayList<String > ArrayRecord= new ArrayList<String>();
	private ArrayList<String > ArrayPicture= new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_main);
		
		// Customer mode is chosen when a "Customer" extra exists; otherwise order mode is used if
		// "orderId" exists. buildNoteList picks its branch only by whether customer is null.
		if (getIntent().hasExtra("Customer")) {
			customer = (Customer) getIntent().getSerializableExtra("Customer");
			customerID = getIntent().getStringExtra("customerID");
			customerName = getIntent().getStringExtra("customerName");
		}else if(getIntent().hasExtra("orderId")){
			orderID = getIntent().getStringExtra("orderId");
			customerID = getIntent().getStringExtra("customerId");
			order = (Order)getIntent().getSerializableExtra("order");
		}

		initBar();
		findViews();
		addListeners();

		// Cursor 0 requests the first page and resets the list.
		buildNoteList(getAuthToken(),0);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public View emptyView;
	
	/**
	 * Builds the placeholder shown when the list has no rows. Its button opens NoteAddActivity
	 * like the add action. It is added to the list's parent at full width and height so it can
	 * overlay the list.
	 */
	public void setListViewEmpty(){
		emptyView = LayoutInflater.from(this).inflate(R.layout.emptyview, null);
		Button button = (Button) emptyView.findViewById(R.id.emptyview_button);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NoteManagerActivity.this,NoteAddActivity.class);
				intent.putExtra("customerID", customerID );
				Bundle bundle=new Bundle();
				bundle.putBoolean("addNote", true);
				intent.putExtras(bundle);
				if(customer!=null){
					intent.putExtra("customer_id", customer.customerId);
				}
				
				if(orderID != null){
					intent.putExtra("orderID", orderID);
				}
				intent.putExtra("order", order);
				intent.putExtra("customerName", customerName);
				startActivityForResult(intent,NotesAdd);}
		});
		button.setText("添加笔记");

		
		// The decoded background bitmap is cached in the app cache under a fixed key, so later
		// calls reuse it instead of decoding again.
		if ( MyApp.getCache().isCached("R.drawable.noteempty")) {
			Bitmap tBitmap = MyApp.getCache().get("R.drawable.noteempty");
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap ));
		} else {
			Bitmap tBitmap = BitmapManager.readBitMap(this, R.drawable.noteempty, null);
			emptyView
					.setBackgroundDrawable(new BitmapDrawable(tBitmap));
			MyApp.getCache().put("R.drawable.noteempty", tBitmap);
		}
		ViewGroup parent = (ViewGroup) listview_notes.getParent();
		parent.addView(emptyView,new ViewGroup.LayoutParams(-1,-1));
		listview_notes.setEmptyView(emptyView);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed here. With no customerID, result 6 (3 + 3) carries getCount().
		// Otherwise result 3 carries the adapter's count field. The CustomerHomePageActivity
		// intent only carries data to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( customerID == null ){
				Intent _intent = new Intent();
				if(null != noteadapter) {
					_intent.putExtra("notecount", noteadapter.getCount() + "");
				}
				setResult(3 + 3, _intent);
				finish();
			}else{
				if(customerID !=null){
					Intent _intent = new Intent(this,CustomerHomePageActivity.class);
					if(null != noteadapter) {
						_intent.putExtra("notecount", noteadapter.count + "");
					}
					setResult(3, _intent);
					finish();
				}
			}
			
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void addListeners() {
		// BOTH enables pull-down (reload from the start) and pull-up (load older notes).
		listview_notes.setMode(PullToRefreshBase.Mode.BOTH);
		listview_notes
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						buildNoteList(((MyApp) getApplication()).getAuthToken(),0);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Paging uses the id of the last visible note as the cursor. An empty
						// adapter just stops the spinner, and if there is no adapter yet nothing
						// is requested.
						if (noteadapter != null ) {
							if( noteadapter.getCount() == 0){
								listview_notes.onRefreshComplete();
							}else{
								try {
									// Example: if the last note has id "57", buildNoteList
									// receives 57 and asks for notes after it, appending the
									// results.
									buildNoteList(((MyApp) getApplication()).getAuthToken(),Integer.parseInt(noteadapter.getNote(noteadapter.getCount() - 1).id));
								} catch (NullPointerException e) {
									listview_notes.onRefreshComplete();
								}
							}
						}
					}
				});
	}
	/**
	 * x is a paging cursor. When it is 0, end_id stays null and the list is rebuilt. Any other
	 * value is sent as end_id as a string, and the page is appended.
	 */
	public void buildNoteList(String _token, int x) {

		CustomerNet customerNet = new CustomerNet(this, getAuthToken());
		String end_id = null;
		if( 0 != x ){
			end_id = x+"";
		}
		if (customer != null) {
			customerNet.queryNotes(customer.id,end_id,
					new RESTListener() {

						@Override
						public void onSuccess(Object response) {
							loadingView.setVisibility(View.GONE);
							// The list has no adapter only before the first successful load, so
							// the empty view is installed on the first response.
							if(listview_notes.getRefreshableView().getAdapter() == null){
								setListViewEmpty();	
							}

							List<Note> allNote = customerNet.getNotelist();
							
							// A cursor-0 fetch starts a new list so a pull-down refresh does not
							// duplicate rows.
							if( 0 == x){
								NoteList = new ArrayList<Note>();
							}
							
							count = Integer.parseInt(customerNet.getNoteTotal());
							for (int i = 0; i < allNote.size(); i++) {
								NoteList.add(allNote.get(i));
							}
							// An existing adapter is pointed at the current list instead of being
							// recreated. That keeps it bound to NoteList after NoteList is
							// replaced.
							if (noteadapter != null) {

								noteadapter.notes = NoteList;

							} else {
								noteadapter = new NoteNewAdapter(
										NoteManagerActivity.this, NoteList, count);
									listview_notes.setAdapter(noteadapter);	
							}
							
							// Local files are matched before notifyDataSetChanged so rows draw
							// with their recordings and pictures.
							UpdateNotesInfdor();
							noteadapter.notifyDataSetChanged();
							listview_notes.onRefreshComplete();
							// A non-empty list combined with an empty page means paging reached
							// the end. Example: 20 notes shown and a page of 0 gives the last-item
							// toast.
							if( 0 != NoteList.size()&& 0 == allNote.size() ){
								showToast(getString(R.string.xlistview_lastone));
							}
						
						}

						@Override
						public void onError(Object response) {
							loadingView.setVisibility(View.GONE);
							listview_notes.onRefreshComplete();
							if(listview_notes.getRefreshableView().getAdapter() == null){
								setListViewEmpty();	
							}
							showToast(response.toString());
						}
					});

			// The data-change flag is cleared once the request is issued, without waiting for the
			// response.
			MyApp myapp = (MyApp) getApplication();
			myapp.setDataChange(false);
		} else {
			OrderNet orderNet = new OrderNet(this, getAuthToken());
			orderNet.queryNotes(orderID,end_id, new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					loadingView.setVisibility(View.GONE);
					if(listview_notes.getRefreshableView().getAdapter() == null){
						setListViewEmpty();	
					}
					
					List<Note> allNote = orderNet.getNotes();
					
					if( 0 == x){
						NoteList = new ArrayList<Note>();
					}
					
					// Order mode has no server total, so the count is the number of notes in this
					// page.
					count = orderNet.getNotes().size();
					for (int i = 0; i < allNote.size(); i++) {
						Note note  = allNote.get(i);
						// Order notes are stamped with the order's customer_id. This reads order,
						// so order mode needs the "order" extra.
						note.customer_id = order.customer_id;
						NoteList.add(note);
					}
					if (noteadapter != null) {
						noteadapter.notes = NoteList;
					} else {
						noteadapter = new NoteNewAdapter(
								NoteManagerActivity.this, NoteList, count);
							listview_notes.setAdapter(noteadapter);
						
					}
					UpdateNotesInfdor();
					noteadapter.notifyDataSetChanged();
					listview_notes.onRefreshComplete();
					if( 0 != NoteList.size() && 0 == allNote.size() ){
						showToast(getString(R.string.xlistview_lastone));
					}
				}
				
				@Override
				public void onError(Object response) {
					loadingView.setVisibility(View.GONE);
					listview_notes.onRefreshComplete();
					if(listview_notes.getRefreshableView().getAdapter() == null){
						setListViewEmpty();	
					}
					showToast(response.toString());
				}
			});
			MyApp myapp = (MyApp) getApplication();
			myapp.setDataChange(false);
		}
	}	
	
	// 更新笔记数据
	public void UpdateNotesInfdor()
	{
		// Both lists are cleared and rescanned on every call, so files added or deleted since the
		// last fetch are seen. Loading has to happen before matching.
		ArrayRecord.clear();
		ArrayPicture.clear();
	    LoadRecord();
	    LoadPicture();
    	int nSize=noteadapter.notes.size();
    	for( int i=0;i<nSize;i++)
    	{
    	    Note note  = noteadapter.notes.get(i);
    	    UpdateRecordInfdor(note);
    	    UpdatePictureInfdor(note);
    	}
	}

	/**
	 * Scans the recording names and calls SetRecord for each file whose text before the first
	 * underscore equals note.id. Example: "42_a.amr" matches note id "42" and passes the directory
	 * path followed directly by the name. With several matches, SetRecord is called once per file
	 * in listing order.
	 */
	public void UpdateRecordInfdor(Note note)
	{
	    int nSize=ArrayRecord.size();
	    for( int i=0;i<nSize;i++)
	    {
	        String strTemp =GetRecord(i);
	        int nPoint=strTemp.indexOf("_");
	        if( -1!=nPoint)
	        {
               String strID=strTemp.substring(0,nPoint);
               if( strID.equals(note.id) )
               {
                   note.SetRecord(localUrl_noterecord+strTemp);
               }
	        }
	    }
	}

	/**
	 * Same matching as UpdateRecordInfdor, applied to the large-picture directory and SetPicture.
	 */
	public void UpdatePictureInfdor(Note note)
	{
	    int nSize=ArrayPicture.size();
	    for( int i=0;i<nSize;i++)
	    {
	        String strTemp =GetPicture(i);
	        int nPoint=strTemp.indexOf("_");
	        if( -1!=nPoint)
	        {
               String strID=strTemp.substring(0,nPoint);
               if( strID.equals(note.id) )
               {
                   note.SetPicture(localURL_bigphoto+strTemp);
               }
	        }
	    }
	}

    /**
     * Returns null for an index outside the list. Callers loop within size(), so they get a name.
     */
    public String GetRecord(int nIndex )
    {
        if( nIndex>=0 && nIndex<ArrayRecord.size())
        {
            return ArrayRecord.get(nIndex);
        }
        else
        {
        	return null;
        }
    }

    public String GetPicture(int nIndex )
    {
            if( nIndex>=0 && nIndex<ArrayPicture.size())
            {
                return ArrayPicture.get(nIndex);
            }
            else
            {
            	return null;
            }
    }

    /**
     * Collects recording names that contain an underscore. A file without one cannot be tied to a
     * note and is deleted from disk. Nothing happens if the directory does not exist.
     */
    public void LoadRecord()
    {
    	File FileDir =new File(localUrl_noterecord);
        if( FileDir.exists() )
        {
            String[] flist = FileDir.list();
            for( int i=0;i<flist.length;i++)
            {
                String strFilePath=localUrl_noterecord+File.separator+flist[i];
                File tmpFile=new File(strFilePath);
                if( true==tmpFile.exists())
                {
                    String strFileName=flist[i];
                    int nPoint=strFileName.indexOf("_");
                    if( -1!=nPoint)
                    {
                        ArrayRecord.add(strFileName);
                    }
                    else
                    {
                    	tmpFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Same scan and delete rule as LoadRecord, for the large-picture directory.
     */
    public void LoadPicture()
    {
        File FileDir =new File(localURL_bigphoto);
        Log.v("demo", "localURL_bigphoto:"+localURL_bigphoto);
        if( FileDir.exists() )
        {
	        String[] flist = FileDir.list();
	        for( int i=0;i<flist.length;i++)
	        {
	            String strFilePath=localURL_bigphoto+File.separator+flist[i];
	            File tmpFile=new File(strFilePath);
	            if( true==tmpFile.exists())
	            {
	                String strFileName=flist[i];
	                int nPoint=strFileName.indexOf("_");
                    if( -1!=nPoint)
                        {
                                ArrayPicture.add(strFileName);
                        }
                    else
                        {
                	        tmpFile.delete();
                        }
	                
	            }
	        }
        }
    }
	// ////////////////////////////////////////////////////////////////////
	//
	// Method for init component
	//
	// ////////////////////////////////////////////////////////////////////
	private void findViews() {
		listview_notes = (PullToRefreshListView) findViewById(R.id.lv_notes);
		loadingView = (LoadingView)findViewById(R.id.orderloading);
	}
	
	/**
	 * Configures the header bar. The title becomes the customer name in customer mode and the
	 * order-note title when orderID is set. The left button returns 3 for customer-only mode and 6
	 * otherwise. The right button opens NoteAddActivity.
	 */
	private void initHeader() {

		mobileHeader = (MobileHeader) super.findViewById(R.id.groupheader);

		mobileHeader.setTitleText(R.string.note);
		mobileHeader.setDisplayAsUpEnabled(true);


		if(customerID == null ){
			mobileHeader.setLeftButtonText(R.string.m_back);
		}else{
			mobileHeader.setLeftButtonText(R.string.m_back);
			mobileHeader.setTitleText(customerName);
			mobileHeader.setDisplayAsUpEnabled(true);		
		}
		
		if(orderID != null){
			mobileHeader.setTitleText(R.string.order_note);
		}
		mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( customerID != null){
					if( orderID == null ){
						Intent _intent = new Intent(NoteManagerActivity.this,CustomerHomePageActivity.class);
						try {
							// A NullPointerException from a missing adapter falls back to a count
							// of 0.
							_intent.putExtra("notecount", noteadapter.getCount() + "");
						} catch (NullPointerException e) {
							_intent.putExtra("notecount", 0);
						}
						setResult(3, _intent);
						finish();
					}else{
						Intent _intent = new Intent();
						_intent.putExtra("notecount", noteadapter.getCount() + "");
						setResult(6,_intent);
						finish();
					}
					
				}else{
					Intent _intent = new Intent();
					_intent.putExtra("notecount", noteadapter.getCount() + "");
					setResult(6,_intent);
					finish();
				}

			}
		});

		mobileHeader.setRightAsAdd(true);
		mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(NoteManagerActivity.this,NoteAddActivity.class);
				Bundle bundle=new Bundle();
				bundle.putBoolean("addNote", true);
				intent.putExtras(bundle);
				intent.putExtra("customerID", customerID);
				intent.putExtra("customerName", customerName);
				
				if(orderID !=null){
					intent.putExtra("orderID", orderID);
					intent.putExtra("order", order);
					intent.putExtra("customer_id", customerID);
				}else{
					// Without orderID this reads customer.customerId, so it relies on customer
					// mode.
					intent.putExtra("customer_id", customer.customerId);
				}
				startActivityForResult(intent, NotesAdd);
			}
		});
		mobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code set by the child activity, not on requestCode.
		switch (resultCode) {
		case NotesAdd://添加笔记
			// The returned note is put at the top and the count is raised by one. A missing
			// adapter makes this throw, and the exception is ignored.
			Note note = (Note) data.getSerializableExtra("Note");
			try {
				noteadapter.getNotes().add(0,note);
				noteadapter.count++;
				
				
				noteadapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
			}
			break;
		case NotesView:
			// The edited note replaces the one at "noteposition" but keeps the stored note's id,
			// so local file matching and paging still use that id.
			note = (Note) data.getSerializableExtra("note");
			Note noterecord = noteadapter.getNotes().get(data.getIntExtra("noteposition", 0));
			note.id = noterecord.id;
			noteadapter.getNotes().set(data.getIntExtra("noteposition", 0),note);
			noteadapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 初始化顶栏
	 */
	private void initBar() {
		// The title starts as the note string. The customer name then overrides it, and the
		// order-note string overrides both when orderID is set.
		hideAllItem();
		actionBar.setTitle(R.string.note);
		
		if(customerID != null ){
			actionBar.setTitle(customerName);	
		}
		
		if(orderID != null){
			actionBar.setTitle(R.string.order_note);
		}
		// Home behaves like the header's left button. Result 3 is used when customerID is set
		// without orderID, and 6 in the other cases, with the count added only if the adapter
		// exists.
		setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				if( customerID != null){
					if( orderID == null ){
						Intent _intent = new Intent(NoteManagerActivity.this,CustomerHomePageActivity.class);
						try {
							_intent.putExtra("notecount", noteadapter.getCount() + "");
						} catch (NullPointerException e) {
							_intent.putExtra("notecount", 0);
						}
						setResult(3, _intent);
						finish();
					}else{
						Intent _intent = new Intent();
						if(null != noteadapter) {
							_intent.putExtra("notecount", noteadapter.getCount() + "");
						}
						setResult(6,_intent);
						finish();
					}
					
				}else{
					Intent _intent = new Intent();
					if(null != noteadapter) {
						_intent.putExtra("notecount", noteadapter.getCount() + "");
					}
					setResult(6,_intent);
					finish();
				}
			}
		});
		setMoreItemVisible(true);
		// The "more" action opens NoteAddActivity for a new note. Order mode passes the order and
		// uses customerID as customer_id.
		setMoreSelected(new MethodBuilder() {
			
			@Override
			public void startMethod() {
				Intent intent=new Intent(NoteManagerActivity.this,NoteAddActivity.class);
				Bundle bundle=new Bundle();
				bundle.putBoolean("addNote", true);
				intent.putExtras(bundle);
				intent.putExtra("customerID", customerID);
				intent.putExtra("customerName", customerName);
				
				if(orderID !=null){
					intent.putExtra("orderID", orderID);
					intent.putExtra("order", order);
					intent.putExtra("customer_id", customerID);
				}else{
					intent.putExtra("customer_id", customer.customerId);
				}
				startActivityForResult(intent, NotesAdd);
			}
		});
	}
}
