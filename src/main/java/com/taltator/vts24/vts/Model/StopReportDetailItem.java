/*
 * Carries one stop-report detail row as strings plus an image value. Everything is fixed in the
 * constructor and read back through getters, with no parsing or checks.
 */
package com.taltator.vts24.vts.Model;

public class StopReportDetailItem {

    private String vehicleno;
    private String alert;
    private String departure;
    private String arrival;
    private String parkingtime;
    private String distance;
    private String duration;
    private String speed;
    private String location;
    /**
     * Boxed, so it may be null. getImg returns it as is, and unboxing a null there throws
     * NullPointerException.
     */
    private Integer img;

    /**
     * The nine String parameters share one type, so a swapped argument, such as arrival for
     * departure, still compiles and lands in the wrong field. Callers must keep this exact order.
     */
    public StopReportDetailItem(String vehicleno, String alert, String departure, String arrival, String parkingtime, String distance, String duration, String speed, String location, Integer img) {
        this.vehicleno = vehicleno;
        this.alert = alert;
        this.departure = departure;
        this.arrival = arrival;
        this.parkingtime = parkingtime;
        this.distance = distance;
        this.duration = duration;
        this.speed = speed;
        this.location = location;
        this.img = img;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public String getParkingtime() {
        return parkingtime;
    }

    public String getDuration() {
        return duration;
    }

    public String getDistance() {
        return distance;
    }

    public String getSpeed() {
        return speed;
    }

    public String getAlert() {
        return alert;
    }

    public String getLocation() {
        return location;
    }

    public Integer getImg() {
        return img;
    }
}
