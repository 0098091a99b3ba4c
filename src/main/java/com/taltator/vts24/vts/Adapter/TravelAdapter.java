/*
 * Lists travel summaries, one row per entry with company, vehicle number, date, running, idle,
 * stop, inactive, average, maximum, distance and alert values plus a vehicle-type icon. addData
 * wraps twelve strings in a TravelItem, appends it and refreshes the view, and getView reads the
 * list back by position. As in StopAdapter, binding sits in a try, so a row that fails is logged
 * and returned with whatever was set before the failure.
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

import com.taltator.vts24.vts.Model.TravelItem;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;

public class TravelAdapter extends BaseAdapter
{
	ArrayList<TravelItem>travelItem;
	LayoutInflater _Inflater;
	Context context;
	public TravelAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		travelItem = new ArrayList<TravelItem>();
	}
	
	@Override
	public int getCount() {
		return travelItem.size();
	}

	@Override
	public Object getItem(int position) {
		return travelItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, as in the notification and stop report lists.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View temp = _Inflater.inflate(R.layout.lay_traveldetail, null);
		TextView tv_Company =  (TextView) temp.findViewById(R.id.tv_company);
		TextView tv_DateValue =  (TextView) temp.findViewById(R.id.tv_DateValue);
		TextView tv_DistanceValue =  (TextView) temp.findViewById(R.id.tv_DistanceValue);
		TextView tv_RunningValue =  (TextView) temp.findViewById(R.id.tv_runningValue);
		TextView tv_IdleValue =  (TextView) temp.findViewById(R.id.tv_idleValue);
		TextView tv_StopValue =  (TextView) temp.findViewById(R.id.tv_stopValue);
		TextView tv_InactiveValue =  (TextView) temp.findViewById(R.id.tv_inactiveValue);
		TextView tv_AvgValue =  (TextView) temp.findViewById(R.id.tv_avgValue);
		TextView tv_MaxValue =  (TextView) temp.findViewById(R.id.tv_maxValue);
		TextView tv_AlertValue =  (TextView) temp.findViewById(R.id.tv_AlertValue);
		TextView tv_Vehicle =  (TextView) temp.findViewById(R.id.tv_vehicle);
		ImageView imgVehicle = (ImageView) temp.findViewById(R.id.imgVehicle);

		// If a getter or lookup throws, the later setText calls, the icon and the background
		// colour are all skipped for that row.
		try {
			tv_Company.setText(travelItem.get(position).getCOMPANY());
			tv_Vehicle.setText( travelItem.get(position).getVEHICLE_NUMBER());
			tv_DateValue.setText(travelItem.get(position).getDate());
			tv_RunningValue.setText(travelItem.get(position).getRunning());
			tv_IdleValue.setText(travelItem.get(position).getIdle());
			tv_StopValue.setText(travelItem.get(position).getStop());
			tv_InactiveValue.setText(travelItem.get(position).getInactive());
			tv_AvgValue.setText(travelItem.get(position).getAvg());
			tv_MaxValue.setText(travelItem.get(position).getMax());
			tv_DistanceValue.setText(travelItem.get(position).getDistance());
			tv_AlertValue.setText(travelItem.get(position).getAlert());

			// These icons are the running variants, where the stop report uses the stop ones; a
			// null type throws from the String switch and is caught below.
			switch(travelItem.get(position).getVehicle_type())
			{
				case  "Car":
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_running));
					break;
				case  "Bike":
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bike_running));
					break;
				case  "SailingShip":
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.sailing_ship_running));
					break;
				case  "Bus":
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bus_running));
					break;
				case  "Truck":
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.truck_running));
					break;
				// Unmatched or differently cased types, for example "truck", get the car icon.
				default:
					imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_running));
					break;
			}

			if (position % 2 == 0)
				temp.setBackgroundResource(R.color.notification1);
			else
				temp.setBackgroundResource(R.color.notification2);
		}
		catch (Exception e)
		{
			// The exception message goes into the log tag argument, with an empty message string.
			Log.e("Errore in Travel Adapter----"+e.getMessage(),"");
		}
        return temp;
	}
	
	/**
	 * Date comes first, and VEHICLE_NUMBER then COMPANY come near the end; since every parameter
	 * is a String, callers must keep this exact order.
	 */
	public void addData(String date, String distance, String running, String idle, String stop, String inactive,
						String avg, String max, String alert, String VEHICLE_NUMBER, String COMPANY, String Vehicle_type)
	{
		TravelItem temp = new TravelItem(date, distance,running,idle,stop,inactive,
						avg,max, alert,VEHICLE_NUMBER, COMPANY,Vehicle_type);
		travelItem.add(temp);
		notifyDataSetChanged(); 
	}
	
	public void clear()
	{
		// Clearing does not notify the view; a following addData refreshes it.
		travelItem.clear();
	}
}
