/*
 * Runs a background step that logs the image URL and returns a bitmap. Then, on the UI thread, it
 * puts any non-null bitmap into the ImageView, hides the optional progress bar and notifies the
 * listener. The three-argument constructor installs a listener that ignores the callback, so
 * onPostExecute can call it without a null check.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.NEW.Log;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class AsyncFetchImageTask extends AsyncTask<Void, Void, Bitmap> {
  private static final String TAG = "AsyncFetchImageTask";
  private static AsyncFetchImageListener DUMMY_LISTENER = new AsyncFetchImageListener() {
    @Override public void onFetchComplete(ImageView imageView) {
      // do nothing
    }  
  };
  
  private String imageUrl;
  private ImageView imageView;
  private ProgressBar progressBar;
  private AsyncFetchImageListener listener;
  
  public AsyncFetchImageTask(String imageUrl, ImageView imageView, ProgressBar progressBar) {
    this.imageUrl = imageUrl;
    this.imageView = imageView;
    this.progressBar = progressBar;
    
    listener = DUMMY_LISTENER;
  }
  
  public AsyncFetchImageTask(String imageUrl, ImageView imageView,
      ProgressBar progressBar, AsyncFetchImageListener listener) {
    this.imageUrl = imageUrl;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.listener = listener;
  }
  
  @Override
  protected Bitmap doInBackground(Void... args) {
    Log.d(TAG, "doInBackground: fetching image at " + imageUrl);
    return null;
  }
  
  @Override
  protected void onPostExecute(Bitmap bitmap) {
    Log.d(TAG, "onPostExecute: received bitmap");
    // A null bitmap leaves the view, the progress bar and the listener untouched, so nothing
    // signals completion in that case.
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      // The progress bar is optional; passing null skips hiding it.
      if (progressBar != null)
        progressBar.setVisibility(View.GONE);
      listener.onFetchComplete(imageView);
    }
  }
  
  /**
   * Notified once an AsyncFetchImageTask has put its image into the view.
   */
  public static interface AsyncFetchImageListener {
    public void onFetchComplete(ImageView imageView);
  }
}
