/*
 * Fills one horizontal timeline row. Position 0 is a title cell with the day or group name, and
 * each later position shows one plan from items with its time, color and profile. PlanAdapter sets
 * title and items and then calls notifyDataSetChanged. Plans and profiles are looked up in
 * AppSettings at bind time.
 */
package app.profiles.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import app.util.AppSettings;

import java.util.Calendar;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String title;
    /**
     * Plan ids in display order; a null list shows only the title cell.
     */
    public List<Integer> items;

    public final LayoutInflater inflater;
    /**
     * Background color and tint of the title cell.
     */
    public final int color;

    /**
     * Reused for every plan cell's formatting; it keeps the values of the last plan bound.
     */
    public Calendar calendar;

    public TimelineAdapter(Context context, int color) {
        inflater = LayoutInflater.from(context);

        setHasStableIds(true);
        this.color = color;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the title; for example, items [4, 9] give 3 cells.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public long getItemId(int position) {
        Integer id = getItem(position);
        // Plan ids for plan cells and a negative value for the title cell, the same scheme
        // PlanAdapter uses.
        return id != null ? id.intValue() : -1000000 - position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimelineItemHolder tih = (TimelineItemHolder)holder;

        Integer id = getItem(position);
        // The first cell is the title of the day group
        if (id == null || position == 0) {
            tih.titleText.setText(title);
            tih.timeText.setText("");
            tih.background.setBackgroundColor(color);
            tih.background.setColorFilter(color);
            tih.profileIcon.setImageDrawable(null);
        } else {
            // Plan cells drop the title cell's background and only tint with the plan's color.
            tih.background.setBackground(null);
            Plan alarmPlan = AppSettings.planMap.get(id);
            if (alarmPlan != null) {
                tih.background.setColorFilter(alarmPlan.getColor());
                calendar = AppSettings.getCalendar();
                // Splits minutes after midnight the same way as PlanAdapter.setTimeText; for
                // example, 545 gives hour 9, minute 5.
                int minutes = alarmPlan.getTime() % 60;
                calendar.set(Calendar.HOUR_OF_DAY, (alarmPlan.getTime() - minutes) / 60);
                calendar.set(Calendar.MINUTE, minutes);

                if (AppSettings.use24Hour) {
                    tih.timeText.setText(AppSettings.timeFormat24.format(calendar.getTime()));
                } else {
                    // 12-hour mode uses timelineTimeFormat rather than timeFormat12.
                    tih.timeText.setText(AppSettings.timelineTimeFormat.format(calendar.getTime()));
                }
                Profile alarmProfile = AppSettings.profileMap.get(alarmPlan.getP());
                if (alarmProfile == null) {
                    tih.titleText.setText(null);
                    tih.profileIcon.setImageDrawable(null);
                } else {
                    tih.titleText.setText(alarmProfile.getT());
                    tih.profileIcon.setImageResource(AppSettings.profileIcons[alarmProfile.getC()]);
                }
            } else {
                // An id missing from planMap leaves the cell without a title or icon.
                tih.titleText.setText(null);
                tih.profileIcon.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimelineItemHolder(inflater.inflate(R.layout.item_timeline_change,
                parent, false));
    }

    public Integer getItem(int position) {
        // Maps position p to items[p - 1]; for example, with items [4, 9], position 2 gives 9, and
        // positions 0 and 3 give null.
        return items == null || position < 1 || position > items.size() ? null : items.get(position - 1);
    }

    /**
     * In plan cells, titleText shows the profile name; in the title cell, it shows the group
     * title.
     */
    public final class TimelineItemHolder extends RecyclerView.ViewHolder {
        public final ImageView background;
        public final TextView timeText;
        public final TextView titleText;
        public final ImageView profileIcon;

        public TimelineItemHolder(View v) {
            super(v);

            background = v.findViewById(R.id.ivBg);
            timeText = v.findViewById(R.id.tvTime);
            titleText = v.findViewById(R.id.tvProf);
            profileIcon = v.findViewById(R.id.ivProf);
        }
    }
}
