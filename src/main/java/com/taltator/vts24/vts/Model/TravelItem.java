/*
 * Holds one travel-report row of twelve strings, date first. The constructor sets them once and
 * the getters return them unchanged, with no parsing.
 */
package com.taltator.vts24.vts.Model;

public class TravelItem {

    private String date;
    private String distance;
    private String running;
    private String idle;
    private String stop;
    private String inactive;
    private String avg;
    private String max;
    private String alert;
    private String VEHICLE_NUMBER;
    private String COMPANY;
    private String Vehicle_type;

    /**
     * Since all parameters are Strings, a misplaced argument still compiles. Vehicle number and
     * company sit tenth and eleventh, after alert, and Vehicle_type comes last, as it does in
     * StopReportItem and TravelDetailItem.
     */
    public TravelItem(String date, String distance, String running, String idle, String stop, String inactive, String avg, String max, String alert, String VEHICLE_NUMBER, String COMPANY, String Vehicle_type) {
        this.date = date;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.inactive = inactive;
        this.avg = avg;
        this.max = max;
        this.alert = alert;
        this.VEHICLE_NUMBER = VEHICLE_NUMBER;
        this.COMPANY = COMPANY;
        this.Vehicle_type = Vehicle_type;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getRunning() {
        return running;
    }

    public String getIdle() {
        return idle;
    }

    public String getStop() {
        return stop;
    }

    public String getInactive() {
        return inactive;
    }

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlert() {
        return alert;
    }

    public String getVEHICLE_NUMBER() {
        return VEHICLE_NUMBER;
    }

    public String getCOMPANY() {
        return COMPANY;
    }

    public String getVehicle_type() {
        return Vehicle_type;
    }
}
