/*
 * Feeds the dashboard detail list from nine-string rows kept in memory. addData packs its
 * arguments into one array and notifies the list. getView inflates lay_dashboard_detail, copies
 * four strings into text views and passes the four port values to setPort for their top icons. It
 * then picks the vehicle picture from the type and status strings. The type at index 3 is not
 * written to any text view; it only selects the picture. clear empties the rows and notifies the
 * list.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.vts24.vts.R;

import java.util.ArrayList;

/**
 * Rows of the dashboard detail list: vehicle, state, place, driver and the four port states.
 */
public class DashboardDetaiAdapter extends BaseAdapter
{
	/**
	 * Array slots: 0 vehicle, 1 status, 2 location, 3 type, 4 driver, and 5 to 8 the AC, IGN, PWR
	 * and GPS port values, in addData's parameter order.
	 */
	ArrayList<String[]> vehicleItem;
	LayoutInflater _Inflater;
	Context context;
	public DashboardDetaiAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vehicleItem = new ArrayList<String[]>();
	}

	@Override
	public int getCount() {
		return vehicleItem.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicleItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View temp = _Inflater.inflate(R.layout.lay_dashboard_detail, null);
		String[] item = vehicleItem.get(position);
		((TextView) temp.findViewById(R.id.tv_vehicle)).setText(item[0]);
		((TextView) temp.findViewById(R.id.tv_status)).setText(item[1]);
		((TextView) temp.findViewById(R.id.tv_location)).setText(item[2]);
		((TextView) temp.findViewById(R.id.tv_driver)).setText(item[4]);
		setPort((TextView) temp.findViewById(R.id.tv_ac), item[5], R.mipmap.ac_gray, R.mipmap.ac_green, R.mipmap.ac_red);
		setPort((TextView) temp.findViewById(R.id.tv_ign), item[6], R.mipmap.ing_gray, R.mipmap.ing_green, R.mipmap.ing_red);
		setPort((TextView) temp.findViewById(R.id.tv_pwr), item[7], R.mipmap.pwr_gray, R.mipmap.pwr_green, R.mipmap.pwr_red);
		setPort((TextView) temp.findViewById(R.id.tv_gps), item[8], R.mipmap.gps_gray, R.mipmap.gps_green, R.mipmap.gps_red);

		// Unknown types get the car icon, as in the report lists; a running vehicle shows the
		// running variant, every other state the stopped one.
		boolean running = "RUNNING".equals(item[1]);
		int icon;
		// Matching is exact and case-sensitive, so "bike" falls through to the car picture. The
		// type must not be null, because a switch on a null String throws NullPointerException.
		switch (item[3])
		{
			case "Bike":
				icon = running ? R.drawable.bike_running : R.drawable.bike_stop;
				break;
			case "Bus":
				icon = running ? R.drawable.bus_running : R.drawable.bus_stop;
				break;
			case "Truck":
				icon = running ? R.drawable.truck_running : R.drawable.truck_stop;
				break;
			case "SailingShip":
				icon = running ? R.drawable.sailing_ship_running : R.drawable.sailing_ship_stop;
				break;
			default:
				icon = running ? R.drawable.car_running : R.drawable.car_stop;
		}
		((ImageView) temp.findViewById(R.id.imgVehicle)).setImageResource(icon);

		// Rows alternate backgrounds by parity: row 0 notification1, row 1 notification2.
		if (position % 2 == 0)
			temp.setBackgroundResource(R.color.notification1);
		else
			temp.setBackgroundResource(R.color.notification2);
		return temp;
	}

	/**
	 * Port values as in the tooltip: "0" gray, "On" green, "Off" red.
	 */
	private void setPort(TextView port, String value, int gray, int green, int red)
	{
		// Besides "0", any other value gives gray, null included, because equals on the literals
		// returns false for null. The match is case-sensitive, so "ON" is gray too.
		int icon = "On".equals(value) ? green : "Off".equals(value) ? red : gray;
		port.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
	}

	public void addData(String vehicleNo, String status, String location, String type, String driverNo,
						String ac, String ign, String pwr, String gps)
	{
		vehicleItem.add(new String[]{vehicleNo, status, location, type, driverNo, ac, ign, pwr, gps});
		notifyDataSetChanged();
	}

	public void clear()
	{
		vehicleItem.clear();
		notifyDataSetChanged();
	}
}
