/*
 * Shows a feedback form for one finished booking and posts the passenger's star rating and
 * comments. A BookingStatusModel passed through getInstance is read back in onCreate; it supplies
 * the driver and booking ids and the driver's name and photo. GetBookingHelper fetches the booking
 * itself for the route and the pick-up date. Submitting is refused until the rating bar has
 * changed; rateDriver then calls the API and, for a full rating, opens a dialog before the
 * fragment is popped. Cancelling sends updateFeedBackBit and pops the fragment at once.
 */
package com.dd.limocar.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.GetBookingHelper;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.IGetBookingListener;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.BookingStatusModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.dd.limocar.network.ResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Feedback extends Fragment implements View.OnClickListener {

    /**
     * Bundle key that getInstance writes and onCreate reads, so both sides must use this same
     * constant.
     */
    private static final String ARG_BOOKING_STATUS = "getBookingStatus";
    private final String ACTION_BAR_TITLE = "Feedback";

    private TextView driverNameTv;
    private TextView fromTv;
    private TextView toTv;
    private TextView dateTv;
    private ImageView driverPicIv;
    private RatingBar ratingBar;
    private EditText commentsEt;
    private Button submitBt;
    private Button btnCancel;
    private ProgressBar progressBar;
    private ScrollView mainView;
    /**
     * Becomes true on any rating change and is never reset; onClick refuses to submit while it is
     * false, so an untouched bar cannot be sent.
     */
    private boolean isRated;

    public Feedback() {
    }

    private BookingStatusModel mBookingStatusModel;

    /**
     * Ids sent with the rating; they keep their default of 0 when no model came in the arguments.
     */
    private int driverId;
    private int passengerId;
    private int bookingId;

    private IApiInterface apiInterface;
    private CustomToast ctoast;

    /**
     * Use this instead of the constructor. The model travels in the arguments Bundle, which the
     * fragment keeps when it is recreated, and onCreate reads it from there.
     */
    public static Feedback getInstance(BookingStatusModel model) {
        Feedback feedback = new Feedback();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOOKING_STATUS, model);
        feedback.setArguments(args);
        return feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(ARG_BOOKING_STATUS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    /**
     * Called from onViewCreated, so every view exists before listeners are attached. The API
     * client and toast made here are later used by rateDriver, updateFeedBackBit and onClick. The
     * ids are copied before the booking request is built, because that request needs bookingId.
     */
    private void initializeViews(View view) {
        driverNameTv = (TextView) view.findViewById(R.id.drivername);
        fromTv = (TextView) view.findViewById(R.id.from);
        toTv = (TextView) view.findViewById(R.id.to);
        dateTv = (TextView) view.findViewById(R.id.date);
        driverPicIv = (ImageView) view.findViewById(R.id.driverpicture);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        commentsEt = (EditText) view.findViewById(R.id.comments);
        submitBt = (Button) view.findViewById(R.id.submit);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        submitBt.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        mainView = (ScrollView) view.findViewById(R.id.mainview);

        this.apiInterface = ApiClient.getClient().create(IApiInterface.class);

        this.ctoast = new CustomToast(getContext());

        if (this.mBookingStatusModel != null) {
            this.driverId = this.mBookingStatusModel.getDriverId();
            // The passenger id comes from the app-wide AppController passenger, not from the
            // status model.
            this.passengerId = AppController.getPassenger().getPassengerId();
            this.bookingId = this.mBookingStatusModel.getBookingId();
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is ignored, so a rating set from code counts as rated just like one set
                // by touch.
                isRated = true;
            }
        });

        // The form is shown and the progress bar hidden only in this callback. Driver name and
        // photo come from the status model. The addresses and date come from the fetched booking.
        GetBookingHelper getBookingHelper = new GetBookingHelper(this.apiInterface, this.bookingId, new IGetBookingListener() {
            @Override
            public void afterGetBooking(Booking booking) {
                progressBar.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                driverNameTv.setText(mBookingStatusModel.getDriver());
                toTv.setText(booking.getToLocation().getAddress());
                fromTv.setText(booking.getFromLocation().getAddress());
                // Only the text before the first space of the pick-up value is passed to
                // Common.getDateForDisplay; anything after that space is dropped.
                dateTv.setText(Common.getDateForDisplay(booking.getPickUpDate().split(" ")[0]));
                setImage(mBookingStatusModel.getDriverPhotoPath(), driverPicIv);
            }
        });

        getBookingHelper.getBookingDetails();


    }


    /**
     * Loads the photo with Picasso after passing the path through Common.getDisplayPath, showing
     * driver_placeholder while it loads. A null or empty path skips loading, so the view keeps
     * whatever image the layout gave it.
     */
    private void setImage(String imageUrl, final ImageView imageView) {
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext())
                    .load(Common.getDisplayPath(imageUrl))
                    .placeholder(R.drawable.driver_placeholder)
                    .into(imageView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    /**
     * Hides the keyboard and shows a progress dialog, then posts the RateDriver action with the
     * three ids, the bar's float rating and the comment text. Every path through the callback
     * closes that dialog again.
     */
    private void rateDriver() {
        UiHelpers.hideKeyboard(getActivity().getCurrentFocus(), getContext());

        UiHelpers.showProgressDialog(getContext(), "", getString(R.string.message_update));

        apiInterface.rateDriver(
                "RateDriver",
                this.bookingId,
                this.driverId,
                this.passengerId,
                ratingBar.getRating(),
                commentsEt.getText().toString()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response without a body is routed to onFailure, so the dialog is still closed
                // and the generic failure toast shown.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();
                try {
                    ResponseHelper.ResponceBody responceObject = new ResponseHelper(response.body().string()).getResponseObject();
                    if (responceObject.isSuccess) {
                        // Only a full rating opens the store dialog, which pops the fragment
                        // itself when closed. For example, 5 stars on a 5-star bar opens it, while
                        // 4.5 pops right away.
                        if (ratingBar.getRating() == ratingBar.getNumStars()) {
                            showFeedbackOnPlayStoreDialog();
                        } else {
                            ((MainActivity) getActivity()).popUpFragments();
                        }
                    }
                    // The server's errorMessage is toasted after success as well as after failure.
                    ctoast.showToast(responceObject.errorMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                ctoast.showToast(getString(R.string.executionfail));
            }
        });

    }

    /**
     * Shown only after a full rating. Both buttons dismiss the dialog and pop the fragment, so the
     * two choices end the same way here.
     */
    public void showFeedbackOnPlayStoreDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_positive_feedback);

        TextView rateUsNow = (TextView) dialog.findViewById(R.id.update_now);
        TextView no = (TextView) dialog.findViewById(R.id.no);

        rateUsNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((MainActivity) getActivity()).popUpFragments();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((MainActivity) getActivity()).popUpFragments();
            }
        });


        dialog.show();
    }

    /**
     * Sends the CancelFeedback action for this booking. Both the response and any failure are
     * ignored, and onClick does not wait for it.
     */
    private void updateFeedBackBit() {
        apiInterface.updateFeedBackBit("CancelFeedback", this.bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        String msg = "";
        switch (v.getId()) {
            case R.id.submit:
                // Without a rating change the only result is the feedback_error_1 toast; after a
                // successful submit msg stays empty, so no extra toast appears.
                if (isRated) {
                    //Rate the driver.
                    rateDriver();
                } else if (!isRated) {
                    msg = getString(R.string.feedback_error_1);
                }

                if (msg.length() > 0) {
                    this.ctoast.showToast(msg);
                }

                break;

            case R.id.btn_cancel:
                // The request is started before the pop, so it is sent even though the fragment
                // leaves straight away.
                updateFeedBackBit();
                ((MainActivity) getActivity()).popUpFragments();
                break;

            default:
                break;
        }
    }
}
