package com.norneno.domain.managers;

import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.dto.locations.City;
import com.norneno.data.dto.locations.District;

import java.util.Calendar;
import java.util.List;

/**
 * Delivery terms and working hours of the chosen branch and district.
 */
public class DeliveryManager {

    private static final int MINUTES_IN_HOUR = 60;
    private static final int DAYS_IN_WEEK = 7;

    private final DeliveryInfo deliveryInfo;

    /**
     * The delivery info is the one loaded for this city (branch) and district.
     */
    public DeliveryManager(City city, District district, DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public int getMinSum() {
        return deliveryInfo.getMinSum();
    }

    /**
     * Minutes.
     */
    public int getTimeDelivery() {
        return deliveryInfo.getTimeDelivery();
    }

    public int getDeliveryCost() {
        return deliveryInfo.getDeliveryCost();
    }

    public boolean isNotFreeDelivery() {
        return deliveryInfo.getDeliveryCost() > 0;
    }

    /**
     * Order sum from which delivery is free; 0 or less means never.
     */
    public int getMinSumForFreeDelivery() {
        return deliveryInfo.getMinSumForFreeDelivery();
    }

    public boolean checkInNotWork() {
        return checkInNotWork(Calendar.getInstance());
    }

    /**
     * True when the moment falls outside the working hours. Without a schedule the branch counts
     * as always open; a week day missing from it is a day off. A day whose end is before its start
     * runs past midnight into the next day, and an end equal to the start means round the clock.
     */
    public boolean checkInNotWork(Calendar calendar) {
        List<WorkTime> workTimes = deliveryInfo.getWorkTime();
        if (workTimes == null || workTimes.isEmpty()) {
            return false;
        }
        int minutes = calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_IN_HOUR + calendar.get(Calendar.MINUTE);
        int day = getDayOfWeek(calendar);
        int previousDay = day == 1 ? DAYS_IN_WEEK : day - 1;

        for (WorkTime workTime : workTimes) {
            int start = toMinutes(workTime.getStart());
            int end = toMinutes(workTime.getEnd());
            if (workTime.getDay() == day) {
                if (start == end) {
                    return false;
                }
                if (start < end ? minutes >= start && minutes < end : minutes >= start) {
                    return false;
                }
            }
            if (workTime.getDay() == previousDay && end < start && minutes < end) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1 is Monday, 7 Sunday.
     */
    private static int getDayOfWeek(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? DAYS_IN_WEEK : day - 1;
    }

    /**
     * "HH:mm", e.g. "09:30" gives 570.
     */
    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * MINUTES_IN_HOUR + Integer.parseInt(parts[1]);
    }
}
