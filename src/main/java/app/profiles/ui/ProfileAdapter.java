/*
 * Binds rows straight from the static AppSettings.profiles list, so positions are list indexes and
 * whoever changes that list must call a notify method. Each row view is tagged with its Profile at
 * bind time. The click listener, set once per holder, reads that tag, so a recycled row always
 * reports the profile it now shows. Selection is tracked by profile id, not by position.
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
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import app.util.AppSettings;

/**
 * A plain profile picker: one row per profile with its icon and name. The selected profile is
 * highlighted and a tap reports the profile to the listener.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> {

    public interface OnProfileSelectedListener {
        void onProfileSelected(Profile profile);
    }

    public final LayoutInflater inflater;
    /** Rows as wide as their content, for a list across the widget set-up screen. */
    public boolean widgetMode;
    public OnProfileSelectedListener listener;
    public int selectedId;

    public ProfileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedId(int id) {
        selectedId = id;
        // Rebinds every row, because both the old and the new highlighted rows must change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A list that is not yet loaded counts as empty, so onBindViewHolder is never reached
        // while it is null.
        return AppSettings.profiles == null ? 0 : AppSettings.profiles.size();
    }

    @Override
    public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_profile_pick, parent, false);
        // widgetMode is read when a row is created, so it must be set before the adapter is
        // attached; rows already created keep their width.
        if (widgetMode) {
            v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new ProfileHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileHolder holder, int position) {
        Profile p = AppSettings.profiles.get(position);
        holder.itemView.setTag(p);
        holder.nameText.setText(p.getT());
        holder.icon.setImageResource(AppSettings.iconOf(p));
        holder.itemView.setSelected(p.getI() == selectedId);
        // Background 0 removes the highlight from a recycled row that had it before.
        holder.itemView.setBackgroundResource(p.getI() == selectedId ? R.drawable.selected : 0);
    }

    public final class ProfileHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText;

        public ProfileHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.imgProf);
            nameText = v.findViewById(R.id.tvProf);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Profile p = (Profile) view.getTag();
                    // The highlight moves before the listener runs, so the listener already sees
                    // the new selectedId.
                    setSelectedId(p.getI());
                    if (listener != null) {
                        listener.onProfileSelected(p);
                    }
                }
            });
        }
    }
}
