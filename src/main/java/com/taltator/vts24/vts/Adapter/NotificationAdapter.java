/*
 * Turns alert message strings into list rows, each showing the message text and an icon chosen by
 * keywords found in it. Callers pass messages to addData, which wraps each one in a
 * NotificationItem, appends it and tells the attached view to refresh. getView then rebuilds a row
 * from that same list for each position the view asks for, and clear empties the list.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.vts24.vts.Model.NotificationItem;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter
{
	/**
	 * Backing list read by every getView call; items stay in the order addData appended them.
	 */
	ArrayList<NotificationItem>notificationItem;
	LayoutInflater _Inflater;
	Context context;
	/**
	 * The context is kept for resource lookups in getView, and the inflater is taken from it once
	 * here so rows can be built without fetching it again.
	 */
	public NotificationAdapter(Context context)
	{
		this.context  = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notificationItem = new ArrayList<NotificationItem>();
	}
	
	@Override
	public int getCount() {
		return notificationItem.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row view is inflated on every call and convertView is not reused, so no state from
		// an earlier row carries into this one.
		View temp = _Inflater.inflate(R.layout.lay_notification, null);
		ImageView img = (ImageView) temp.findViewById(R.id.notification_image);
		TextView tv_notification = (TextView) temp.findViewById(R.id.tv_notification);
		tv_notification.setText(notificationItem.get(position).getMsg());

		// Rows alternate by index: positions 0, 2, 4 take notification1 and 1, 3, 5 take
		// notification2.
		if(position%2==0)
			temp.setBackgroundResource(R.color.notification1);
		else
			temp.setBackgroundResource(R.color.notification2);

		// The row shows the raw message, while keyword matching runs on this trimmed copy;
		// contains is case-sensitive, so a lower-case "speeding" falls through to the generic
		// icon.
		String msg = notificationItem.get(position).getMsg().trim();

		// The first matching branch wins, so order matters. "Fuel Sensor" must be tested before
		// the broader "Fuel", and any message containing "Fuel", but for "Fuel Tank Lid", stops at
		// the fuel branches before later keywords are tried. A message matching nothing gets the
		// generic alert icon.
		if(msg.contains("Speeding")||msg.contains("01-Speeding"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.speed));
		}
		else if(msg.contains("Passed Address")||msg.contains("02-Passed Address"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.passed_address));
		}
		else if(msg.contains("Fuel Sensor")||msg.contains("03-Fuel Level"))
		{
			// The "03-Fuel Level" form lands here even without "Fuel Sensor", ahead of the broad
			// fuel test.
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.fuel_level));
		}
		else if((msg.contains("Fuel")&&!msg.contains("Fuel Tank Lid"))||msg.contains("04-Fuel"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.fuel_noti));
		}
		else if(msg.contains("Temperature Sensor")||msg.contains("05-Temperature"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.temperature));
		}
		else if(msg.contains("Travel Duration")||msg.contains("06-Travel Duration"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.travel_duration));
		}
		else if(msg.contains("Travel Time")||msg.contains("07-Travel Time"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.travel_time));
		}
		else if(msg.contains("No GPS Signal")||msg.contains("08-No GPS Signal"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_gps_signal));
		}
		else if(msg.contains("Door1")||msg.contains("09-Door1"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.door));
		}
		else if(msg.contains("Ignition")||msg.contains("10-Ignition"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ignition));
		}
		else if(msg.contains("Fuel Tank Lid")||msg.contains("11-Tank"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.door));
		}
		else if(msg.contains("Over Stay")||msg.contains("16-Over Stay"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.over_stay));
		}
		else if(msg.contains("Toll Tax Station")||msg.contains("19-Toll Tax Station"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.toll_tax_station));
		}
		else if(msg.contains("Idling")||msg.contains("22-Idling"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ideling));
		}
		else if(msg.contains("Tour Start")||msg.contains("23-Tour Start"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.tour_start));
		}
		else if(msg.contains("Tour End")||msg.contains("24-Tour End"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.tour_end));
		}
		else if(msg.contains("Power")||msg.contains("26-Power Disconnect"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.power_disconnect));
		}
		else if(msg.contains("School")||msg.contains("28-School"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.school));
		}
		else if(msg.contains("Ship Engine 1")||msg.contains("29-Ship Engine 1"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ship_engine_1));
		}
		else if(msg.contains("Ship Engine 2")||msg.contains("30-Ship Engine 2"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ship_engine_2));
		}
		else if(msg.contains("Ship Engine 3")||msg.contains("31-Ship Engine 3"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ship_engine_3));
		}
		else if(msg.contains("SOS")||msg.contains("32-SOS"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.sos));
		}
		else if(msg.contains("Door2")||msg.contains("39-Door2"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.door));
		}
		else  if(msg.contains("Door3")||msg.contains("40-Door3"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.door));
		}
		else  if(msg.contains("Door4")||msg.contains("41-Door4"))
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.door));
		}
		else
		{
			img.setImageDrawable(context.getResources().getDrawable(R.mipmap.alert_notify));
		}
		return temp;
	}
	public void addData(String msg)
	{
		// Each call appends one item and triggers one refresh, so adding many messages refreshes
		// the view once per message.
		NotificationItem temp = new NotificationItem(msg);
		notificationItem.add(temp);
		notifyDataSetChanged(); 
	}
	
	public void clear()
	{
		// No refresh is signalled here; the view learns of the change only on the next addData or
		// notifyDataSetChanged.
		notificationItem.clear();
	}
}
