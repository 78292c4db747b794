/*
 * Supplies spinner rows for picking a repeat type, each showing the caller's title text and an
 * icon chosen by position. Positions 0 to 4 map to the minute, hour, daily, week and month icons.
 * Rows reuse recycled views through a Holder kept in the view's tag.
 */
package com.prirara.justreminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.justreminder.R;

import java.util.ArrayList;

public class RepeatTypeAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    ArrayList<String> repeatTypeList;

    /**
     * The list is kept by reference; getCount reads its size on every call.
     */
    public RepeatTypeAdapter(Context context, ArrayList<String> repeatTypeList){
        this.context = context;
        this.repeatTypeList = repeatTypeList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return repeatTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return repeatTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {

            holder = new Holder();
            view = inflater.inflate(R.layout.spinner_raw, parent, false);
            holder.imgRepeatType = (ImageView) view.findViewById(R.id.imgRepeatType);
            holder.txtSpinTitle = (TextView) view.findViewById(R.id.txtSpinTitle);

            view.setTag(holder);
        }
        else {
            holder = (Holder) view.getTag();
        }

        holder.txtSpinTitle.setText(repeatTypeList.get(position).toString());

        // The icon depends on position, not on the title text, so titles must be given in this
        // fixed order for each title to match its icon.
        switch (position){
            case 0:
                holder.imgRepeatType.setImageResource(R.drawable.icon_min);
                break;
            case 1:
                holder.imgRepeatType.setImageResource(R.drawable.icon_hour);
                break;
            case 2:
                holder.imgRepeatType.setImageResource(R.drawable.icon_daily);
                break;
            case 3:
                holder.imgRepeatType.setImageResource(R.drawable.icon_week);
                break;
            case 4:
                holder.imgRepeatType.setImageResource(R.drawable.icon_month);
                break;
        }

        return view;
    }

    public class Holder{
        ImageView imgRepeatType;
        TextView txtSpinTitle;
    }
}
