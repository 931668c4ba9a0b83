package dev.dworks.widgets.dateslider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Stands in for dateslider's PickerDialogFragment (dev.dworks.widgets.dateslider, not served):
 * shows the given layout in the given theme, its SliderContainer set to the initial time within
 * the min and max times, and tells each time the user moves it to to its OnScrollCalendarListener.
 */
public class PickerDialogFragment extends Fragment {
	public interface OnScrollCalendarListener {
		void onTimeChange(Calendar time);
	}

	private OnScrollCalendarListener mScrollCalendarListener;

	public static PickerDialogFragment newInstance(int layoutId, int themeId, Calendar initialTime, Calendar minTime,
			Calendar maxTime, int minuteInterval) {
		Bundle args = new Bundle();
		args.putInt("layout", layoutId);
		args.putInt("theme", themeId);
		args.putSerializable("time", initialTime);
		args.putSerializable("min", minTime);
		args.putSerializable("max", maxTime);
		PickerDialogFragment fragment = new PickerDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void setmScrollCalendarListener(OnScrollCalendarListener listener) {
		mScrollCalendarListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), args.getInt("theme")))
				.inflate(args.getInt("layout"), container, false);
		SliderContainer slider = findSlider(view);
		slider.setMinTime((Calendar) args.getSerializable("min"));
		slider.setMaxTime((Calendar) args.getSerializable("max"));
		slider.setTime((Calendar) args.getSerializable("time"));
		slider.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
			@Override
			public void onTimeChange(Calendar time) {
				if (mScrollCalendarListener != null)
					mScrollCalendarListener.onTimeChange(time);
			}
		});
		return view;
	}

	/** The layout holds a SliderContainer anywhere in it. */
	private static SliderContainer findSlider(View view) {
		if (view instanceof SliderContainer)
			return (SliderContainer) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SliderContainer slider = findSlider(((ViewGroup) view).getChildAt(i));
			if (slider != null)
				return slider;
		}
		return null;
	}
}
