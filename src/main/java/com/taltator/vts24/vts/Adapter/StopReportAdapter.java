/*
 * Renders per-vehicle stop report summaries (company, vehicle, distance, running, idle, stop,
 * inactive, average and maximum values, alerts and total stops) with an icon chosen by vehicle
 * type. addData wraps twelve strings in a StopReportItem, appends it and refreshes the view, and
 * getView reads that list by position to build each row. Unlike the stop and travel adapters,
 * binding here has no try block, so any exception thrown while filling a row propagates out of
 * getView.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.vts24.vts.Model.StopReportItem;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;

public class StopReportAdapter extends BaseAdapter
{
	ArrayList<StopReportItem>stopReportItem;
	LayoutInflater _Inflater;
	Context context;
	public StopReportAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stopReportItem = new ArrayList<StopReportItem>();
	}
	
	@Override
	public int getCount() {
		return stopReportItem.size();
	}

	@Override
	public Object getItem(int position) {
		return stopReportItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on each call and convertView is ignored.
		View temp = _Inflater.inflate(R.layout.lay_stopreport, null);
		TextView tv_company = (TextView) temp.findViewById(R.id.tv_company);
		TextView tv_vehicle = (TextView) temp.findViewById(R.id.tv_vehicle);
		TextView tv_distanceValue = (TextView) temp.findViewById(R.id.tv_distanceValue);
		TextView tv_runningValue = (TextView) temp.findViewById(R.id.tv_runningValue);
		TextView tv_idleValue = (TextView) temp.findViewById(R.id.tv_idleValue);
		TextView tv_stopValue = (TextView) temp.findViewById(R.id.tv_stopValue);
		TextView tv_inactiveValue = (TextView) temp.findViewById(R.id.tv_inactiveValue);
		TextView tv_avgValue = (TextView) temp.findViewById(R.id.tv_avgValue);
		TextView tv_maxValue = (TextView) temp.findViewById(R.id.tv_maxValue);
		TextView tv_alertValue = (TextView) temp.findViewById(R.id.tv_alertValue);
		TextView tv_totalstopvalue = (TextView) temp.findViewById(R.id.tv_total_stop);
		ImageView imgVehicle = (ImageView) temp.findViewById(R.id.imgVehicle);
		
		
		tv_company.setText(stopReportItem.get(position).getCompany());
		tv_vehicle.setText(stopReportItem.get(position).getVehicle());
		tv_distanceValue.setText(stopReportItem.get(position).getDistance());
		tv_runningValue.setText(stopReportItem.get(position).getRunning());
		tv_idleValue.setText(stopReportItem.get(position).getIdle());
		tv_stopValue.setText(stopReportItem.get(position).getStop());
		tv_inactiveValue.setText(stopReportItem.get(position).getINACTIVETIME());
		tv_avgValue.setText(stopReportItem.get(position).getAvg());
		tv_maxValue.setText(stopReportItem.get(position).getMax());
		tv_alertValue.setText(stopReportItem.get(position).getAlerts());
		tv_totalstopvalue.setText(stopReportItem.get(position).getTotalstop());
		
		// A switch on a String throws NullPointerException if getVehicle_type returns null.
		// Matches are exact and case-sensitive: "Truck" gets truck_stop, while "truck" or "Van" go
		// to the default.
		switch(stopReportItem.get(position).getVehicle_type())
		{
			case  "Car":
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_stop));
				break;
			case  "Bike":
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bike_stop));
				break;
			case  "SailingShip":
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.sailing_ship_stop));
				break;
			case  "Bus":
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bus_stop));
				break;
			case  "Truck":
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.truck_stop));
				break;
			// The fallback uses the same icon as "Car", so an unknown type is shown as a car.
			default:
				imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_stop));
				break;
		}

		// Even positions use notification1 and odd ones notification2, the same pattern as the
		// other report lists.
		if (position % 2 == 0)
			temp.setBackgroundResource(R.color.notification1);
		else
			temp.setBackgroundResource(R.color.notification2);
  
        return temp;
	}
	
	/**
	 * The argument order differs from the row layout: totalstop comes before INACTIVETIME, and all
	 * twelve are Strings, so a call with two of them swapped compiles and shows each value in the
	 * wrong field.
	 */
	public void addData(String company, String vehicle, String distance, String running, String idle, String stop,
						String avg, String max, String alert, String totalstop, String INACTIVETIME, String Vehicle_type)
	{
		StopReportItem temp = new StopReportItem(company, vehicle,distance,running,idle,stop,
				avg,max, alert,totalstop, INACTIVETIME,Vehicle_type);
		stopReportItem.add(temp);
		notifyDataSetChanged(); 
	}
	
	public void clear()
	{
		// Nothing here tells the view to refresh; the next addData call does that.
		stopReportItem.clear();
	}
}
