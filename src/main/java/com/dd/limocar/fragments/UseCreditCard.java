/*
 * Runs the payment step of a booking. On view creation it shows the estimated fare less any promo
 * discount, then starts getCardOnFile. That lookup keeps Book disabled until the server returns a
 * card, and records the card's payment profile id. Book sends the shared Booking with that id to
 * CreateBooking. On success, the returned id is stored on the booking and the activity's booking
 * steps are replaced by the next screen. Change card opens NewCreditCard, and Cancel pops the
 * fragments.
 */
package com.dd.limocar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.models.Booking;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.google.maps.model.LatLng;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last booking step: pays with the card on file (or lets the passenger add one) and creates the
 * booking. A ride for later ends on ThankYou, a ride for now on SearchingDriverFragment.
 */
public class UseCreditCard extends Fragment implements View.OnClickListener {
    private final String ACTION_BAR_TITLE = "Payment";

    private TextView cardTv, fareTv;
    private Button bookBt;
    private ProgressBar pbWait;
    private IApiInterface apiInterface;
    private CustomToast ctoast;
    /**
     * Payment profile id of the card on file. A value of 0 means no card was found, which keeps
     * Book disabled. The id is passed to toQueryMap when booking.
     */
    private int paymentProfileId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_use_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardTv = view.findViewById(R.id.card_on_file);
        fareTv = view.findViewById(R.id.card_fare);
        bookBt = view.findViewById(R.id.book);
        pbWait = view.findViewById(R.id.pb_wait);
        bookBt.setOnClickListener(this);
        view.findViewById(R.id.change_card).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // One client instance serves both the card lookup and the booking call.
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getContext());
        Booking booking = Booking.getBooking();
        // Without an estimate, the fare text is left as the layout sets it.
        if (booking.getEstimatedFare() != null) {
            double fare = booking.getEstimatedFare().getFare();
            if (booking.getOptionalItemModel() != null && booking.getOptionalItemModel().isPromoCode()) {
                // The discount is a percentage taken off the fare. For example, a fare of 50.00
                // with 20 percent off gives 50 × 80 / 100 = 40.00.
                fare = fare * (100 - booking.getOptionalItemModel().getDiscountPercentange()) / 100;
            }
            // Locale.US keeps the decimal point a dot in any device language, so 40.0 shows as
            // "ESTIMATED FARE: $ 40.00".
            fareTv.setText(String.format(Locale.US, "ESTIMATED FARE: $ %.2f", fare));
        }
        getCardOnFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book:
                createBooking();
                break;
            case R.id.change_card:
                ((MainActivity) getActivity()).replaceWithNewCreditCardFragment(NewCreditCard.newInstance(false));
                break;
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
        }
    }

    /**
     * The first card the server lists is the one the booking is paid with.
     */
    private void getCardOnFile() {
        pbWait.setVisibility(View.VISIBLE);
        // Book stays off while the lookup runs, so a booking cannot be sent before a payment
        // profile id is known.
        bookBt.setEnabled(false);
        apiInterface.getCreditCardInfo("GetCreditCardInfoByPassengerId", AppController.getPassenger().getPassengerId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!isAdded()) return;
                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                        pbWait.setVisibility(View.GONE);
                        try {
                            JSONArray cards = new JSONArray(response.body().string());
                            // An empty array resets the id to 0, so the check further down leaves
                            // Book disabled.
                            if (cards.length() == 0) {
                                paymentProfileId = 0;
                                cardTv.setText(R.string.no_card_on_file);
                            } else {
                                JSONObject card = cards.getJSONObject(0);
                                // The id is also set on the logged-in passenger held by
                                // AppController.
                                paymentProfileId = card.getInt("ANetPaymentProfileId");
                                AppController.getPassenger().setPaymentProfileID(paymentProfileId);
                                // Reads CardType, CreditCardMasked and ExpirationDateTimeString. A
                                // missing field throws here, which skips the enable step and
                                // leaves Book disabled.
                                cardTv.setText(card.getString("CardType") + " xxxxxxxxxxxx-" + card.getString("CreditCardMasked")
                                        + "  " + card.getString("ExpirationDateTimeString"));
                            }
                            bookBt.setEnabled(paymentProfileId != 0);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) return;
                        ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                    }
                });
    }

    private void createBooking() {
        final Booking booking = Booking.getBooking();
        // The progress dialog stays up until an answer or the failure path hides it.
        UiHelpers.showProgressDialog(getContext(), "", getString(R.string.message_booking));
        apiInterface.createBooking("CreateBooking", booking.toQueryMap(paymentProfileId)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response with no body goes to onFailure, which hides the dialog and shows the
                // HTTP code in the connectivity dialog.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Status is compared ignoring case. Any value other than "success" shows the
                    // server's ErrorMessage and keeps this screen open.
                    if (!jsonObject.getString("Status").equalsIgnoreCase("success")) {
                        ctoast.showToast(jsonObject.getString("ErrorMessage"));
                        return;
                    }
                    // The new id is stored on the shared booking before the next screen opens.
                    booking.setBookingID(jsonObject.getInt("BookingId"));
                    MainActivity activity = (MainActivity) getActivity();
                    // The first leg of a round trip goes to ThankYou, which books the way back.
                    if (booking.getIsRideNow() && !(booking.getRoundBack() && booking.getTripNumber() == 1)) {
                        // The booking also becomes the preview booking before the searching screen
                        // is shown.
                        Booking.setPreviewBooking(booking);
                        // The searching screen centres its map on the pickup saved here.
                        new PreferenceManager(activity).setLatLng(new LatLng(booking.getFromLocation().getLatitude(),
                                booking.getFromLocation().getLongitude()));
                        // Reached for a ride now that is one-way, or for a round trip whose trip
                        // number is not 1.
                        activity.replaceBookingStepsWith(SearchingDriverFragment.newInstance(true));
                    } else {
                        // Reached for a later ride, and for a ride now that is the first trip of a
                        // round trip. For example, getIsRideNow true, getRoundBack true and
                        // getTripNumber 1 lands here.
                        activity.replaceBookingStepsWith(new ThankYou());
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Once the fragment is detached, the failure path skips its dialog work.
                if (!isAdded()) return;
                UiHelpers.hideProgressDialog();
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
