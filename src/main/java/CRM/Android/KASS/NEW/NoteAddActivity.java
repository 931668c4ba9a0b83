/*
 * Creates a new note or edits an existing one. Text, photos and one voice recording are gathered
 * across three switchable panels, and the save action sends the note to the server through
 * NoteNet. The intent extras select the mode: addNote builds a fresh Note, while updateNote edits
 * the serialized Note extra. Photos and the recording are first written to local folders without
 * the note id. After the server confirms the save, the files are renamed with the note id
 * prefixed, the note's path lists are updated, and the note is returned through setResult. Shared
 * boolean fields track the recording and playback toggles and whether anything changed, which
 * decides if leaving asks for confirmation.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.NotePhotoGalleryAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.NoteNet;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The layout must contain every id looked up in findViews. The action-bar and header handlers read
 * the fields below when they fire, not when they are installed.
 */
public class NoteAddActivity extends BaseActivity {

	private ImageButton editNote;
	private ImageButton carmeraNote;
	private ImageButton recordNote;
	private ImageView startRecord;
	private EditText contentNoTe;
	private LinearLayout showEdit;
	private RelativeLayout showPhoto;
	private RelativeLayout showRecorder;
	private RelativeLayout takePhoto;
	private RelativeLayout selectPhoto;
	private Chronometer recordChronometer;
	private Chronometer playChronometer;
	private ImageView recordTimebg;
	private ImageView recordCancle;
	private ImageView play_Record;

	/**
	 * Only set when the intent carries customerID. The insert path reads a different extra for the
	 * note's customer.
	 */
	private String customerID = null;
	private String customerName = "";
	/**
	 * Counts recordings stopped in this session. Any non-zero value makes the next record press
	 * ask for confirmation before overwriting.
	 */
	private int number = 0;
	public boolean fromCustomer = false;
	private MobileHeader MymobileHeader;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * True while the recorder runs. The play area ignores taps while it is set.
	 */
	private boolean isStartRecord = false;
	/**
	 * Toggle state of the record button: false means the next press starts a recording, true means
	 * it stops one.
	 */
	private boolean recordBtnState = false;
	/**
	 * Toggle state of playback: true while a clip plays, so the next tap on the time area stops
	 * it.
	 */
	private boolean playrecordBtnState = false;

	private String TAG = "NoteAddActivity";
	private String localUrl_noterecord = Configuration.LOCAL_NOTE_RECORD_URL;
	private String localURL_bigcarmer = Configuration.LOCAL_NOTE_IMAGE_URL;
	private String localURL_smallcarmer = Configuration.LOCAL_NOTE_IMAGE_SMALL_URL;

	/**
	 * Name of this session's recording inside localUrl_noterecord, or null until the first
	 * recording starts. Deleting an unsaved recording resets it to null.
	 */
	private String strFileName = null;
	private String strOldName_record = null;
	private String strNewName_record = null;

	private PhotoGallery photoGallery;

	private NotePhotoGalleryAdapter GalleryAdapter;

	
	private Gallery gallery;

