// Stand-in for the Maketion card scanner's camera screen. It hands the shot to Android's camera app
// (ACTION_IMAGE_CAPTURE) and, when a photo comes back, uploads it to MkxServer under a new uuid.
package cn.maketion.uploadSdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.UUID;

public class MkxActivityCamera extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			} catch (ActivityNotFoundException e) {
				finish();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			MkxServer.getServer(this).uploadImage(UUID.randomUUID().toString());
		}
		finish();
	}
}
