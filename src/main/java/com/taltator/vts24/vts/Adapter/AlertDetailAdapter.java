/*
 * Backs an alert list with five-string rows held in memory. addData appends a row and clear
 * empties the list, and each then calls notifyDataSetChanged so the attached list redraws. getView
 * inflates lay_alert for a position and fills its five text views from that row. The row index
 * doubles as the item id.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.vts24.vts.R;

import java.util.ArrayList;

/**
 * Alert rows: vehicle, alert time, alert text, place and category, in the order added.
 */
public class AlertDetailAdapter extends BaseAdapter
{
	/**
	 * getView reads indexes 0 to 4 of each array in the order addData stores its arguments, so a
	 * change on one side needs the same change on the other.
	 */
	ArrayList<String[]> alertItem;
	LayoutInflater _Inflater;
	Context context;
	public AlertDetailAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		alertItem = new ArrayList<String[]>();
	}

	@Override
	public int getCount() {
		return alertItem.size();
	}

	@Override
	public Object getItem(int position) {
		return alertItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View temp = _Inflater.inflate(R.layout.lay_alert, null);
		String[] item = alertItem.get(position);
		((TextView) temp.findViewById(R.id.tv_vehicle)).setText(item[0]);
		((TextView) temp.findViewById(R.id.tv_alertdate)).setText(item[1]);
		((TextView) temp.findViewById(R.id.tv_alert)).setText(item[2]);
		((TextView) temp.findViewById(R.id.tv_location)).setText(item[3]);
		((TextView) temp.findViewById(R.id.tv_category)).setText(item[4]);

		// Background alternates by parity: row 0 gets notification1, row 1 notification2, row 2
		// notification1 again.
		if (position % 2 == 0)
			temp.setBackgroundResource(R.color.notification1);
		else
			temp.setBackgroundResource(R.color.notification2);
		return temp;
	}

	public void addData(String vehicleNo, String alertDate, String alert, String location, String category)
	{
		alertItem.add(new String[]{vehicleNo, alertDate, alert, location, category});
		notifyDataSetChanged();
	}

	public void clear()
	{
		alertItem.clear();
		notifyDataSetChanged();
	}
}
