/*
 * Binds a date-grouped timeline of TimerShafts entries, giving each row one of three corner
 * layouts chosen by the entry's data_type. A date header appears on the first row and wherever an
 * entry's date differs from the one before it. Order rows show up and down counts and the current
 * user's vote; tapping either count sends a vote through IndexNet, stores the server's new count
 * on the entry and redraws. System and Default rows load a picture through ImageSaveMethod, with
 * bitmap_fectched tracking fetches by position, and tapping them opens WebViewActivity on the
 * entry's url.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.WebViewActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.TimerShafts;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.slidemenu.BaseFragment;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPageAdapter extends BaseAdapter {

    /**
     * These are the data_type values matched in getView. The constant named System hides
     * java.lang.System everywhere inside this class.
     */
    private static final String Order = "Order";
    private static final String System = "System";
    private static final String Invite = "Invite";
    private static final String Invited = "Invited";
    private static final String Default = "Default";
    protected final Activity activity;
    /**
     * Replaced by the caller's list in the constructor, so later changes to that list appear here
     * after notifyDataSetChanged.
     */
    public ArrayList<TimerShafts> items = new ArrayList<TimerShafts>();
    public int number_good = 0;
    public int number_bad = 0;
    public String TAG = "NewPageAdapter";
    public String temptimeStr;
    /**
     * Holds the date part of the row most recently bound; it is overwritten on every getView call.
     */
    public String timeStr;
    BaseFragment fragment;
    private LayoutInflater mInflater;
    private int layoutId;
    private String userID = "";
    /**
     * Maps a position, as a string, to whether an image fetch has started for that slot; only
     * System and Default rows add keys.
     */
    private HashMap<String, Boolean> bitmap_fectched = new HashMap<String, Boolean>();

    public NewPageAdapter(Activity activity, BaseFragment _fragment,
                          ArrayList<TimerShafts> timerShafts, String userID) {
        this.activity = activity;
        this.items = timerShafts;
        this.layoutId = R.layout.newpage_list_item;
        this.userID = userID;
        this.fragment = _fragment;

    }

    /**
     * Lets the next fresh bind of each position fetch its image again. The keys are positions, so
     * stale flags would otherwise carry over to whatever item later sits there.
     */
    public void cleanBitMapFectched() {
        bitmap_fectched.clear();
    }

    /**
     * Returns the text before the first "T", the date part of an ISO-style timestamp. Null gives
     * an empty string, and a value without "T" comes back whole.
     */
    public String shaftDateTime(String dataTime) {
        String dateTimeString = "";
        if (dataTime != null) {
            String datetimes[] = dataTime.split("T");
            dateTimeString = datetimes[0];
        }
        return dateTimeString;
    }

    /**
     * Joins the date part and the time part with a space and drops a "+" offset, so
     * "DT10:15:00+08:00" becomes "D 10:15:00". A value without "T" makes datetimes[1] throw, and a
     * "-" offset or a "Z" suffix is kept.
     */
    public String shaftCreateTime(String dataTime) {
        String dateTimeString = "";
        if (dataTime != null) {
            String datetimes[] = dataTime.split("T");
            String date = datetimes[0];
            String time = datetimes[1];
            String time1[] = time.split("[+]");
            String time_s = time1[0];
            dateTimeString = date + " " + time_s;

        }
        return dateTimeString;
    }

    @Override
    public int getCount() {
        // items must be non-null; the constructor takes the caller's list as is.
        return items.size();
    }

    @Override
    public TimerShafts getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder vholder = new ViewHolder();
        if (convertView == null) {
            // Looked up only when a new row is inflated; recycled rows take their holder from the
            // tag.
            mInflater = activity.getLayoutInflater();
            rowView = mInflater.inflate(layoutId, null);
            vholder.date = (TextView) rowView.findViewById(R.id.date);
            vholder.order_customername = (TextView) rowView.findViewById(R.id.order_name);
            vholder.order_createtime = (TextView) rowView.findViewById(R.id.order_txv_createtime);
            vholder.order_corner = (RelativeLayout) rowView.findViewById(R.id.order_corner);
            vholder.invite_corner = (RelativeLayout) rowView.findViewById(R.id.invite_corner);
            vholder.system_corner = (RelativeLayout) rowView.findViewById(R.id.system_corner);
            vholder.text = (TextView) rowView.findViewById(R.id.text);
            vholder.textcontent = (TextView) rowView.findViewById(R.id.textcontent);
            vholder.textcontent_time = (TextView) rowView.findViewById(R.id.textcontent_time);
            vholder.text_new = (TextView) rowView.findViewById(R.id.text_new);
            vholder.good_num = (TextView) rowView.findViewById(R.id.order_good_text);
            vholder.bad_num = (TextView) rowView.findViewById(R.id.order_bad_text);
            vholder.good_image = (ImageView) rowView.findViewById(R.id.order_good);
            vholder.bad_image = (ImageView) rowView.findViewById(R.id.order_bad);
            vholder.order_line1 = (ImageView) rowView.findViewById(R.id.order_line1);
            vholder.order_line = (ImageView) rowView.findViewById(R.id.line);
            vholder.new_titlebg = (ImageView) rowView.findViewById(R.id.new_titlebg);
            vholder.new_bg = (ImageView) rowView.findViewById(R.id.new_bg);
            vholder.header = (LinearLayout) rowView.findViewById(R.id.newpageheader);
            vholder.newpage_listitem = (LinearLayout) rowView.findViewById(R.id.newpage_listitem);
            vholder.newpageloading = (ProgressBar) rowView.findViewById(R.id.newpageloading);
            vholder.bad_layout = (LinearLayout) rowView.findViewById(R.id.bad_layout);
            vholder.good_layout = (LinearLayout) rowView.findViewById(R.id.good_layout);
            rowView.setTag(vholder);
        } else {
            vholder = (ViewHolder) rowView.getTag();
        }
        final TimerShafts mTimerShafts = items.get(position);
        Log.v("postion", position + "");
        // nTemp indexes the previous entry for the date comparison.
        int nTemp = position;
        timeStr = shaftDateTime(mTimerShafts.created_at);
        // The first row always shows its date header and hides the connecting line above it.
        if (position == 0) {
            vholder.date.setText(shaftDateTime(mTimerShafts.created_at));
            vholder.header.setVisibility(View.VISIBLE);
            vholder.order_line.setVisibility(View.GONE);
        } else {
            nTemp--;
            TimerShafts mPreTShaft = items.get(nTemp);
            // When the date matches the previous entry, the header is hidden and the line shown,
            // so a header's date text is set only when the header is visible. A different date
            // shows both the header, with the new date, and the line.
            if (timeStr.equals(shaftDateTime(mPreTShaft.created_at))) {
                if (position == 0) {
                    vholder.order_line.setVisibility(View.GONE);
                    vholder.header.setVisibility(View.VISIBLE);
                } else {
                    vholder.header.setVisibility(View.GONE);
                    vholder.order_line.setVisibility(View.VISIBLE);
                }
            } else {
                vholder.date.setText(shaftDateTime(mTimerShafts.created_at));
                vholder.header.setVisibility(View.VISIBLE);
                vholder.order_line.setVisibility(View.VISIBLE);
            }
        }

        // data_type must be non-null. A value matching none of the five constants runs no branch,
        // so a recycled row keeps the corners and text of the entry it showed before.
        if (mTimerShafts.data_type.equals(Order)) {
            vholder.order_createtime.setText(shaftCreateTime(mTimerShafts.time));
            // Both icons are reset to white first, so a recycled row loses any earlier highlight.
            // An up_down other than "up" or "down" leaves neither icon lit.
            vholder.good_image.setImageResource(R.drawable.good_white);
            vholder.bad_image.setImageResource(R.drawable.bad_white);
            if (mTimerShafts.up_down != null) {
                Log.i("NewPageAdapter====", mTimerShafts.up_down);

                if (mTimerShafts.up_down.equals("up")) {
                    vholder.good_image.setImageResource(R.drawable.good_color);
                    vholder.bad_image.setImageResource(R.drawable.bad_white);
                } else if (mTimerShafts.up_down.equals("down")) {
                    vholder.good_image.setImageResource(R.drawable.good_white);
                    vholder.bad_image.setImageResource(R.drawable.bad_color);
                }

            }
            // A null count shows a placeholder string in the creation-time colour instead of a
            // number; the down count below works the same way.
            if (mTimerShafts.up != null) {

                vholder.good_num.setText(mTimerShafts.up);
                vholder.good_num.setTextColor(activity.getResources().getColor(R.color.black));

            } else {
                vholder.good_num.setText(R.string.zan);
                vholder.good_num.setTextColor(activity.getResources().getColor(R.color.newpage_textcreatetime_color));


            }
            if (mTimerShafts.down != null) {

                vholder.bad_num.setText(mTimerShafts.down);
                vholder.bad_num.setTextColor(activity.getResources().getColor(R.color.black));

            } else {
                vholder.bad_num.setText(R.string.cai);
                vholder.bad_num.setTextColor(activity.getResources().getColor(R.color.newpage_textcreatetime_color));

            }
            // Only one corner is visible per row; the other two are INVISIBLE, so they still take
            // their space in the layout.
            vholder.order_corner.setVisibility(View.VISIBLE);
            vholder.invite_corner.setVisibility(View.INVISIBLE);
            vholder.system_corner.setVisibility(View.INVISIBLE);
            vholder.order_corner.setClickable(true);
            // user_id must be non-null; the user's own entries show the R.string.wo text in place
            // of a name.
            if (!mTimerShafts.user_id.equals(userID)) {
                vholder.order_customername.setText(mTimerShafts.user_name);
            } else {
                vholder.order_customername.setText(R.string.wo);
            }
        } else if (mTimerShafts.data_type.equals(Invite)) {
            // Invite rows put a fixed label in text and the other map's "name" in textcontent.
            // Invited rows below swap the roles, with "user_name" in text. Both need other to be
            // non-null.
            vholder.invite_corner.setVisibility(View.VISIBLE);
            vholder.order_corner.setVisibility(View.INVISIBLE);
            vholder.system_corner.setVisibility(View.INVISIBLE);
            vholder.invite_corner.setClickable(false);
            vholder.text.setText(R.string.invite);
            vholder.textcontent.setTextColor(0xFF174868);
            vholder.textcontent.setText(mTimerShafts.other.get("name"));
            vholder.textcontent_time.setText(shaftCreateTime(mTimerShafts.created_at));
        } else if (mTimerShafts.data_type.equals(Invited)) {
            vholder.invite_corner.setVisibility(View.VISIBLE);
            vholder.order_corner.setVisibility(View.INVISIBLE);
            vholder.system_corner.setVisibility(View.INVISIBLE);
            vholder.invite_corner.setClickable(false);
            vholder.text.setText(mTimerShafts.other.get("user_name"));
            vholder.text.setTextColor(0xFF174868);
            vholder.textcontent.setText(R.string.invited);
            vholder.textcontent_time.setText(shaftCreateTime(mTimerShafts.created_at));
        } else if (mTimerShafts.data_type.equals(System)) {
            vholder.system_corner.setVisibility(View.VISIBLE);
            vholder.invite_corner.setVisibility(View.INVISIBLE);
            vholder.order_corner.setVisibility(View.INVISIBLE);
            vholder.system_corner.setClickable(true);
            vholder.text.setTextColor(0xFF174868);
            vholder.new_titlebg.setImageResource(R.drawable.new_titlebg);
            // The first time a position is seen it is marked as not yet fetched. The block below
            // starts the fetch and flips the flag, so a fresh view fetches once per position until
            // the map is cleared; a recycled view always reloads its image, from the cache when
            // it has one. The flag follows the position, not the item.
            if (!bitmap_fectched.containsKey(position + "")) {
                bitmap_fectched.put(position + "", false);
            }
            if (!bitmap_fectched.get(position + "") || convertView != null) {
                bitmap_fectched.put(position + "", true);
                final ViewHolder viewHolder = vholder;
                // Prefers "image_url" and falls back to "url"; the Default branch below reads only
                // "image_url".
                String s = null;
                if (mTimerShafts.other.get("image_url") != null) {
                    s = mTimerShafts.other.get("image_url");
                } else {
                    s = mTimerShafts.other.get("url");
                }
                // The callback hides the spinner through the holder captured now, so if the row
                // has been rebound by then, it hides the spinner of the entry shown there. An
                // error leaves the spinner as it is.
                new ImageSaveMethod("data/data/CRM.Android.KASS/data/images/news/").fetchImage_news(vholder.new_bg,
                        s, new RESTListener() {
                            @Override
                            public void onSuccess(Object result) {
                                viewHolder.newpageloading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Object msg) {
                            }
                        });
            } else {
                // A fresh view for a position already fetched skips the load and only hides the
                // spinner.
                vholder.newpageloading.setVisibility(View.GONE);
            }


            vholder.text_new.setText(mTimerShafts.title);
        } else if (mTimerShafts.data_type.equals(Default)) {
            vholder.system_corner.setVisibility(View.VISIBLE);
            vholder.invite_corner.setVisibility(View.INVISIBLE);
            vholder.order_corner.setVisibility(View.INVISIBLE);
            vholder.system_corner.setClickable(true);
            vholder.text.setTextColor(0xFF174868);
            vholder.new_titlebg.setImageResource(R.drawable.new_titlebg);
            if (!bitmap_fectched.containsKey(position + "")) {
                bitmap_fectched.put(position + "", false);
            }
            if (!bitmap_fectched.get(position + "") || convertView != null) {
                bitmap_fectched.put(position + "", true);
                final ViewHolder viewHolder = vholder;
                new ImageSaveMethod("data/data/CRM.Android.KASS/data/images/news/").fetchImage_news(vholder.new_bg,
                        mTimerShafts.other.get("image_url"), new RESTListener() {
                            @Override
                            public void onSuccess(Object result) {
                                viewHolder.newpageloading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Object msg) {
                            }
                        });
            } else {
                vholder.newpageloading.setVisibility(View.GONE);
            }


            vholder.text_new.setText(mTimerShafts.title);
        }
        // Vote listeners are set on every bind for every data_type, capturing this row's entry. A
        // vote goes out only when the entry belongs to another user; the user's own entries ignore
        // the tap.
        vholder.good_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTimerShafts.user_id.equals(userID)) {
                    // Logs an analytics event before the request.
                    MobclickAgent.onEvent(activity, "StatusThumbUpClick");
                    // Each tap builds a new IndexNet with the fragment's current auth token.
                    IndexNet indexNet = new IndexNet(activity, fragment.getAuthToken());
                    indexNet.checkOrderUp(mTimerShafts.other.get("order_id"), new RESTListener() {
                        @Override
                        public void onSuccess(Object response) {
                            // The response text becomes the new up count, and notifyDataSetChanged
                            // rebinds the rows, which lights the good icon through the up_down
                            // check above.
                            mTimerShafts.up_down = "up";
                            mTimerShafts.up = response.toString();
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Object response) {
                            // Failures show the response as a toast through the fragment; the
                            // entry stays unchanged.
                            fragment.showToast(String.valueOf(response));
                        }
                    });
                }
            }
        });
        vholder.bad_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTimerShafts.user_id.equals(userID)) {
                    MobclickAgent.onEvent(activity, "StatusThumbDownClick");
                    IndexNet indexNet = new IndexNet(activity, fragment.getAuthToken());
                    indexNet.checkOrderDown(mTimerShafts.other.get("order_id"), new RESTListener() {
                        @Override
                        public void onSuccess(Object response) {
                            // Mirrors the up vote: "down" lights the bad icon and the response
                            // becomes the down count.
                            mTimerShafts.up_down = "down";
                            mTimerShafts.down = response.toString();
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Object response) {
                            fragment.showToast(String.valueOf(response));
                        }
                    });
                }
            }
        });
        vholder.system_corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries whose other map has a "url" open a page, so a Default entry with
                // just an "image_url" does nothing when tapped. The url goes to WebViewActivity as
                // the "url" extra.
                if (mTimerShafts.other.get("url") != null) {
                    MobclickAgent.onEvent(activity, "PushNewsClick");
                    Uri uri = Uri.parse(mTimerShafts.other.get("url"));
                    Intent minIntent = new Intent(activity, WebViewActivity.class);
                    minIntent.putExtra("url", mTimerShafts.other.get("url"));
                    activity.startActivity(minIntent);

                }

            }
        });


        return rowView;
    }

    /**
     * Holds a row's child views, looked up once at inflation and kept as the row's tag.
     */
    public final class ViewHolder {
        public TextView date;
        public TextView order_content;
        public TextView ordername;
        public TextView order_money;
        public TextView order_customername;
        public TextView order_createtime;
        public RelativeLayout order_corner;
        public RelativeLayout invite_corner;
        public RelativeLayout system_corner;
        public ImageView order_line1;
        public ImageView order_dot0;
        public ImageView order_line;
        public ImageView new_titlebg;
        public ImageView new_bg;
        public TextView text;
        public TextView textcontent;
        public TextView textcontent_time;
        public TextView text_new;
        public LinearLayout header;
        public LinearLayout newpage_layout;
        public LinearLayout newpage_listitem;
        public TextView good_num;
        public TextView bad_num;
        public ImageView good_image;
        public ImageView bad_image;
        public ProgressBar newpageloading;
        public LinearLayout good_layout;
        public LinearLayout bad_layout;

    }


}
