/*
 * Callback pair for a booking-status request: the parsed status, or an error message.
 */
package com.dd.limocar.listeners;

import com.dd.limocar.models.BookingStatusModel;

public interface IAfterStatus {
    void afterGetStatus(BookingStatusModel bookingStatusModel);

    void afterGetStatusFailed(String errorMessage);
}
