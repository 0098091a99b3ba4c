/*
 * Feeds a list view with travel-summary rows. Callers append one row at a time through addData,
 * which wraps the eleven strings in a TravelDetailItem, stores it in the backing list and asks the
 * view to refresh. getView then inflates lay_travelsummary for a position, copies each string into
 * its text view, picks a vehicle icon from the type string and shades rows alternately. The
 * backing list is the only state, and getCount, getItem and getView all read it.
 */
package com.taltator.vts24.vts.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.vts24.vts.Model.TravelDetailItem;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;

public class TravelDetailAdapter extends BaseAdapter{

    Context context;
    LayoutInflater _Inflater;
    /**
     * Backing rows in display order. It starts empty, so getCount is 0 until addData runs.
     */
    ArrayList<TravelDetailItem> travelDetailItem;

    public TravelDetailAdapter(Context context) {
        this.context = context;
        _Inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        travelDetailItem = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return travelDetailItem.size();
    }

    @Override
    public Object getItem(int position) {
        return travelDetailItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id refers to a different row after clear and re-add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, convertView is not read, and every text view is
        // looked up again.
        View vi = _Inflater.inflate(R.layout.lay_travelsummary, null);

        final TextView tv_company = (TextView) vi.findViewById(R.id.tv_company);
        final TextView tv_vehicle = (TextView) vi.findViewById(R.id.tv_vehicle);
        final TextView tv_distanceValue = (TextView) vi.findViewById(R.id.tv_distanceValue);
        final TextView tv_runningValue = (TextView) vi.findViewById(R.id.tv_runningValue);
        final TextView tv_idleValue = (TextView) vi.findViewById(R.id.tv_idleValue);
        final TextView tv_stopValue = (TextView) vi.findViewById(R.id.tv_stopValue);
        final TextView tv_avgValue = (TextView) vi.findViewById(R.id.tv_avgValue);
        final TextView tv_maxValue = (TextView) vi.findViewById(R.id.tv_maxValue);
        final TextView tv_alertValue = (TextView) vi.findViewById(R.id.tv_alertValue);
        final TextView tv_inactiveValue = (TextView) vi.findViewById(R.id.tv_inactiveValue);
        final ImageView imgVehicle = (ImageView) vi.findViewById(R.id.imgVehicle);

        tv_company.setText(travelDetailItem.get(position).getCompany());
        tv_vehicle.setText(travelDetailItem.get(position).getVehicle());
        tv_distanceValue.setText(travelDetailItem.get(position).getDistance());
        tv_runningValue.setText(travelDetailItem.get(position).getRunning());
        tv_idleValue.setText(travelDetailItem.get(position).getIdle());
        tv_stopValue.setText(travelDetailItem.get(position).getStop());
        tv_avgValue.setText(travelDetailItem.get(position).getAvg());
        tv_maxValue.setText(travelDetailItem.get(position).getMax());
        tv_alertValue.setText(travelDetailItem.get(position).getAlert());
        tv_inactiveValue.setText(travelDetailItem.get(position).getInactive());

        // Matching is exact and case-sensitive, so "bus" or any unlisted type falls to default and
        // shows the car icon. A null type throws NullPointerException from the string switch.
        switch (travelDetailItem.get(position).getVehicle_type()){
            case "Bike":
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bike_running));
                break;
            case "Bus":
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.bus_running));
                break;
            case "Car":
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_running));
                break;
            case "SailingShip":
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.sailing_ship_running));
                break;
            case "Truck":
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.truck_running));
                break;
            default:
                imgVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.car_running));
        }

        // Rows are shaded by index parity: rows 0, 2 and 4 get notification1, and rows 1, 3 and 5
        // get notification2.
        if (position % 2 == 0) {
            vi.setBackgroundResource(R.color.notification1);
        } else {
            vi.setBackgroundResource(R.color.notification2);
        }
        return vi;
    }

    /**
     * Arguments go to the TravelDetailItem constructor in exactly this order, with Inactive before
     * Avg and Max, so callers must match it. Each call refreshes the view once, so adding n rows
     * triggers n refreshes.
     */
    public void addData(String Company, String Vehicle, String Distance, String Running, String Idle,String Stop,String Inactive,String Avg,
                        String Max,String Alert,String Vehicle_type){
        TravelDetailItem temp=new TravelDetailItem(Company,Vehicle,Distance,Running,Idle,Stop,Inactive,Avg,Max,Alert,Vehicle_type);
        travelDetailItem.add(temp);
        notifyDataSetChanged();
        }
    /**
     * Empties the rows without notifying the view. The display catches up on the next addData
     * call, which does notify.
     */
    public void clear(){
        travelDetailItem.clear();
    }
    }
