/*
 * Carries one stop-report summary row of twelve strings, set once in the constructor and returned
 * unchanged by the getters. Values stay as the text received, so any parsing of distances, times
 * or speeds is left to the caller.
 */
package com.taltator.vts24.vts.Model;

public class StopReportItem {

    private String company;
    private String vehicle;
    private String distance;
    private String running;
    private String idle;
    private String stop;
    private String avg;
    private String max;
    private String alerts;
    private String totalstop;
    private String INACTIVETIME;
    private String Vehicle_type;

    /**
     * All twelve parameters are Strings, so their order is the only guard. INACTIVETIME comes
     * eleventh, after totalstop, whereas TravelDetailItem and TravelItem place their inactive
     * value right after stop.
     */
    public StopReportItem(String company, String vehicle, String distance, String running, String idle, String stop, String avg, String max, String alerts, String totalstop, String INACTIVETIME, String Vehicle_type) {
        this.company = company;
        this.vehicle = vehicle;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.avg = avg;
        this.max = max;
        this.alerts = alerts;
        this.totalstop = totalstop;
        this.INACTIVETIME = INACTIVETIME;
        this.Vehicle_type = Vehicle_type;
    }

    public String getCompany() {
        return company;
    }

    public String getVehicle() {
        return vehicle;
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

    public String getINACTIVETIME() {
        return INACTIVETIME;
    }

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlerts() {
        return alerts;
    }

    public String getTotalstop() {
        return totalstop;
    }

    public String getVehicle_type() {
        return Vehicle_type;
    }
}
