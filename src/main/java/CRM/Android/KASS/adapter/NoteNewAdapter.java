/*
 * Binds notes to list rows that show each note's text, a trimmed creation time, an 80x80 thumbnail
 * of its first picture and icons for attached recordings. Taps on a row start other screens: the
 * corner opens the note for editing with request code 2, and the photo views open a gallery of
 * every decoded picture. The recording views play the note's audio files. A long press asks for
 * confirmation, deletes the note through NoteNet and, on success, drops it from the shared notes
 * list and flags MyApp that data changed. The pointer icon slides the photo and record icons
 * sideways and back, toggled by one adapter-wide flag.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.NoteAddActivity;
import CRM.Android.KASS.NEW.NoteManagerActivity;
import CRM.Android.KASS.NEW.ShowNotePhotoActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.NoteNet;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NoteNewAdapter extends ArrayAdapter{
	
	private LayoutInflater mInflater;
	private int layoutId;
	/**
	 * Bitmap scratch fields, overwritten for each row bound in getView.
	 */
	private RotateAnimation carmerRotate=null;

	private	int nPictureSize = 0;
	private int nRecordSize = 0;

	/**
	 * One flag for the whole adapter, not per row: it decides whether the next pointer tap slides
	 * the icons out or back, whichever row is tapped.
	 */
	private boolean stateBtn = false;
	private noteView pointedview=null; 
	private String TAG="NoteNewAdapter";
	/**
	 * Counter passed in by the caller; the adapter only decrements it when a delete succeeds.
	 */
	public int count;

	public String note_recordname=null;
	public String note_picturename=null;
	public ArrayList<Note> notes;
	private NoteManagerActivity activity;
	private Boolean fromNoteAdapter;

	public NoteNewAdapter(NoteManagerActivity _activity,ArrayList<Note> _notes,int count){
		super(_activity,R.layout.note_list_item,_notes);
		this.activity = _activity;
		this.notes = _notes;
		this.layoutId = R.layout.note_list_item;

		this.fromNoteAdapter=false;
		
		this.count=count;
	}

	/**
	 * Returns null instead of throwing when position is outside the list, so click handlers bound
	 * to a row that has since been removed receive null.
	 */
	public Note getNote(int position){

		//validate boundaries
		if(position >= 0 && position < this.notes.size()){
			return notes.get(position);
		}
		return null;
	}
	/**
	 * Returns the first note whose bPointClicked is set; if none is set it returns the last note
	 * in the list, and null when the list is empty.
	 */
	public Note getClickEdNote(){
		int nSize = notes.size();
		Note note = null;
		for( int i=0; i<nSize; i++ ){
			note = getNote(i);
			if( note != null && note.bPointClicked ){
				break;
			}
		}
		return note;
	}

	public ArrayList<Note> getNotes(){
		return notes;
	}
	/**
	 * Turns a server timestamp of the form "aTb+c" into "a b": it splits on "T", then drops
	 * everything from the first "+" in the time part. A null time becomes "" and a string with no
	 * "T" is returned unchanged.
	 */
	public String shaftCreateTime(String time){
		if(time!=null){
			if(time.contains("T")){
				String[]string=time.split("T");
					String datePart=string[0];
					time=datePart+" "+string[1].split("[+]")[0];
			}		
		}else{
			time="";
		}
		return time;
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		noteView view = new noteView();
		if (rowView == null) {
			mInflater = activity.getLayoutInflater();
			rowView = mInflater.inflate(layoutId,null);

			view.note_content = (TextView) rowView.findViewById(R.id.note_content);
			view.note_createtime = (TextView) rowView.findViewById(R.id.note_time);
			view.note_corner=	(RelativeLayout)rowView.findViewById(R.id.note_corner);
			view.note_recorder = (ImageView) rowView.findViewById(R.id.note_record);
			view.note_photo = (ImageView) rowView.findViewById(R.id.note_photo);		
			view.note_line = (ImageView)rowView.findViewById(R.id.iv_note_line1);
			view.note_record_btn=(ImageView)rowView.findViewById(R.id.note_record_btn);
			view.note_photo_btn=(ImageView)rowView.findViewById(R.id.note_photo_btn);
			view.pointer=(ImageView)rowView.findViewById(R.id.pointer);
			view.header=(LinearLayout)rowView.findViewById(R.id.noteheader);

			rowView.setTag(view);
		} else {
			view = (noteView) rowView.getTag();
		}
		// Only the first row shows the header, and a recycled row must be reset explicitly because
		// it may have shown the header before.
		if(position==0)
			view.header.setVisibility(View.VISIBLE);
		else
			view.header.setVisibility(View.GONE);
		if(getCount()==1)
			view.note_line.setVisibility(View.VISIBLE);
		else{
			if(position==getCount()-1)
				view.note_line.setVisibility(View.VISIBLE);
			else
				view.note_line.setVisibility(View.VISIBLE);
		}
		final Note note = getNote(position);
		if( note != null ){
			view.note_content.setText(note.content_path);
			view.note_createtime.setText(shaftCreateTime(note.created_time));
			nPictureSize = note.GetPictureSize();
			nRecordSize = note.GetRecordSize();

			// The four branches cover every mix of picture and recording counts; the pointer
			// appears only when both kinds exist, since it slides the two icons apart.
			if (nPictureSize==0&&nRecordSize==0) {
				view.note_photo.setVisibility(View.INVISIBLE);
				view.note_recorder.setVisibility(View.INVISIBLE);
				view.pointer.setVisibility(View.INVISIBLE);
			}
			else if (nPictureSize>0&&nRecordSize == 0){
				view.note_photo.setVisibility(View.VISIBLE);
				view.note_recorder.setVisibility(View.INVISIBLE);
				view.pointer.setVisibility(View.INVISIBLE);
				
				// The thumbnail comes from the first picture only, read from local storage and
				// scaled to 80x80; a missing file leaves the row's previous image in place.
				String strName = note.GetPictureName( 0 );
				if( strName != null ){
					Bitmap bmp = BitmapManager.getLocalBitmap( strName );
					if( bmp != null ){
						bmp = BitmapManager.zoomBitmap( bmp, 80, 80);
						view.note_photo.setImageBitmap( bmp );
					}
				}
			} 
			else if (nRecordSize>0&&nPictureSize == 0){
				view.note_recorder.setVisibility(View.VISIBLE);
				view.pointer.setVisibility(View.INVISIBLE);
				view.note_photo.setVisibility(View.INVISIBLE);
			}
			else if (nPictureSize!=0&&nRecordSize!=0){
				view.pointer.setVisibility(View.VISIBLE);
				view.note_photo.setVisibility(View.VISIBLE);
				view.note_recorder.setVisibility(View.VISIBLE);
					String strName = note.GetPictureName( 0 );
					if( strName != null ){
						Bitmap bmp = BitmapManager.getLocalBitmap( strName );
						if( bmp != null ){
							bmp = BitmapManager.zoomBitmap( bmp, 80, 80);
							view.note_photo.setImageBitmap( bmp );
						}
					}
				}
		}

		
		
		
		view.note_photo_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Each handler looks the note up again by position when tapped, rather than using
				// the note captured at bind time.
				notePhotoOnClick(getNote(position), position );
				
			}
		});
		view
		.note_photo
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notePhotoOnClick(getNote(position), position); 
			}
		});
		
		
	
	view
	.note_record_btn
	.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			noteRecordOnClick( getNote( position ), position );
		}
	});
	view
	.note_recorder
	.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			noteRecordOnClick( getNote( position ), position );
		}
	});

	view
	.note_corner.setOnLongClickListener(new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// The dialog is shown before its title and buttons are set, and the delete button
			// dismisses it right after sending the request, so the result arrives after the dialog
			// is gone.
			final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(activity, R.style.dialog_window);
			alertMsgDialog.show();
			alertMsgDialog.setTitle(activity.getString(R.string.title));
			alertMsgDialog.setMessage(activity.getString(R.string.message));
			alertMsgDialog.setleftbuttontext(activity.getString(R.string.m_delete));

			alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoteNet noteNet=new NoteNet(activity,activity.getAuthToken());
					noteNet.delete(note.id, new RESTListener() {

						@Override
						public void onSuccess(Object response) {
							// The list and counter change only when the server confirms; on error
							// the note stays in the list and the response text is shown.
							count--;
							note.DeleteNodeInfor();
							notes.remove(note);
							notifyDataSetChanged();	
							//标记已经在Activity改变了数据
							((MyApp)activity.getApplication()).setDataChange(true);
						}

						@Override
						public void onError(Object response) {
							activity.showToast(response.toString());
							
						}
					} );
				
					alertMsgDialog.dismiss();

				}
			});
			alertMsgDialog.setrightbuttontext(activity.getString(R.string.m_cancel));
			alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					alertMsgDialog.dismiss();
				}
			});
			
			return true;
		}
	
	});
	
	
	// A final copy is needed because view is reassigned above and the anonymous listener below can
	// only capture a final local.
	final noteView noteview = view;
	view
	.note_corner
	.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Note note=getNote(position);
			Bundle bundle=new Bundle();
			// updateNote and noteposition tell NoteAddActivity that it is editing an existing note
			// at this index; the result returns under request code 2.
			bundle.putBoolean("updateNote",true );
			bundle.putInt("noteposition", position);
			Intent intent=new Intent(activity,NoteAddActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("Note", note);
			activity.startActivityForResult(intent, 2);			
		}
	});


	view.pointer.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		Note note=getNote(position);
		if(note!=null){
	
			// The first tap slides the icons out and sets the flag, the next one slides them back
			// and clears it.
			if( true != stateBtn ){
				startFirstAnimation( noteview.note_recorder, noteview.note_photo, noteview.note_record_btn, noteview.note_photo_btn, noteview.pointer );
				stateBtn = true;

			}else{
				startSecondAnimation( noteview.note_recorder, noteview.note_photo, noteview.note_record_btn, noteview.note_photo_btn, noteview.pointer );						
				stateBtn = false;
			}
		}
		}
	});
	
	
	return rowView;
}

	
	/**
	 * Moves the record icon 150 px and the photo icon 60 px to the left over 800 ms; fillAfter
	 * keeps them at the end position. The pointer's background becomes fully transparent when the
	 * record animation starts.
	 */
	private void startFirstAnimation(ImageView imageRecord, ImageView imagePhoto, ImageView imageRecordBtn, ImageView imagePhotoBtn, ImageView imagePointer){
		TranslateAnimation recordTrans = new TranslateAnimation(0, -150, 0, 0);  
		recordTrans.setDuration( 800 );
		recordTrans.setFillEnabled(true);
		recordTrans.setFillAfter( true );
		imageRecord.startAnimation( recordTrans );

		TranslateAnimation carmerTrans = new TranslateAnimation(0, -60, 0, 0);  
		carmerTrans.setDuration( 800 );
		carmerTrans.setFillEnabled(true);
		carmerTrans.setFillAfter( true );
		imagePhoto.startAnimation( carmerTrans );

		recordTrans.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				imagePointer.getBackground().setAlpha(0);
			}

		});
	}

	/**
	 * Slides both icons from 50 px left back to just right of their start over 1000 ms, then
	 * restores the pointer background to full opacity when the record animation ends.
	 */
	private void startSecondAnimation(ImageView imageRecord, ImageView imagePhoto, ImageView imageRecordBtn, ImageView imagePhotoBtn, ImageView imagePointer){
		TranslateAnimation recordTrans = new TranslateAnimation(-50, 3, 0, 0);  
		recordTrans.setDuration( 1000 );
		recordTrans.setFillEnabled(true);
		recordTrans.setFillAfter( true );
		imageRecord.startAnimation( recordTrans );
		
		TranslateAnimation carmerTrans = new TranslateAnimation(-50, 4, 0, 0);  
		carmerTrans.setDuration( 1000 );
		carmerTrans.setFillEnabled(true);
		carmerTrans.setFillAfter( true );
		imagePhoto.startAnimation( carmerTrans );
		recordTrans.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				imagePointer.getBackground().setAlpha(255);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}
	/**
	 * Starts one MediaPlayer for each non-null recording path, so a note with several recordings
	 * plays them all at once. Each player releases itself on completion, or at once if any set-up
	 * step throws.
	 */
	private void noteRecordOnClick(Note note, int position ) {
		String strFile;
		MediaPlayer mediaPlayer;
		FileInputStream fis;
		File file;
		int nSize = note.GetRecordSize();
		for( int i=0; i<nSize; i++ )
		{
			strFile= note.GetRecordName(i);
			if( strFile != null )
			{
				mediaPlayer = new MediaPlayer();
				fis = null;
				try {
					file = new File(strFile);
					fis = new FileInputStream(file);
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mediaPlayer.start();
				} catch (IllegalArgumentException | IllegalStateException | IOException e) {
					mediaPlayer.release();
				} finally {
					// MediaPlayer allows the descriptor to be closed once setDataSource has
					// returned, so the stream is closed here whether or not playback started.
					if( fis != null ){
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
	/**
	 * Decodes every picture of the note at full size into one list and passes it in the intent
	 * bundle along with the note. The count sent is the note's picture total, which is larger than
	 * the list when some files fail to load.
	 */
	private void notePhotoOnClick(Note note, int position ) {
		// show notephoto manager page, and need show all the note photo.
		Bundle bundle = new Bundle();
		ArrayList<Bitmap> BigBmpList = new ArrayList<Bitmap>();
		
		String strPath;
		Bitmap bmp;
		int nSize = note.GetPictureSize();
		for( int nIndex=0; nIndex<nSize; nIndex++ )
		{
			strPath = note.GetPictureName( nIndex );
			if( strPath != null ){
				bmp = BitmapManager.getLocalBitmap( strPath );
				if( bmp != null ){
					BigBmpList.add( bmp );
				}
			}
		}
		bundle.putParcelableArrayList("list", BigBmpList);
		bundle.putInt("noteAdapterPicNum", note.GetPictureSize());
		bundle.putBoolean("fromNoteAdapter", true);
		Intent intent = new Intent(activity, ShowNotePhotoActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("Note", note);
		activity.startActivity(intent);
	}

	/**
	 * Same first-picture thumbnail logic as getView, but it sets the image on the photo button
	 * instead of the photo view.
	 */
	private void notePhotoShow(noteView view, Note note, int position) {
		String strName = note.GetPictureName( 0 );
		if( strName != null ){
			Bitmap bmp = BitmapManager.getLocalBitmap( strName );
			if( bmp != null ){
				bmp = BitmapManager.zoomBitmap( bmp, 80, 80);
				view.note_photo_btn.setImageBitmap( bmp );
			}
		}
	}
	/**
	 * Row holder stored as the row view's tag, so getView can reach the row's child views without
	 * looking them up again.
	 */
	public final class noteView {
		public RelativeLayout note_corner;
		public RelativeLayout note_text;
		public TextView note_content;
		public TextView note_createtime;
		public ImageView note_recorder;
		public ImageView note_photo;
		public ImageView note_record_btn;
		public ImageView note_photo_btn;
		public ImageButton pointerbutton;
		public ImageView pointerimage;
		public ImageView pointer;
		public ImageView note_line;
		public LinearLayout header;


	}
}