	private Boolean addNoteFlag = false;
	private Boolean updateNoteFlag = false;
	/**
	 * Change markers for the leave check. isUpdate is set by take photo, pick photo and record
	 * presses. The other flags are set by visiting a panel or confirming a delete.
	 */
	private Boolean isUpdate = false;
	private Boolean isUpdateEdit = false;
	private Boolean isUpdateCarmer = false;
	private Boolean isUpdateRecord = false;
	private Boolean isDeleteRecord = false;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int PHOTO_REQUEST_TAKECARMER = 16;
	private static final int PHOTO_REQUEST_PHOTO = 17;
	private static final int PHOTO_REQUEST_OK = 18;
	public Note CurSelnote;
	public String noteID;
	/**
	 * Read from the extras (0 when absent) and sent back unchanged with the update result, so the
	 * caller can find the edited row.
	 */
	public  int noteposition;
	public  int notepostion;
	Order order;
	public String orderID;
	/**
	 * The adapter is created before findViews because findViews attaches it to the gallery.
	 * Bundle.getInt and getBoolean default to 0 and false, so with no extras neither mode flag is
	 * set and the save action does nothing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_new_add);
		if(this.getIntent().hasExtra("customerID")){
			customerID = this.getIntent().getStringExtra("customerID");
			customerName = this.getIntent().getStringExtra("customerName");
			fromCustomer = true;
		}
		if(this.getIntent().hasExtra("orderID")){
			orderID = this.getIntent().getStringExtra("orderID");
			order = (Order)this.getIntent().getSerializableExtra("order");
		}
		GalleryAdapter = new NotePhotoGalleryAdapter(this);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			noteposition = bundle.getInt("noteposition");
			addNoteFlag=bundle.getBoolean("addNote");
			updateNoteFlag = bundle.getBoolean("updateNote");
		}
		CurSelnote=(Note)intent.getSerializableExtra("Note");
		
		initBar();
		findViews();
		addListeners();

		// Update mode relies on the Note extra: fillViews and the title lookup both call methods
		// on CurSelnote.
		if (updateNoteFlag == true) {
			fillViews();
			if(CurSelnote.getCustomer()!= null){
				actionBar.setTitle(CurSelnote.getCustomer().lastName);}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Releases any recorder or player still held, so leaving mid-recording or mid-playback frees
	 * the microphone and audio resources.
	 */
	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets up the action bar: home asks before discarding edits, and the "more" item, shown with
	 * an OK icon, performs the save.
	 */
	private void initBar() {
		this.hideAllItem();
		this.actionBar.setTitle(R.string.note);
		this.setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				// Edits count only in update mode. Example: opening the photo panel sets
				// isUpdateCarmer, but with no photo taken isUpdate stays false, so home closes at
				// once. Pressing record as well sets isUpdate and brings up the dialog.
				if (updateNoteFlag == true
						&& (isUpdateEdit
								|| (isUpdateCarmer && isUpdate)
								|| (isUpdateRecord && isUpdate) || (isUpdateRecord && isDeleteRecord))) {

					// The left button finishes the activity without sending anything. The right
					// button only dismisses the dialog and keeps the screen open.
					final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(
							NoteAddActivity.this, R.style.dialog_window);
					alertMsgDialog.show();
					alertMsgDialog
							.setleftbuttontext(getString(R.string.ok));
					alertMsgDialog.setTitle(getString(R.string.tip));
					alertMsgDialog.setMessage(getString(R.string.save_update));
					alertMsgDialog
							.setleftbuttonlistener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
									alertMsgDialog.dismiss();
								}
							});
					alertMsgDialog.setrightbuttontext(getString(R.string.cancel));
					alertMsgDialog
							.setRightbuttonlistener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									alertMsgDialog.dismiss();
								}
								
							});
				} else {
					finish();
				}
			
			}
		});

		this.setMoreItemVisible(true);
		this.setMoreIcon(R.drawable.action_ok);
		this.setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {

				// Update mode changes the passed note in place and sends it with its existing id.
				// Add mode builds a new Note and inserts it.
				if (updateNoteFlag) {
					if (CurSelnote != null) {
						CurSelnote.content_path = contentNoTe.getText()
								.toString().trim();
						CurSelnote.last_updated = Util.DateTimeToString(Util
								.getSystemDateTime());
						NoteNet noteNet = new NoteNet(NoteAddActivity.this,
								getAuthToken());

						// When opened from an order, the order's customer replaces the note's
						// customer id before sending.
						if(order!=null){
							CurSelnote.customer_id = order.customer_id;
						}

						noteNet.update(CurSelnote.id, CurSelnote,
								new RESTListener() {

							@Override
							public void onSuccess(Object response) {
								// The recording is renamed only after the server accepts the note.
								// Example: note id 42 and file "1700000000000.3gp" become
								// localUrl_noterecord + "42_1700000000000.3gp", and that path is
								// added to the note.
								if (strFileName != null) {
									strOldName_record = localUrl_noterecord
											+ strFileName;
									File filerecord = new File(
											strOldName_record);
									strNewName_record = localUrl_noterecord
											+ CurSelnote.id + "_"
											+ strFileName;
									filerecord.renameTo(new File(
											strNewName_record));
									CurSelnote.SetRecord(strNewName_record);
								}
								// Each gallery entry holds the file name of its full-size image.
								// ChangePictureSavePath prefixes the id only on names without an
								// underscore, so pictures that were already saved keep their
								// names.
								String strBName;
								int nSize = GalleryAdapter.getCount();
								if (nSize > 0) {
									for (int i = 0; i < nSize; i++) {
										strBName = GalleryAdapter
												.getBigBmpName(i);
										if (CurSelnote != null) {
											ChangePictureSavePath(
													localURL_bigcarmer,
													CurSelnote, strBName);
										}
									}
								}

								((MyApp) NoteAddActivity.this
										.getApplication())
										.setDataChange(true);

								Intent intent = new Intent();
								intent.putExtra("noteposition", noteposition);
								intent.putExtra("note", CurSelnote);
								// Result code 2 marks an edited note and carries its list
								// position. The add path below uses result code 1.
								NoteAddActivity.this.setResult(2, intent);

								Util.hideSoftInput(contentNoTe);
								finish();

							}

							// A failed update keeps the activity open with the edits in place, so
							// saving can be tried again.
							@Override
							public void onError(Object response) {
								((MyApp) NoteAddActivity.this.getApplication())
								.showToastMessage("数据修改失败"
										+ "，请重试。");
							}

						});
					}
				} else {
					if (addNoteFlag) {
						// Whitespace-only text is cleared from the field. content_path is trimmed
						// either way, so such a note is sent with empty content.
						if (contentNoTe.getText().toString().trim()
								.equals("")) {
							contentNoTe.setText("");
						}
						final Note note = new Note();
						Date systime = Util.getSystemDateTime();
						// The creation timestamp string is reused as the title, and content_type
						// is fixed at "2".
						note.note_title = Util.DateTimeToString(systime);
						note.content_type = "2";
						note.content_path = contentNoTe.getText()
								.toString().trim();
						note.created_time = Util.DateTimeToString(systime);
						note.last_updated = Util.DateTimeToString(systime);
						// The customer comes from the customer_id extra, and the order below
						// overrides it when present. orderID only fills new_order_id.
						note.customer_id = getIntent().getStringExtra(
								"customer_id");
						if(orderID!=null){
							note.new_order_id = orderID;
						}
						if(order!=null){
							note.customer_id = order.customer_id;
						}

						NoteNet noteNet = new NoteNet(NoteAddActivity.this,
								getAuthToken());

						noteNet.insert(note, new RESTListener() {
							
							@Override
							public void onSuccess(Object response) {
								// The server's returned Note replaces the local one, so its id is
								// the one used when renaming files.
								Note note = (Note) response;
								
								if (strFileName != null) {
									strOldName_record = localUrl_noterecord
											+ strFileName;
									File filerecord = new File(
											strOldName_record);
									strNewName_record = localUrl_noterecord
											+ note.id + "_" + strFileName;
									filerecord.renameTo(new File(
											strNewName_record));
									note.SetRecord(strNewName_record);
								}
								
								String strBName;
								int nSize = GalleryAdapter.getCount();
								if (nSize > 0) {
									for (int i = 0; i < nSize; i++) {

										strBName = GalleryAdapter
												.getBigBmpName(i);
										ChangePictureSavePath(
												localURL_bigcarmer, note,
												strBName);
									}
								}
								MyApp myapp = (MyApp) NoteAddActivity.this
										.getApplication();
								myapp.setDataChange(true);
								Intent intent = new Intent();
								intent.putExtra("Note", note);
								Util.hideSoftInput(contentNoTe);
								// Result code 1 returns the newly created note under the Note key.
								NoteAddActivity.this
										.setResult(1, intent);
								finish();
							
						}
							
						@Override
						public void onError(Object response) {
							
							showToast(response.toString());
							
						}
					});
						
					}
				}

			}
		});

	}

	/**
	 * Sets up a MobileHeader with cancel and save buttons. Its handlers repeat the action-bar
	 * logic of initBar, and the customer name, when known, is appended to the title after a dash.
	 */
	private void initHeader() {
		MymobileHeader = (MobileHeader) super.findViewById(R.id.groupheader);
		MymobileHeader.setTitleText(R.string.note);
		if (customerName != null && !"".equals(customerName)) {
			MymobileHeader.setTitleText(MymobileHeader.getTitle().getText()
					+ "-" + customerName);
		}
		MymobileHeader.setLeftButtonText(R.string.m_cancel);
		MymobileHeader.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updateNoteFlag == true
						&& (isUpdateEdit
								|| (isUpdateCarmer && isUpdate)
								|| (isUpdateRecord && isUpdate) || (isUpdateRecord && isDeleteRecord))) {

					final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(
							NoteAddActivity.this, R.style.dialog_window);
					alertMsgDialog.show();
					alertMsgDialog
							.setleftbuttontext(getString(R.string.ok));
					alertMsgDialog.setTitle(getString(R.string.tip));
					alertMsgDialog.setMessage(getString(R.string.save_update));
					alertMsgDialog
							.setleftbuttonlistener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
									alertMsgDialog.dismiss();
								}
							});
					alertMsgDialog.setrightbuttontext(getString(R.string.cancel));
					alertMsgDialog
							.setRightbuttonlistener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									alertMsgDialog.dismiss();
								}
							});
				} else {
					finish();
				}
			}
		});

		MymobileHeader.setRightButtonText(R.string.m_save);
		MymobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		MymobileHeader.setRightButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same update and insert flow as the action-bar save above, including the rename
				// of files after success and result codes 2 and 1.
				if (updateNoteFlag) {
					if (CurSelnote != null) {
						CurSelnote.content_path = contentNoTe.getText()
								.toString().trim();
						CurSelnote.last_updated = Util.DateTimeToString(Util
								.getSystemDateTime());
						NoteNet noteNet = new NoteNet(NoteAddActivity.this,
								getAuthToken());

						if(order!=null){
							CurSelnote.customer_id = order.customer_id;
						}

						noteNet.update(CurSelnote.id, CurSelnote,
								new RESTListener() {

							@Override
							public void onSuccess(Object response) {
								if (strFileName != null) {
									strOldName_record = localUrl_noterecord
											+ strFileName;
									File filerecord = new File(
											strOldName_record);
									strNewName_record = localUrl_noterecord
											+ CurSelnote.id + "_"
											+ strFileName;
									filerecord.renameTo(new File(
											strNewName_record));
									CurSelnote.SetRecord(strNewName_record);
								}
								String strBName;
								int nSize = GalleryAdapter.getCount();
								if (nSize > 0) {
									for (int i = 0; i < nSize; i++) {
										strBName = GalleryAdapter
												.getBigBmpName(i);
										if (CurSelnote != null) {
											ChangePictureSavePath(
													localURL_bigcarmer,
													CurSelnote, strBName);
										}
									}
								}

								((MyApp) NoteAddActivity.this
										.getApplication())
										.setDataChange(true);

								Intent intent = new Intent();
								intent.putExtra("noteposition", noteposition);
								intent.putExtra("note", CurSelnote);
								NoteAddActivity.this.setResult(2, intent);

								Util.hideSoftInput(contentNoTe);
								finish();

							}

							@Override
							public void onError(Object response) {
								((MyApp) NoteAddActivity.this.getApplication())
								.showToastMessage("数据修改失败"
										+ "，请重试。");
							}

						});
					}
				} else {
					if (addNoteFlag) {
						if (contentNoTe.getText().toString().trim()
								.equals("")) {
							contentNoTe.setText("");
						}
						final Note note = new Note();
						Date systime = Util.getSystemDateTime();
						note.note_title = Util.DateTimeToString(systime);
						note.content_type = "2";
						note.content_path = contentNoTe.getText()
								.toString().trim();
						note.created_time = Util.DateTimeToString(systime);
						note.last_updated = Util.DateTimeToString(systime);
						note.customer_id = getIntent().getStringExtra(
								"customer_id");
						if(orderID!=null){
							note.new_order_id = orderID;
						}
						if(order!=null){
							note.customer_id = order.customer_id;
						}

						NoteNet noteNet = new NoteNet(NoteAddActivity.this,
								getAuthToken());

						noteNet.insert(note, new RESTListener() {
							
							@Override
							public void onSuccess(Object response) {
								Note note = (Note) response;
								
								if (strFileName != null) {
									strOldName_record = localUrl_noterecord
											+ strFileName;
									File filerecord = new File(
											strOldName_record);
									strNewName_record = localUrl_noterecord
											+ note.id + "_" + strFileName;
									filerecord.renameTo(new File(
											strNewName_record));
									note.SetRecord(strNewName_record);
								}
								
								String strBName;
								int nSize = GalleryAdapter.getCount();
								if (nSize > 0) {
									for (int i = 0; i < nSize; i++) {

										strBName = GalleryAdapter
												.getBigBmpName(i);
										ChangePictureSavePath(
												localURL_bigcarmer, note,
												strBName);
									}
								}
								MyApp myapp = (MyApp) NoteAddActivity.this
										.getApplication();
								myapp.setDataChange(true);
								Intent intent = new Intent();
								intent.putExtra("Note", note);
								Util.hideSoftInput(contentNoTe);
								NoteAddActivity.this
										.setResult(1, intent);
								finish();
							
						}
							
						@Override
						public void onError(Object response) {
							
							showToast(response.toString());
							
						}
					});
						
					}
				}

			}
		});
	}

	// Prefixes the note id to picture files that have not been renamed yet.
	@SuppressWarnings("unused")
	public void ChangePictureSavePath(String strDir, Note note, String strName) {

		// A null name or a missing file leaves the note unchanged.
		if (strName != null) {
			String strPath = strDir + strName;
			File filesmallphoto = new File(strPath);
			if (filesmallphoto.exists()) {
				// Any underscore is taken to mean the id prefix is already there. Only names
				// without one are renamed and added to the note. Example: "abc.jpg" with id 42
				// becomes strDir + "42_abc.jpg".
				int nPoint = strName.indexOf("_");
				if (-1 == nPoint) {
					strPath = strDir +note.id + "_"+ strName;
					filesmallphoto.renameTo(new File(strPath));
					note.SetPicture(strPath);
				} else {
					strName = strDir + strName;
				}
			}

		}
	}

	/**
	 * Binds the widgets, attaches the gallery adapter and starts in the text panel with the
	 * keyboard shown.
	 */
	private void findViews() {
		editNote = (ImageButton) findViewById(R.id.write);
		carmeraNote = (ImageButton) findViewById(R.id.carmera);
		recordNote = (ImageButton) findViewById(R.id.record);
		startRecord = (ImageView) findViewById(R.id.iv_start_recorder);
		contentNoTe = (EditText) findViewById(R.id.txt_note_content);
		showEdit = (LinearLayout) findViewById(R.id.editnote_bg);
		showPhoto = (RelativeLayout) findViewById(R.id.takephoto_bg);
		showRecorder = (RelativeLayout) findViewById(R.id.takerecorder_bg);
		takePhoto = (RelativeLayout) findViewById(R.id.take_photo_relative);
		selectPhoto = (RelativeLayout) findViewById(R.id.select_photo_relative);
		recordChronometer = (Chronometer) findViewById(R.id.record_chronmeter);
		playChronometer = (Chronometer) findViewById(R.id.play_chronmeter);
		recordTimebg = (ImageView) findViewById(R.id.iv_recorder_timebg);
		recordCancle = (ImageView) findViewById(R.id.iv_recorder_cancle);
		play_Record = (ImageView) findViewById(R.id.iv_play_recorder);
		photoGallery = (PhotoGallery) findViewById(R.id.gallery);
		photoGallery.setAdapter(GalleryAdapter);
		

		editNote.setSelected(true);
		carmeraNote.setSelected(false);
		recordNote.setSelected(false);

		Util.showSoftInput(contentNoTe);
	}

	/**
	 * The three tab buttons switch panels through setViewVisible and mark which one is selected.
	 * The other listeners drive taking photos, recording, playback and deleting the recording.
	 */
	private void addListeners() {
		editNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setViewVisible(editNote);
				editNote.setSelected(true);
				carmeraNote.setSelected(false);
				recordNote.setSelected(false);
				Util.showSoftInput(contentNoTe);
				isUpdateEdit = true;
			}
		});

		carmeraNote.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setViewVisible(carmeraNote);
				editNote.setSelected(false);
				carmeraNote.setSelected(true);
				recordNote.setSelected(false);

				// The note's stored pictures are loaded only while the adapter is empty, so
				// returning to this tab does not add duplicates. Each entry is a 120x120 thumbnail
				// plus the file's name, which already carries its id prefix.
				if (GalleryAdapter.GetItemSize() <= 0) {
					if (CurSelnote != null) {
						int nSize = CurSelnote.GetPictureSize();
						for (int i = 0; i < nSize; i++) {
							String strPath = CurSelnote.GetPictureName(i);
							if (strPath != null) {
								File file = new File(strPath);
								if (file.exists()) {
									Bitmap SmallBitmap = BitmapManager.getLocalBitmap(strPath);
									Bitmap zoonSmallBitmap = BitmapManager.zoomBitmap(SmallBitmap,120,120);
									String  strName = file.getName();
									int nPoint = strName.indexOf("_");
									GalleryAdapter.setBmpInfor(zoonSmallBitmap, strName);
								}
							}

						}

						GalleryAdapter.SetCurNote(CurSelnote);
						GalleryAdapter.notifyDataSetChanged();
					}

					Util.hideSoftInput(contentNoTe);
					// Sits inside the empty-adapter branch, so only the first visit to the photo
					// panel marks it as touched.
					isUpdateCarmer = true;
				}
			}
		});

		recordNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewVisible(recordNote);
				editNote.setSelected(false);
				carmeraNote.setSelected(false);
				recordNote.setSelected(true);
				
				// If the note already has a recording file on disk, the delete and play controls
				// are shown so it can be played or removed.
				String strPath = GetRecordPath();
				if(strPath != null)
				{
					File file = new File(strPath);
					if(file.exists())
					{
						recordCancle.setVisibility(View.VISIBLE);
						play_Record.setImageResource(R.drawable.pause_record);
						play_Record.setVisibility(View.VISIBLE);	
					}
					
				}
				
				Util.hideSoftInput(contentNoTe);
				isUpdateRecord = true;

			}
		});

		takePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Without an output extra, the camera app returns a small bitmap in the "data"
				// extra, which onActivityResult reads.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent,PHOTO_REQUEST_TAKECARMER);

				isUpdate = true;
			}
		});

		selectPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				 String   StrPath;
			     File file = null;
			
			
			 StrPath = localURL_smallcarmer +"zhaopian"+".jpg";
			
			 // Creates the small-image folder, which must exist before the output Uri is built
			 // from a file inside it.
			 File dir = new File(localURL_smallcarmer); 
	        if(!dir.exists())
	        {                 
	        	 dir.mkdir();   
	        }  
	         file = new File(StrPath);
	         Uri  imageUri = Uri.fromFile(file);
	         	

				// Picks from the device's image store. onActivityResult turns the returned content
				// Uri into a file path.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
				startActivityForResult(intent, PHOTO_REQUEST_PHOTO);

				isUpdate = true;
			}
		});

		startRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isUpdate = true;

				// The first press starts a recording, unless a saved recording exists or one was
				// already made this session. In that case the dialog asks before overwriting.
				if (recordBtnState == false) {

					recordChronometer.setBase(SystemClock.elapsedRealtime());
					String strPath = GetRecordPath();
					if(strPath!=null){
						showTipDialog(startRecord);
					}
                    else
                    {
    					if (number != 0) {
    						showTipDialog(startRecord);
    					} else {
    						startRecord.setImageResource(R.drawable.recorder_normal);
    						recordChronometer.start();
    						isStartRecord = true;
    						startRecord(isStartRecord);
    						recordBtnState = true;
    					}
                    }
				} else {
					// The second press stops the recorder, shows the play and delete controls, and
					// counts one more recording in number.
					startRecord.setImageResource(R.drawable.stop_recorder);
					recordChronometer.stop();
					isStartRecord = false;
					stopRecord();
					recordBtnState = false;
					number++;
				}
			}
		});

		recordTimebg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback toggles only while not recording. The path comes from the note's saved
				// recording, and startPlayRecord falls back to this session's file.
				if(isStartRecord == false)
				{
					if (playrecordBtnState == false) {
						play_Record.setImageResource(R.drawable.play_record);
						playrecordBtnState = true;
						startPlayRecord(GetRecordPath());
					} else {
						play_Record.setImageResource(R.drawable.pause_record);
						stopPlayRecord();
						playrecordBtnState = false;
					}
				}
			}
		});
		
		recordCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete always asks first. The dialog decides whether a saved entry or an unsaved
				// file is removed.
				showTipDialog(recordCancle);
			}
		});
	}
	
	/**
	 * Loops over all entries and keeps the last, so the result is the final record name. It is
	 * null when there is no note or the note has no records.
	 */
	public String GetRecordPath()
	{
		if(CurSelnote!=null)
		{
		    int nSize = CurSelnote.GetRecordSize();
		    String strPath = null;
		    for(int i=0;i<nSize;i++)
		    {
			    strPath = CurSelnote.GetRecordName(i);
		    }
		return strPath;
		}
        return null;
	}
	
	/**
	 * Removes only the note's first record entry, and only when one exists. No file on disk is
	 * touched here.
	 */
	public void DeleteRecordPath()
	{
		if(CurSelnote!=null)
		{
		    int nSize = CurSelnote.GetRecordSize();
		    if(nSize>0)
		    CurSelnote.DeleteRecordName(0);
		}

	}
	
    /**
     * Ignored unless the result is OK and carries data. Either branch passes a bitmap to
     * SetGalleryAdapter.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Uri SelUrl = null;
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		int  SelIndex=0;
		String picturePath=null;
		
		ContentResolver  resolver = getContentResolver();
		
		if(resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKECARMER:
				// The camera's inline bitmap is a thumbnail-sized image and is used as it is.
				Bitmap carmerabitmap = (Bitmap)data.getExtras().get("data");
				
				if(carmerabitmap!=null){
					Log.v("Bitmap", "carbmpW:"+carmerabitmap.getWidth()+"    carbmpH:"+carmerabitmap.getHeight());
					SetGalleryAdapter(carmerabitmap);
				}
				
				break;
			case PHOTO_REQUEST_PHOTO:
				SelUrl=data.getData();
				// Looks up the DATA column of the picked content Uri to get a file path that
				// BitmapFactory can decode.
				cursor = resolver.query(SelUrl,filePathColumn,null,null,null);
				cursor.moveToFirst();
				SelIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				picturePath =cursor.getString(SelIndex);
				cursor.close();
				if(picturePath!=null){
				 BitmapFactory.Options options=new BitmapFactory.Options();  
                         // Decodes at a reduced size, so a picture 4000 pixels wide comes back
                         // about 500 pixels wide at most. This keeps memory use low for gallery
                         // picks.
                         options.inSampleSize = 10;    
                Bitmap  bitmap=BitmapFactory.decodeFile(picturePath, options);
                if(bitmap!=null) {
			    Log.d("carmerabitmap", "cbmpW:"+bitmap.getWidth()+"  cbmpH:"+bitmap.getHeight());
                	SetGalleryAdapter(bitmap);
                }
                }
			
				break;
			
				
			default:
				break;
			}
		}
	}
    
    /**
     * Saves the full bitmap into the big-image folder and keeps the returned file name with a
     * 120x120 thumbnail. Those names are what the save path later renames with the note id.
     */
    private void SetGalleryAdapter(Bitmap bitmap){
    	if(bitmap!=null){
			ImageSaveMethod carmeraBigUtil = new ImageSaveMethod(localURL_bigcarmer);
			String	strBigName = carmeraBigUtil.saveLocaloriginal(bitmap);

			Bitmap zoonSmallBitmap = BitmapManager.zoomBitmap(bitmap,120,120);
			GalleryAdapter.setBmpInfor(zoonSmallBitmap, strBigName);
			GalleryAdapter.SetCurNote(CurSelnote);
			GalleryAdapter.notifyDataSetChanged();
		
    	
		}
    }

	/**
	 * Shows one panel and hides the others. The text panel leaves the photo buttons INVISIBLE so
	 * they keep their space, while the record panel removes them with GONE.
	 */
	private void setViewVisible(View v) {
		if (v == editNote) {
			showEdit.setVisibility(View.VISIBLE);
			showRecorder.setVisibility(View.GONE);
			showPhoto.setVisibility(View.GONE);
			startRecord.setVisibility(View.GONE);
			takePhoto.setVisibility(View.INVISIBLE);
			selectPhoto.setVisibility(View.INVISIBLE);
		}
		if (v == carmeraNote) {
			showEdit.setVisibility(View.GONE);
			showRecorder.setVisibility(View.GONE);
			showPhoto.setVisibility(View.VISIBLE);
			startRecord.setVisibility(View.GONE);
			takePhoto.setVisibility(View.VISIBLE);
			selectPhoto.setVisibility(View.VISIBLE);
		}
		if (v == recordNote) {
			showEdit.setVisibility(View.GONE);
			showRecorder.setVisibility(View.VISIBLE);
			showPhoto.setVisibility(View.GONE);
			startRecord.setVisibility(View.VISIBLE);
			takePhoto.setVisibility(View.GONE);
			selectPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the display to the recording chronometer and then starts or stops the recorder,
	 * depending on the flag.
	 */
	private void startRecord(boolean isStartRecord) {
		play_Record.setVisibility(View.GONE);
		playChronometer.setVisibility(View.GONE);
		recordChronometer.setVisibility(View.VISIBLE);


	// The record folder must exist before setOutputFile points into it.
	BitmapManager.createFolder(localUrl_noterecord);
	if(strFileName == null)
	{
		// The file name is kept until the recording is deleted, so re-recording overwrites the same file and the
		// name renamed on save is the one played back. Example: "1700000000000.3gp" becomes "<note
		// id>_1700000000000.3gp" after a successful save.
		strFileName = System.currentTimeMillis()+".3gp";
	}
	if (isStartRecord) {
		recordChronometer.setBase(SystemClock.elapsedRealtime());
		mRecorder = new MediaRecorder();
		// MediaRecorder requires this order: audio source, then output format, then output file
		// and encoder, then prepare, then start. Setting them out of order throws
		// IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(localUrl_noterecord+strFileName);
		Log.v("TAG", "Record: " + localUrl_noterecord + strFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// If prepare fails, the recorder is released and set to null so that onDestroy and
		// stopRecord skip it.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			Log.e(TAG, "Recorder prepare failed", e);
			mRecorder.release();
			mRecorder = null;
		}

	} else {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}

}

	/**
	 * Shows the play and delete controls and stops the recorder when one exists.
	 */
	private void stopRecord() {
		recordCancle.setVisibility(View.VISIBLE);
		play_Record.setVisibility(View.VISIBLE);
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
		}
	}



	/**
	 * Plays the given path or, when that is null, this session's recording. With neither
	 * available, nothing happens.
	 */
	private void startPlayRecord(String strPath) {
		
		if(strPath!=null||strFileName!=null)
		{
		if(strPath== null && strFileName!=null)
		{
			strPath =localUrl_noterecord+strFileName;
		}
          
		recordChronometer.setVisibility(View.GONE);
		playChronometer.setVisibility(View.VISIBLE);
		recordCancle.setVisibility(View.INVISIBLE);
		playChronometer.setBase(SystemClock.elapsedRealtime());
		playChronometer.start();
		mediaPlayer = new MediaPlayer();

		try {
			File file = new File(strPath);
			Log.v("TAG", "play: " + strPath);
			// The stream can be closed once setDataSource returns, because the player holds its
			// own reference to the descriptor.
			FileInputStream fis = new FileInputStream(file);
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IllegalArgumentException e) {
			onPlayFailed(e);
		} catch (IllegalStateException e) {
			onPlayFailed(e);
		} catch (IOException e) {
			onPlayFailed(e);
		}
		// When the clip ends, the play state and icon reset, so the next tap starts playback
		// again.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				playrecordBtnState = false;
				recordCancle.setVisibility(View.VISIBLE);
				play_Record.setImageResource(R.drawable.pause_record);
				playChronometer.setBase(SystemClock.elapsedRealtime());
				playChronometer.stop();
			}
		});

	}
	}

	/**
	 * Releases the player and resets the play timer. The delete control becomes visible again
	 * after being hidden during playback.
	 */
	private void stopPlayRecord() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			recordCancle.setVisibility(View.VISIBLE);
			playChronometer.setBase(SystemClock.elapsedRealtime());
			playChronometer.stop();
		}
	}

	/**
	 * Logs the error, tears down the player and puts the button back in its not-playing state, so
	 * the next tap retries.
	 */
	private void onPlayFailed(Exception e) {
		Log.e(TAG, "Play failed", e);
		stopPlayRecord();
		play_Record.setImageResource(R.drawable.pause_record);
		playrecordBtnState = false;
	}

	/**
	 * One dialog class serves two purposes, chosen by which view asked: the delete control
	 * confirms deleting the recording, and the record button confirms replacing it.
	 */
	private void showTipDialog(View view) {

		final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(this,
				R.style.dialog_window);
		alertMsgDialog.show();
		if (view == recordCancle) {
			alertMsgDialog.setleftbuttontext(getString(R.string.ok));
			alertMsgDialog.setTitle(getString(R.string.tip));
			alertMsgDialog.setMessage(getString(R.string.delete_message));
			alertMsgDialog.setleftbuttonlistener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A saved recording is only removed from the note's list, and its file stays
					// on disk. An unsaved one has its file deleted, and strFileName is cleared so
					// the next recording gets a fresh name.
					isDeleteRecord = true;
					String strPath = GetRecordPath();
                    if(strPath!=null)
                    {
                    	DeleteRecordPath();
                    }
                    else
                    {
    					String strTmep = localUrl_noterecord + strFileName;
    					final File  recordFile = new File(strTmep);
    					if (recordFile.exists()) {
    						recordFile.delete();
    					}
    					strFileName = null;

                    }					


					recordCancle.setVisibility(View.INVISIBLE);
					play_Record.setVisibility(View.INVISIBLE);
					recordChronometer.setBase(SystemClock.elapsedRealtime());
					alertMsgDialog.dismiss();
				}
			});
			alertMsgDialog.setrightbuttontext(getString(R.string.cancel));
			alertMsgDialog.setRightbuttonlistener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertMsgDialog.dismiss();
				}
			});

		}
		if (view == startRecord) {
			alertMsgDialog.setTitle(getString(R.string.new_record));
			alertMsgDialog.setMessage(getString(R.string.newrecord_message));
			alertMsgDialog.setleftbuttontext(getString(R.string.ok));
			alertMsgDialog.setleftbuttonlistener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the saved recording's file and removes its entry before recording
					// starts. The new recording reuses strFileName when it is already set.
					String strPath = GetRecordPath();
					if(strPath!=null){
						final File  recordFile = new File(strPath);
						if (recordFile.exists()) {
							recordFile.delete();
						}
						DeleteRecordPath();
					}
				

					recordCancle.setVisibility(View.INVISIBLE);
					startRecord.setImageResource(R.drawable.recorder_normal);
					recordChronometer.start();
					isStartRecord = true;
					startRecord(isStartRecord);
					recordBtnState = true;
					alertMsgDialog.dismiss();
				}
			});
			alertMsgDialog.setrightbuttontext(getString(R.string.cancel));
			alertMsgDialog.setRightbuttonlistener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertMsgDialog.dismiss();
				}
			});
		}

	}

	/**
	 * Puts the note's text into the editor and moves the cursor to its end.
	 */
	private void fillViews() {
		contentNoTe.setText(CurSelnote.content_path);
		contentNoTe.setSelection(contentNoTe.getText().toString().length());

	}

}
