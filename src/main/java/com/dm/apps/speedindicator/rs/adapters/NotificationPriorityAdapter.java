/*
 * Fills a list with notification priority labels from a string array. Each row shows its label and
 * a check icon. The row whose position equals AppSettingsActivity.selected_notify_priority_item is
 * drawn in the selected text color with the icon visible. Rows are reused through a ViewHolder
 * kept in the view's tag.
 */
package com.dm.apps.speedindicator.rs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.apps.speedindicator.rs.AppSettingsActivity;
import com.dm.apps.speedindicator.rs.R;

public class NotificationPriorityAdapter extends BaseAdapter
{
    private final Context mContext;

    String[] array_data;
    int selected_item;

    private LayoutInflater layout_inflater;

    public NotificationPriorityAdapter(Context context, String[] data_array, int selected_item_pos)
    {
        this.mContext = context;
        this.layout_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.array_data = data_array;
        this.selected_item = selected_item_pos;
    }

    @Override
    public int getCount()
    {
        return array_data.length;
    }

    @Override
    public Object getItem(int position)
    {
        return array_data[position];
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    private class ViewHolder
    {
        TextView txt_name;
        ImageView ic_done;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view_row = convertView;
        ViewHolder holder = null;

        // Only a new row is inflated and its child views looked up; a recycled row gets its cached
        // holder back from the tag.
        if (view_row == null)
        {
            view_row = layout_inflater.inflate(R.layout.prefs_list_item, null);

            holder = new ViewHolder();
            holder.txt_name = view_row.findViewById(R.id.txt_name);
            holder.ic_done = view_row.findViewById(R.id.ic_done);

            view_row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view_row.getTag();
        }

        // Every bind sets the text, color and icon visibility again, so a recycled row never keeps
        // the previous row's selected look.
        holder.txt_name.setText(array_data[position]);

        // The static field is read on each bind, so changing it and calling notifyDataSetChanged
        // moves the check mark.
        if (AppSettingsActivity.selected_notify_priority_item == position)
        {
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.item_selected_text_color));
            holder.ic_done.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.item_normal_text_color));
            holder.ic_done.setVisibility(View.GONE);
        }

        return view_row;
    }
}
