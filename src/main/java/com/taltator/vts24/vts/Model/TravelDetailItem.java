/*
 * Holds one travel-detail row of eleven strings, fixed at construction and returned unchanged;
 * nothing is parsed or validated.
 */
package com.taltator.vts24.vts.Model;

public class TravelDetailItem {

    private String Company;
    private String Vehicle;
    private String Distance;
    private String Running;
    private String Idle;
    private String Stop;
    private String Inactive;
    private String Avg;
    private String Max;
    private String Alert;
    private String Vehicle_type;

    /**
     * With every parameter a String, order is the whole contract. Company and Vehicle come first
     * here, while TravelItem starts with date and puts VEHICLE_NUMBER and COMPANY near the end, so
     * a call copied between the two shifts every value.
     */
    public TravelDetailItem(String Company, String Vehicle, String Distance, String Running, String Idle, String Stop, String Inactive, String Avg, String Max, String Alert, String Vehicle_type) {
        this.Company = Company;
        this.Vehicle = Vehicle;
        this.Distance = Distance;
        this.Running = Running;
        this.Idle = Idle;
        this.Stop = Stop;
        this.Inactive = Inactive;
        this.Avg = Avg;
        this.Max = Max;
        this.Alert = Alert;
        this.Vehicle_type = Vehicle_type;
    }

    public String getCompany() {
        return Company;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public String getDistance() {
        return Distance;
    }

    public String getRunning() {
        return Running;
    }

    public String getIdle() {
        return Idle;
    }

    public String getStop() {
        return Stop;
    }

    public String getInactive() {
        return Inactive;
    }

    public String getAvg() {
        return Avg;
    }

    public String getMax() {
        return Max;
    }

    public String getAlert() {
        return Alert;
    }

    public String getVehicle_type() {
        return Vehicle_type;
    }
}
