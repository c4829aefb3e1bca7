/*
 * Shows each theme as a card filled with its color int and marks the card whose position equals
 * the saved theme position. A tap saves that position and color through StoredPreferencesValue,
 * rebinds every row so the mark moves, and starts the indicator service with the new values. The
 * saved position is read from storage on each bind, so the list always shows what is stored.
 */
package com.dm.apps.speedindicator.rs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;
import com.dm.apps.speedindicator.rs.classes.NotificationThemesData;
import com.dm.apps.speedindicator.rs.services.NetworkSpeedHelper;

import java.util.ArrayList;

public class NotificationThemesAdapter extends RecyclerView.Adapter<NotificationThemesAdapter.ThemeViewHolder>
{
    private Context mContext;

    ArrayList<NotificationThemesData> array_all_data;

    NotificationThemesData all_data;
    int selected_position;

    public LayoutInflater mInflater;

    public class ThemeViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout rel_main_layout, rel_theme_selected;
        CardView card_main;

        public ThemeViewHolder(View view)
        {
            super(view);

            rel_main_layout = view.findViewById(R.id.theme_row_rel_main);
            rel_theme_selected = view.findViewById(R.id.theme_row_rel_selected);
            card_main = view.findViewById(R.id.theme_row_card_main);
        }
    }

    public NotificationThemesAdapter(Context context, ArrayList<NotificationThemesData> all_data_list)
    {
        super();

        // If anything here throws, the stack trace is printed and any field not yet set stays
        // null.
        try
        {
            this.mContext = context;
            this.array_all_data = all_data_list;

            mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount()
    {
        return array_all_data.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so a recycled view is reused only for the same
        // position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    public NotificationThemesData getItem(int i)
    {
        return array_all_data.get(i);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_theme, parent, false);

        return new ThemeViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position)
    {
        try
        {
            // This shared field is overwritten on each bind and only holds the row bound last.
            all_data = getItem(position);

            final int theme_color = all_data.theme_color;

            // With nothing saved the default is 0, so the first theme is marked.
            selected_position = StoredPreferencesValue.getSelectedThemePosition();

            holder.card_main.setCardBackgroundColor(theme_color);

            if (position == selected_position)
            {
                holder.rel_theme_selected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.rel_theme_selected.setVisibility(View.GONE);
            }


            holder.rel_main_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The position is read when the tap happens, because the listener outlives
                        // this bind. During layout changes it can be -1, and then get(-1) throws
                        // and is caught below.
                        selected_position = holder.getAdapterPosition();

                        int theme_color = array_all_data.get(selected_position).theme_color;

                        StoredPreferencesValue.setSelectedThemePosition(selected_position);
                        // The position and the color are saved together, so the selection mark and
                        // the notification color stay in step.
                        StoredPreferencesValue.setSelectedThemeColor(theme_color);

                        // A full rebind hides the old mark and shows the new one, because each
                        // bind reads the saved position again.
                        notifyDataSetChanged();

                        // The service is started right after saving, so the notification uses the
                        // new color without waiting for the Done button.
                        new NetworkSpeedHelper().StartIndicatorService(mContext);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
