/*
 * Backs a list of festivals, showing each one's reformatted date and event name in a recycled row.
 * Tapping a row's add icon builds a ReminderModel from that festival and opens
 * AddUpdateReminderActivity with it. Rows are recycled through a Holder kept in each view's tag.
 */
package com.prirara.justreminder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.FestivalModel;
import com.prirara.justreminder.model.ReminderModel;

import java.util.ArrayList;

public class FestivalListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Used as given, not copied, so changes to this list show up in the adapter on the next
	 * refresh.
	 */
	ArrayList<FestivalModel> festivalList;

	public FestivalListAdapter(Context context,
			ArrayList<FestivalModel> festivalList) {
		this.context = context;
		this.festivalList = festivalList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return festivalList.size();
	}

	@Override
	public Object getItem(int position) {
		return festivalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when there is no recycled view; otherwise the child views are
		// taken from the Holder stored in the tag.
		if (convertView == null) {

			holder = new Holder();
			convertView = inflater.inflate(R.layout.festival_list_raw, parent,
					false);

			holder.txtFestivalDate = (TextView) convertView
					.findViewById(R.id.txtFestivalDate);
			holder.txtFestival = (TextView) convertView
					.findViewById(R.id.txtFestival);
			holder.imgAddEvent = (ImageView) convertView
					.findViewById(R.id.imgAddEvent);

			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// Festival dates are stored in the dd-MM-yyyy pattern and shown with the dd MMM yyyy
		// pattern through AppMethod.parseDateFormat.
		String date = AppMethod.parseDateFormat(
				festivalList.get(position).getDate(), "dd-MM-yyyy",
				"dd MMM yyyy");
		holder.txtFestivalDate.setText(date);

		holder.txtFestival.setText(festivalList.get(position).getEvent());

		// The listener is set again on every call, because a recycled row would otherwise keep a
		// listener bound to its earlier position.
		holder.imgAddEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReminderModel reminderModel = new ReminderModel();
				reminderModel.setReminderContact("");
				reminderModel.setSubject(festivalList.get(position).getEvent());

				// The event time is the festival date re-emitted with the dd-MM-yyyy HH:mm
				// pattern, so the reminder starts on the festival's day.
				reminderModel.setEventTime(AppMethod.parseDateFormat(
						festivalList.get(position).getDate(), "dd-MM-yyyy",
						"dd-MM-yyyy HH:mm"));
				reminderModel.setRepeat(0);
				reminderModel.setIsHistory(0);

				Intent intent = new Intent(context,
						AddUpdateReminderActivity.class);
				intent.putExtra("operation", "festival");
				// putExtra with a model object compiles only if ReminderModel is Serializable or
				// Parcelable. AddUpdateReminderActivity receives it together with the "festival"
				// operation value.
				intent.putExtra("reminder", reminderModel);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class Holder {

		TextView txtFestivalDate, txtFestival;
		ImageView imgAddEvent;
	}

}
