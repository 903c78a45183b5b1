/*
 * Callback that receives a booking once it has been loaded.
 */
package com.dd.limocar.listeners;

import com.dd.limocar.models.Booking;

public interface IGetBookingListener {
    void afterGetBooking(Booking booking);
}
