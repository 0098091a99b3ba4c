/*
 * Shows stop report detail entries, one row each with arrival, departure, parking, duration,
 * distance, speed, alert, location and an icon. addData builds a StopReportDetailItem from its ten
 * values, appends it and refreshes the view, and getView reads the list back by position. Binding
 * runs inside a try, so a row that fails is logged and still returned.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.vts24.vts.Model.StopReportDetailItem;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;

public class StopAdapter extends BaseAdapter
{
	ArrayList<StopReportDetailItem>stopItem;
	LayoutInflater _Inflater;
	Context context;
	public StopAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stopItem = new ArrayList<StopReportDetailItem>();
	}
	
	@Override
	public int getCount() {
		return stopItem.size();
	}

	@Override
	public Object getItem(int position) {
		return stopItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View temp = _Inflater.inflate(R.layout.lay_stopdetail, null);
		TextView tv_ArrTimeValue =  (TextView) temp.findViewById(R.id.tv_ArrTimeValue);
		TextView tv_DepTimeValue =  (TextView) temp.findViewById(R.id.tv_DepTimeValue);
		TextView tv_ParkingValue =  (TextView) temp.findViewById(R.id.tv_ParkingValue);
		TextView tv_DurationValue =  (TextView) temp.findViewById(R.id.tv_DurationValue);
		TextView tv_DistanceValue =  (TextView) temp.findViewById(R.id.tv_DistanceValue);
		TextView tv_SpeedValue =  (TextView) temp.findViewById(R.id.tv_SpeedValue);
		TextView tv_AlertValue =  (TextView) temp.findViewById(R.id.tv_AlertValue);
		TextView tv_LocationValue =  (TextView) temp.findViewById(R.id.tv_LocationValue);
		ImageView imgStop = (ImageView) temp.findViewById(R.id.imgStop);

		// If any step throws, the row keeps only the fields set before it and may have no
		// background colour; the catch puts the exception text in the log tag with an empty
		// message.
		try {
			tv_ArrTimeValue.setText(stopItem.get(position).getArrival());
			tv_DepTimeValue.setText(stopItem.get(position).getDeparture());
			tv_ParkingValue.setText(stopItem.get(position).getParkingtime());
			tv_DurationValue.setText(stopItem.get(position).getDuration());
			tv_DistanceValue.setText(stopItem.get(position).getDistance());
			tv_SpeedValue.setText(stopItem.get(position).getSpeed());
			tv_AlertValue.setText(stopItem.get(position).getAlert());
			tv_LocationValue.setText(stopItem.get(position).getLocation());
			// The icon comes from the integer resource id given to addData as imgStop.
			imgStop.setImageDrawable(context.getResources().getDrawable(stopItem.get(position).getImg()));

			if (position % 2 == 0)
				temp.setBackgroundResource(R.color.notification1);
			else
				temp.setBackgroundResource(R.color.notification2);
		}
		catch (Exception e)
		{
			Log.e("errore-------StopAdapter------" + e, "");
		}
        return temp;
	}
	
	/**
	 * vehicleno is stored in the item, but getView shows no field for it; nine of the values are
	 * Strings, so the compiler won't catch two of them swapped in a call.
	 */
	public void addData(String vehicleno, String alert, String departure, String arrival, String parkingtime,
						String distance, String duration, String speed, String location, Integer imgStop)
	{
		StopReportDetailItem temp = new StopReportDetailItem(vehicleno, alert,departure,arrival,parkingtime,
				distance,duration, speed, location,imgStop);
		stopItem.add(temp);
		notifyDataSetChanged(); 
	}
	
	public void clear()
	{
		// Clearing does not notify the view; a following addData refreshes it.
		stopItem.clear();
	}
}
