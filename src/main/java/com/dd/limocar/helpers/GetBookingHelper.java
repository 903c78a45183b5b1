/*
 * Wraps the GetBookingById call. The constructor keeps the API, the booking id and the listener,
 * and each getBookingDetails call sends one request. A successful answer is parsed with
 * Booking.fromJson, stored as the preview booking and only then passed to afterGetBooking. Any
 * failure, missing body, error answer or parse error is only logged, and the listener is not
 * called.
 */
package com.dd.limocar.helpers;

import com.dd.limocar.listeners.IGetBookingListener;
import com.dd.limocar.models.Booking;
import com.dd.limocar.network.IApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one booking, makes it the preview booking and hands it to the listener.
 */
public class GetBookingHelper {
    private IApiInterface mApiInterface;
    private int mBookingId;
    private IGetBookingListener mListener;

    public GetBookingHelper(IApiInterface apiInterface, int bookingId, IGetBookingListener listener) {
        mApiInterface = apiInterface;
        mBookingId = bookingId;
        mListener = listener;
    }

    public void getBookingDetails() {
        // The request runs asynchronously, so the listener hears back only after this method has
        // returned.
        mApiInterface.getBooking("GetBookingById", mBookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Any ErrorMessage key, even with an empty value, marks the answer as an
                    // error.
                    if (json.has("ErrorMessage")) {
                        LogHelper.errorLog(json.getString("ErrorMessage"));
                        return;
                    }
                    Booking booking = Booking.fromJson(json);
                    Booking.setPreviewBooking(booking);
                    mListener.afterGetBooking(booking);
                } catch (JSONException | IOException e) {
                    LogHelper.errorLog(e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogHelper.errorLog(t.toString());
            }
        });
    }
}
