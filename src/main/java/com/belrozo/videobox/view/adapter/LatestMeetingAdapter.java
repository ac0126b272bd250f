/*
 * Fills a ListView with upcoming meetings: topic, a formatted start time with its spaces turned
 * into line breaks, and either the meeting number or the personal link. Native meetings get a
 * Back, Start or Join button; other meetings get a notice and no button. A button click is handed
 * to ActionListener with the button itself, whose tag holds the meeting item. A recycled view is
 * reused only if it carries the TAG marker.
 */
package com.belrozo.videobox.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrozo.videobox.util.ConfLocalHelper;
import com.belrozo.videobox.view.UpcomingMeetingItem;

import java.util.List;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.resources.R;

/**
 * A dedicated adapter for meeting information.
 */
public class LatestMeetingAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context mContext;
    private final ActionListener listener;

    @Nullable
    private List<UpcomingMeetingItem> meetings;

    public LatestMeetingAdapter(Context context, ActionListener listener) {
        super();
        mContext = context;
        this.listener = listener;
    }

    @Nullable
    public UpcomingMeetingItem getMeeting(int position) {
        // Called only for positions below getCount, which is 0 while no meetings are set.
        return meetings.get(position);
    }

    public void setMeetings(List<UpcomingMeetingItem> meetings) {
        this.meetings = meetings;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getMeeting(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the row id.
        return position;
    }

    @Override
    public int getCount() {
        return meetings == null ? 0 : meetings.size();
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View view = convertView;
        // A convertView without TAG is not reused; a new row is inflated and tagged instead.
        if (view == null || !TAG.equals(view.getTag())) {
            LayoutInflater inflater =
                LayoutInflater.from(mContext);
            if (inflater == null) {
                return null;
            }

            view =
                inflater.inflate(R.layout.zm_item_latest_upcoming_meeting_item, parent,
                    false);

            view.setTag(TAG);
        }

        final UpcomingMeetingItem item = getMeeting(position);
        if (item == null) {
            return view;
        }

        TextView txtTopic = view.findViewById(R.id.txtTopic);
        TextView txtTime = view.findViewById(R.id.txtTime);
        TextView txtMeetingId = view.findViewById(R.id.txtMeetingId);
        Button btnStart = view.findViewById(R.id.btnStart);

        String timeStr = TimeUtil.formatDateTime(item.getStartTime());
        if (!StringUtil.isEmptyOrNull(timeStr)) {
            // Each space in the formatted time becomes a line break. A null or empty time hides
            // the text but keeps its space in the layout.
            timeStr = timeStr.replace(" ", "\n");
            txtTime.setText(timeStr);
            txtTime.setVisibility(View.VISIBLE);
        } else {
            txtTime.setVisibility(View.INVISIBLE);
        }
        txtTopic.setText(item.getTopic());

        // Non-native meetings show a notice in place of the id and hide the button, returning
        // before the id and button are set up.
        if (!item.isNativeMeeting()) {
            txtMeetingId.setText(R.string.zm_description_not_zoom_meeting_63007);
            btnStart.setVisibility(View.GONE);
            return view;
        }

        final int idRes = R.string.zm_lbl_meeting_id;
        // A meeting number of 0 makes the row show the personal link after the label instead of a
        // number.
        if (item.getMeetingNo() != 0) {
            txtMeetingId.setText(mContext.getText(idRes) + " "
                + StringUtil.formatMeetingNumber(item.getMeetingNo()));
        } else {
            txtMeetingId.setText(mContext.getText(idRes) + " "
                + item.getPersonalLink());
        }

        btnStart.setVisibility(View.VISIBLE);

        int btnTxt;
        // Back when this meeting is the active call; otherwise Start for the host and Join for
        // anyone else.
        if (ConfLocalHelper.isSameActiveCall(item)) {
            btnTxt = R.string.zm_btn_back;
        } else {
            btnTxt = item.isHost() ? R.string.zm_btn_start : R.string.zm_btn_join;
        }
        btnStart.setText(btnTxt);

        // The item is stored on the button so a listener can read which meeting was clicked from
        // the view's tag.
        btnStart.setTag(item);
        btnStart.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClicked(v);
    }

    /**
     * Action listener for the latest adapter.
     */
    public interface ActionListener {
        void onItemClicked(View view);
    }

    /**
     * Marks row views inflated by this adapter, so getView reuses only those.
     */
    private static final String TAG = "ZMLatestMeetingAdapter";
}
