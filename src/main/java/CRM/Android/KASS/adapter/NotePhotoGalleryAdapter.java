/*
 * Shows a note's photo thumbnails in a gallery list for the note-editing activity, where each row
 * has an image and a cancel button. Callers add a thumbnail and the name of its full-size file
 * together through setBmpInfor, so both lists always grow in step and share an index. Tapping
 * cancel drops the entry at that position and deletes the matching file from the note set with
 * SetCurNote. Tapping the image loads the full-size bitmap from the local note image folder and
 * opens the photo viewer with it.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.NoteAddActivity;
import CRM.Android.KASS.NEW.ShowNotePhotoActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class NotePhotoGalleryAdapter extends BaseAdapter {

	private NoteAddActivity activity;
    private int mGalleryItemBackground;
    private int layoutId;  
    private int numPic = 0;
    private Boolean isDeletePhoto = false;
    private Boolean fromNoteGallery = false;
    private Note CurSelnote;
    private String localURL_bigcarmer = Configuration.LOCAL_NOTE_IMAGE_URL;
    /**
     * Thumbnails; index i pairs with BmpNamelist index i, so both lists must be changed together.
     */
    private ArrayList<Bitmap> bmplist = new ArrayList<Bitmap>();
    private ArrayList<String> BmpNamelist = new ArrayList<String>();
    
    
    public NotePhotoGalleryAdapter(NoteAddActivity _activity) {  
    	activity = _activity;
        layoutId = R.layout.note_photo_list_item; 
    }  
  
    
    /* 
     * 获取ImageView的个数 
     * @see android.widget.Adapter#getCount() 
     */  
    @Override  
    public int getCount() {  
        return bmplist.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        // Returns the position itself, not the bitmap; use GetBmp for the thumbnail.
        return position;  
    }  
  
    /* 
     * 获取位于指定位置的ImageView对应的ID 
     * @see android.widget.Adapter#getItemId(int) 
     */  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    /* 
     * 保存额外的属性 
     */  
    public void setBmpInfor(Bitmap bmpSmall, String strBigBmp) {  
    	bmplist.add(bmpSmall);
    	BmpNamelist.add(strBigBmp);
    }  
    
    public void SetCurNote(Note Curnote) {
    	this.CurSelnote = Curnote;
    }
    
    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public String getBigBmpName(int nIndex) {  
    	if ((nIndex >= 0)&&(nIndex < BmpNamelist.size()))
    		return BmpNamelist.get(nIndex);
    	else
    		return null;
    }  
    
    /* 
     * 清除ImageView的属性 
     */  
    public void ClearItem() {  
    	bmplist.clear();
    	BmpNamelist.clear();
    }  
  
    public int GetItemSize() {  
    	return bmplist.size();
    }
    
    /* 
     * 得到ImageView里的原生位图 
     */  
    public Bitmap GetBmp(int position) {  
    	if ((position >= 0)&&(position < bmplist.size()))
    		return bmplist.get(position);
    	else
    		return null;
    }  
    
    public void RemoveBmpInfor(int position) {
    	// The name must be read before BmpNamelist.remove(position) below, because that removal
    	// shifts later names down one index.
    	this.bmplist.remove(this.GetBmp(position));
    	this.RemoveBmpInfor(this.getBigBmpName(position));
    	this.BmpNamelist.remove(position);
    }
    
    /**
     * Only the last path segment is compared: a name "x/y.jpg" matches a note picture "/sd/y.jpg"
     * because "x/y.jpg" ends with "y.jpg". Does nothing when no note has been set.
     */
    public void RemoveBmpInfor(String strFileName) {
    	
    	int nSize = 0, nIndex = 0;
    	
    	if (this.CurSelnote != null) {
    		nSize = this.CurSelnote.GetPictureSize();
    		for( nIndex = 0; nIndex < nSize; nIndex ++) {
    			String strFile = this.CurSelnote.GetPictureName(nIndex);
    			if (strFile != null) {
    				File file = new File(strFile);
    				if (file.exists()) {
	    				if (strFileName.endsWith(file.getName())) {
	    					file.delete();
	    					this.CurSelnote.DeletePictureName(nIndex);
	    				}
    				}
    			}
    		}
    	}
    }
    
    
    
    
    /**
     * Row views are cached in the row's tag so a recycled row skips findViewById.
     */
    protected static class noteView
    {
    	public ImageView iv_image;
    	protected ImageView iv_cancel;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View rowView = convertView;
    	
    	// On a recycled row this fresh holder is replaced by the cached one.
    	noteView view = new noteView();
    	
    	if (rowView == null) 
    	{
    		LayoutInflater inflater = activity.getLayoutInflater();
    		rowView = inflater.inflate(layoutId, null);
    		
    		view.iv_cancel = (ImageView) rowView.findViewById(R.id.iv_cancel);
    		view.iv_image = (ImageView) rowView.findViewById(R.id.iv_image);
    		
    		rowView.setTag(view);
    	} 
    	else 
    	{
    		view = (noteView)rowView.getTag();
    	}
    	
    	view.iv_image.setImageBitmap(bmplist.get(position));
    	
    	
    	// Listeners are set again on every bind so they capture this row's current position, not
    	// the one it was first inflated for.
    	view.iv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				isDeletePhoto = true;
				
				RemoveBmpInfor(position);
				
				notifyDataSetChanged();
			
			}

		});
    	
    	view.iv_image.setOnClickListener(new View.OnClickListener()
    	{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<Bitmap> BigBmpList = new ArrayList<Bitmap>();
				Bitmap bmp = null;
				String strName = null;
				
				// The full-size path is the local image folder plus the stored name; if the name
				// or the file is missing, the viewer gets an empty list and a count of 0.
				strName = NotePhotoGalleryAdapter.this.getBigBmpName(position);
				if (strName!= null) {
					bmp = BitmapManager.getLocalBitmap(NotePhotoGalleryAdapter.this.localURL_bigcarmer + strName);  
	                if (bmp != null) {
	                	BigBmpList.add(bmp);
	                }
				}
            	
				bundle.putParcelableArrayList("list", BigBmpList);
				bundle.putInt("noteGalleryPicNum",BigBmpList.size());
				bundle.putBoolean("fromNoteGallery",true);
				intent.putExtras(bundle);
				
				intent.setClass(activity, ShowNotePhotoActivity.class);
				activity.startActivity(intent);
			}

		});
    	
    	return rowView;
    	
    }  

}
