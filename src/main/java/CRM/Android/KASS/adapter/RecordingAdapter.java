/*
 * Shows each Note from the given list as a row inflated from recording_lable, with only its
 * note_title in the txv_title text view. Rows are recycled through a noteView holder kept in the
 * row tag. Items are read straight from the recordings list passed to the constructor.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Note;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordingAdapter extends ArrayAdapter<Note> {
	protected final ArrayList<Note> recordings;
	protected final Activity activity;
	private int layoutId;

	public RecordingAdapter(final Activity _activity,
			final ArrayList<Note> _recordings) {
		super(_activity, R.layout.recording_lable, _recordings);

		this.activity = _activity;
		this.recordings = _recordings;
		this.layoutId = R.layout.recording_lable;

	}

	public Note getRecording(int position) {
		// Reads the constructor's list directly, so a position outside it throws
		// IndexOutOfBoundsException.
		return recordings.get(position);
	}

	public ArrayList<Note> getRecordings() {
		return recordings;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		noteView view;

		// Inflation and the txv_title lookup happen only for a fresh row; a reused row supplies
		// its holder from the tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutId, null);
			// configure view holder
			view = new noteView();
			view.title = (TextView) rowView.findViewById(R.id.txv_title);

			// save the view holder in tag
			rowView.setTag(view);

		} else {
			view = (noteView) rowView.getTag();
		}

		Note recording = getRecording(position);

		view.title.setText(recording.note_title);

		return rowView;
	}

	protected static class noteView {
		protected TextView title;
	}

}
