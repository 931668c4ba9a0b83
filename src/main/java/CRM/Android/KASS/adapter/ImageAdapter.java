/*
 * Shows a grid of square thumbnails decoded from local files. The constructor decodes every
 * entry's "filePath" at once into an in-memory bitmap list, kept in the same order as the name
 * list. getView only hands those bitmaps to 85-pixel, center-cropped ImageViews.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.util.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter{
	private ArrayList<HashMap<String,String>>  imageNameList; 
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private Context context;

	public ImageAdapter(Context _context, ArrayList<HashMap<String,String>>  _imageNameList) {
		context = _context;
		imageNameList = _imageNameList;
		getBitmapList(imageNameList); 	
	}
	@Override
	public int getCount() {
		// The count comes from the name list while the bitmaps come from getItem, so the two lists
		// must keep the same length and order.
		return imageNameList.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return bitmapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getImageName(int position){
		return imageNameList.get(position).get("fileName");
		
	}
	public ArrayList<HashMap<String,String>>  getImageNameList(){
		return  imageNameList; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview; 
		if(convertView == null){
			imageview = new ImageView(context);
			imageview.setLayoutParams(new AbsListView.LayoutParams(85, 85));		
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		}else{
			imageview = (ImageView) convertView;	
		}	
		Log.i(Util.ActivityToString(context.toString()) ,""+position);
		imageview.setImageBitmap(getItem(position));
		return imageview;
	}
	
	/**
	 * Appends rather than replaces; each map must hold "filePath", or the toString call throws.
	 */
	public void getBitmapList(ArrayList<HashMap<String,String>> pathList){
		for(HashMap<String,String> map: pathList){			
			String filepath = map.get("filePath").toString();
			bitmapList.add(decodeSampled(filepath, 85));			
		}
	}

	/**
	 * Reads only the bounds first, then doubles the sample size while both halved dimensions stay
	 * at least size. A 1000x800 image with size 85 stops at 8, since 1000/16 is 62, and decodes to
	 * about 125x100.
	 */
	private Bitmap decodeSampled(String filepath, int size){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opts);
		int sample = 1;
		while(opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size){
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filepath, opts);
	}
	
}
