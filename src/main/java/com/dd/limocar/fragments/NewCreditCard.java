/*
 * A fragment that collects one payment card (holder name, number, month/year expiry, security
 * code, postal code and a brand picked from four buttons) and submits it through the
 * AddNewCreditCard API call. When it is opened with the side-menu flag, the form first stays
 * behind a progress bar while getCreditCardInfo loads the card on file, shows its masked details
 * and syncs the passenger's payment profile id. The camera scanner can fill the fields once camera
 * permission is granted. On submit, validateFields runs first, then addCard sends the request. On
 * success the new payment profile id is stored on the passenger and the current booking, and the
 * fragment stack is popped.
 */
package com.dd.limocar.fragments;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.DateHelper;
import com.dd.limocar.helpers.ExpirayDateValitor;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.CreditCardModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every click on the form and every expiry text change is routed back into this class through the
 * two listener interfaces it implements.
 */
public class NewCreditCard extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Argument key written by newInstance and read in onCreate; it decides whether the card on
     * file is fetched before the form is shown.
     */
    public static final String KEY_FROM_SIDEMENU = "keyside";
    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    private static final int MY_SCAN_REQUEST_CODE = 22;
    /**
     * Request code that onRequestPermissionsResult matches before starting the scanner.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 23;

    private TextView oldCardType;
    private TextView oldCreditCard;
    private TextView oldExpireDate;
    ImageButton scanCard;
    EditText name;
    EditText cardNo;
    EditText expireDate;
    EditText securityCode;
    EditText zipCode;
    Button addCard;
    Button cancel;
    ImageButton visa;
    ImageButton master;
    ImageButton americanExpress;
    private LinearLayout parentCreditCard;
    ImageButton discover;
    private ScrollView svMain;
    private ProgressBar pbWait;
    IApiInterface mApiClient;
    private final String ACTION_BAR_TITLE = "New Credit Card";
    private boolean isFromSideMenu;
    RelativeLayout borderVisa;
    RelativeLayout borderMaster;
    RelativeLayout borderAmerican;
    RelativeLayout borderDiscover;
    /**
     * Brand codes stored in selectedCard. The field's default of 0 matches none of them, and
     * validateFields treats 0 as "no brand chosen".
     */
    private static final byte VISA = 1, MASTER = 2, AMERICAN_EXPRESS = 3, DISCOVER = 4;
    private byte selectedCard;
    /**
     * True when the passenger already had a nonzero payment profile id when the views were built;
     * it only picks the first label of the submit button.
     */
    private boolean isCreditCardAdded;
    private InputMethodManager imm;
    /**
     * Parent view passed to onCreateView, kept so closeKeyboard can take a window token from it.
     */
    private View container;
    /**
     * Acts as both an InputFilter and a TextWatcher on the expiry field; afterTextChanged reads
     * its hasFullLength and isValid state.
     */
    ExpirayDateValitor dateValitor;
    /**
     * These two ids and the card model are filled only from a successful AddNewCreditCard
     * response.
     */
    String customerProfileId;
    String paymentProfileId;
    CreditCardModel creditCard;
    CustomToast ctoast;

    /**
     * Stores the side-menu flag in the arguments bundle so it is still available when the fragment
     * is recreated from its arguments.
     */
    public static NewCreditCard newInstance(boolean isFromSideMenu) {

        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_SIDEMENU, isFromSideMenu);

        NewCreditCard fragment = new NewCreditCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or without the key, isFromSideMenu stays false and the card on file
        // is not requested.
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_FROM_SIDEMENU)) {
                isFromSideMenu = getArguments().getBoolean(KEY_FROM_SIDEMENU);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must be assigned before closeKeyboard, which reads its window token.
        this.container = container;
        closeKeyboard();
        return inflater.inflate(R.layout.fragment_new_credit_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

    }

    private void initializeViews(View v) {
        scanCard = v.findViewById(R.id.scancard);
        name = (EditText) v.findViewById(R.id.name);
        cardNo = (EditText) v.findViewById(R.id.cardno);
        expireDate = (EditText) v.findViewById(R.id.expiredate);
        securityCode = (EditText) v.findViewById(R.id.securitycode);
        zipCode = (EditText) v.findViewById(R.id.zipcode);
        addCard = (Button) v.findViewById(R.id.addcard);
        cancel = (Button) v.findViewById(R.id.cancel);
        svMain = v.findViewById(R.id.sv_main);
        pbWait = v.findViewById(R.id.pb_Wait);


        cancel.setOnClickListener(this);
        addCard.setOnClickListener(this);
        scanCard.setOnClickListener(this);
        // A payment profile id of 0 means no card is on file; any other value makes the button
        // read as a change of card.
        isCreditCardAdded = AppController.getPassenger().getPaymentProfileID() != 0;
        visa = (ImageButton) v.findViewById(R.id.visa);
        master = (ImageButton) v.findViewById(R.id.master);
        americanExpress = (ImageButton) v.findViewById(R.id.americanexpress);
        discover = (ImageButton) v.findViewById(R.id.discover);
        oldCreditCard = (TextView) v.findViewById(R.id.old_CardNo);
        oldExpireDate = (TextView) v.findViewById(R.id.old_expiredate);
        oldCardType = (TextView) v.findViewById(R.id.old_cardtype);
        parentCreditCard = (LinearLayout) v.findViewById(R.id.parentCreditCard);
        dateValitor = new ExpirayDateValitor();
        expireDate.addTextChangedListener(dateValitor);
        // DateKeyListener runs before dateValitor in the filter chain, so only keys that the date
        // listener accepts reach the validator.
        expireDate.setFilters(new InputFilter[]{new DateKeyListener(), dateValitor});
        expireDate.setInputType(InputType.TYPE_CLASS_PHONE);
        // Registered after dateValitor, so the validator's watcher has already seen the change by
        // the time afterTextChanged here checks its state.
        expireDate.addTextChangedListener(this);
        expireDate.setOnClickListener(this);
        visa.setOnClickListener(this);
        master.setOnClickListener(this);
        americanExpress.setOnClickListener(this);
        discover.setOnClickListener(this);
        scanCard.setOnClickListener(this);
        // Each brand button's parent is cast to RelativeLayout, so the layout must wrap every
        // button in one; refreshCardViews colours these parents.
        borderVisa = (RelativeLayout) visa.getParent();
        borderAmerican = (RelativeLayout) americanExpress.getParent();
        borderDiscover = (RelativeLayout) discover.getParent();
        borderMaster = (RelativeLayout) master.getParent();

        ctoast = new CustomToast(getContext());

        // Building retrofit object
        mApiClient = ApiClient.getClient().create(IApiInterface.class);

        // The form stays hidden behind the progress bar until getCreditCardInfo gets a response or
        // fails, which swaps the two back.
        if (isFromSideMenu) {
            svMain.setVisibility(View.GONE);
            pbWait.setVisibility(View.VISIBLE);
            getCreditCardInfo();

        }
        // Initial label taken from the passenger's stored profile id; getCreditCardInfo replaces
        // it once the server answers.
        addCard.setText(isCreditCardAdded ? R.string.chnage_card : R.string.save_card);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set title
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);

    }

    @Override
    public void onDetach() {
        // Leaving the fragment, by any route, pops fragments on a MainActivity host; other hosts
        // are left alone.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).popUpFragments();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visa:
                // Each brand button repaints the borders, records its code in selectedCard and
                // scrolls the form down.
                refreshCardViews(R.id.visa);
                selectedCard = VISA;
                scrollViewToBottom();
                break;
            case R.id.master:
                refreshCardViews(R.id.master);
                selectedCard = MASTER;
                scrollViewToBottom();
                break;
            case R.id.americanexpress:
                refreshCardViews(R.id.americanexpress);
                selectedCard = AMERICAN_EXPRESS;
                scrollViewToBottom();
                break;
            case R.id.discover:
                refreshCardViews(R.id.discover);
                selectedCard = DISCOVER;
                scrollViewToBottom();
                break;

            case R.id.addcard:
                // The keyboard is closed and the request sent only after every field passes; a
                // failed check has already shown its own toast.
                if (validateFields()) {
                    closeKeyboard();
                    addCard();
                }
                break;
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.scancard:
                checkCameraPermission();
                break;
            case R.id.expiredate:
                // Uses the activity's framework FragmentManager, which is what the static
                // showDatePickerDialog expects.
                showDatePickerDialog(getActivity().getFragmentManager(), expireDate);
                break;
        }
    }

    private void scrollViewToBottom() {
        // Posting defers the scroll until the pending layout pass is done, so fullScroll uses the
        // current content height.
        svMain.post(new Runnable() {
            @Override
            public void run() {
                svMain.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Exactly one border, the one for the given id, gets the Unselected colour and the other three
     * get white_transparent. An id that matches no case leaves all four unchanged.
     */
    private void refreshCardViews(@IdRes int id) {
        switch (id) {

            case R.id.visa:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
            case R.id.master:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.Unselected));
                break;
            case R.id.americanexpress:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
            case R.id.discover:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
        }
    }

    /**
     * Static, so any TextView can receive the chosen month and year. The picker is set to
     * month/year only, and its listener writes the formatted date into setDate.
     */
    public static void showDatePickerDialog(@NonNull FragmentManager fragmentManager,
                                            @NonNull final TextView setDate) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setMonthYearOnly(true);
        UiHelpers.IDatePickerListener iDatePickerListener = new UiHelpers.IDatePickerListener() {

            @Override
            public void afterSetDate(int year, int month, int day) {

                Calendar cal = Calendar.getInstance();
                // The picker's values go straight into Calendar.set, so month follows Calendar's
                // zero-based numbering.
                cal.set(year, month, day);

                Date choice = cal.getTime();
                // Only the text before the first space of DateHelper's formatted string is written
                // to the field.
                setDate.setText(DateHelper.getInstance().getDateString(choice).split(" ")[0]);
            }
        };
        datePickerFragment.set_iDatePickerListener(iDatePickerListener);

        datePickerFragment.show(fragmentManager, "datePicker");

        // Both limit flags are set after show() has been called on the picker.
        datePickerFragment.setTolimit(true);
        datePickerFragment.setToMinimum(true);
    }

    private void addCard() {

        // Splits the name on single spaces. "Ann Lee" gives first "Ann" and last "Lee". "Ann B
        // Lee" or "Ann" gives 3 or 1 parts, so the whole text becomes the first name and the last
        // name is empty. A double space also yields 3 parts.
        String f_Name = "", l_Name = "";
        String[] userName = name.getText().toString().split(" ");

        if (userName.length == 2) {
            f_Name = userName[0];
            l_Name = userName[1];
        } else {
            f_Name = name.getText().toString();
            l_Name = "";
        }


        //Getting CardType
        String cType = "Visa";
        switch (selectedCard) {
            case VISA:
                cType = "Visa";
                break;
            case MASTER:
                cType = "Master";
                break;
            case DISCOVER:
                cType = "Discover";
                break;
            case AMERICAN_EXPRESS:
                cType = "American Express";
                break;
        }

        // The progress dialog is hidden in onResponse, or in onFailure for null bodies and network
        // errors.
        UiHelpers.showProgressDialog(getActivity(), "", "Adding Your Card");

        // Spaces are removed from the card number, so "1234 5678" is sent as "12345678". The
        // expiry comes from getExpiryDate, and the trailing arguments are fixed literals.
        Call<ResponseBody> callAddNewCreditCard = mApiClient.addCreditCard("AddNewCreditCard", f_Name, l_Name, cType,
                cardNo.getText().toString().replace(" ", ""),
                securityCode.getText().toString(), zipCode.getText().toString(),
                AppController.getPassenger().getPassengerId(),
                getExpiryDate(), "a-100,block-1", "", "", "");


        // Only the path is logged, the query may carry card data
        Log.i("ab", callAddNewCreditCard.request().url().encodedPath());

        // Effectively-final copies of the name parts so the anonymous callback can capture them.
        final String firstName = f_Name;
        final String lastName = l_Name;
        callAddNewCreditCard.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response without a body is turned into a failure that carries the HTTP code.
                // onFailure then hides the dialog and shows the connectivity dialog.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();

                JSONObject responseJSON;
                try {
                    responseJSON = new JSONObject(response.body().string());
                    // The absence of a Status key is taken as success; when the key is present,
                    // the response's ErrorMessage is shown instead.
                    if (!responseJSON.has("Status")) {
                        customerProfileId = responseJSON.getString("CustomerProfileId");
                        paymentProfileId = responseJSON.getString("PaymentProfileId");
                        creditCard = new CreditCardModel(firstName, lastName, "", "", paymentProfileId);
                        // Storing the new id on the passenger makes the next open of this form
                        // label the button as a card change.
                        AppController.getPassenger().setPaymentProfileID(Integer.parseInt(paymentProfileId));
                        Booking.getBooking().setCreditCard(creditCard);
                        ctoast.showToast(R.string.success_credit_card_update);

                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).popUpFragments();
                    } else {
                        ctoast.showToast(responseJSON.getString("ErrorMessage"));
                    }
                    Log.i("ab", responseJSON.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // When the fragment is no longer added, it returns before touching the dialog or
                // the activity.
                if (!isAdded()) return;
                UiHelpers.hideProgressDialog();
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Parses the field's text with DateHelper, then reformats it and keeps the part before the
     * first space; this is the expiry string sent to the server.
     */
    private String getExpiryDate() {

        Date choice = DateHelper.getDateForString(expireDate.getText().toString());
        return DateHelper.getInstance().getDateString(choice).split(" ")[0];
    }

    /**
     * Each Helpers validator returns "validated" or a message. Checks run in order (name, number,
     * expiry, security code, zip, brand), and the first failure's message is toasted before
     * returning false.
     */
    private boolean validateFields() {

        String validateName = Helpers.validateNameField(name.getText().toString());
        if (validateName.equals("validated")) {

            String validateCardno = Helpers.validateCardNumber(cardNo.getText().toString());
            if (validateCardno.equals("validated")) {

                String validateExpiryDate = Helpers.validateDate(expireDate.getText().toString());
                if (validateExpiryDate.equals("validated")) {


                    String validateSecurityCode = Helpers.validateSecurityCode(securityCode.getText().toString());
                    if (validateSecurityCode.equals("validated")) {


                        String validateZipCode = Helpers.validateZipCode(zipCode.getText().toString());
                        if (validateZipCode.equals("validated")) {

                            if (selectedCard == 0) {
                                ctoast.showToast(R.string.error_no_card_type_selected);
                            } else {
                                return true;
                            }


                        } else {
                            ctoast.showToast(validateZipCode);
                        }
                    } else {
                        ctoast.showToast(validateSecurityCode);
                    }
                } else {
                    ctoast.showToast(validateExpiryDate);
                }

            } else {
                ctoast.showToast(validateCardno);
            }
        } else {
            ctoast.showToast(validateName);
        }

        return false;
    }

    private void checkCameraPermission() {
        // The scanner starts at once if camera permission is already granted; otherwise it waits
        // for the permission callback.
        int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            scanCard();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            // An empty result array, as on a cancelled request, or a denial leaves the scanner
            // unopened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanCard();
            }
        }
    }

    private void scanCard() {
        // The scanner is asked to require expiry and CVV but not a postal code.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scanner's request code and a non-null intent.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null) {
            String resultDisplayStr;
            if (data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                // The formatted number may contain spaces; addCard removes them before sending.
                cardNo.setText(scanResult.getFormattedCardNumber());

                if (scanResult.cardholderName != null) {
                    name.setText(scanResult.cardholderName);
                }

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    // Keeps the year's last two digits and does not pad the month, so month 4 of
                    // 2027 becomes "4/27".
                    String year = String.valueOf(scanResult.expiryYear).substring(2);
                    expireDate.setText(scanResult.expiryMonth + "/" + year);
                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                    securityCode.setText(scanResult.cvv);
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }

            }


        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Identity check against the expiry field's Editable, since only that field registers this
        // watcher.
        if (s == expireDate.getText()) {
            // Warns only once the validator reports a full-length entry that is invalid; partial
            // input gets no toast.
            if (dateValitor.hasFullLength()) {
                if (!dateValitor.isValid()) {

                    ctoast.showToast(R.string.error_invalid_credit_card_date);
                }

            }
        }
    }

    private void closeKeyboard() {
        // Needs an attached activity and the container saved in onCreateView, because the window
        // token is read from it.
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
    }

    private void getCreditCardInfo() {
        // Without a passenger no request is made.
        if (AppController.getPassenger() != null) {

            Call<ResponseBody> callCreditCardInfo = mApiClient.getCreditCardInfo("GetCreditCardInfoByPassengerId",
                    AppController.getPassenger().getPassengerId());
            Log.i("ab", callCreditCardInfo.request().url().toString());

            callCreditCardInfo.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    try {
                        // The progress bar and form are swapped before parsing, so the form
                        // appears even if the body cannot be parsed.
                        pbWait.setVisibility(View.GONE);
                        svMain.setVisibility(View.VISIBLE);
                        JSONArray resultResponse = new JSONArray(response.body().string());

                        boolean isCreditCardAvail = true;
                        // An empty array hides the old-card panel and leaves the button labelled
                        // for saving a new card.
                        if (resultResponse.length() == 0) {
                            parentCreditCard.setVisibility(View.GONE);
                            isCreditCardAvail = false;
                        } else {
                            // Only the first card in the array is read and shown.
                            JSONObject cardJSON = resultResponse.getJSONObject(0);
                            int profileId = cardJSON.getInt("ANetPaymentProfileId");
                            // The server's profile id overwrites the passenger's, so later checks
                            // of getPaymentProfileID see the server's value.
                            AppController.getPassenger().setPaymentProfileID(profileId);
                            oldCardType.setText(cardJSON.getString("CardType"));
                            // The masked digits from the server are shown after a fixed run of x
                            // characters.
                            oldCreditCard.setText("xxxxxxxxxxxx-" + cardJSON.getString("CreditCardMasked"));
                            oldExpireDate.setText(cardJSON.getString("ExpirationDateTimeString"));
                            parentCreditCard.setVisibility(View.VISIBLE);
                            Log.i("ab", cardJSON.toString());
                        }
                        addCard.setText(isCreditCardAvail ? R.string.chnage_card : R.string.save_card);

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Returns early if the fragment is no longer added; otherwise it reveals the
                    // form and reports the error through the host BaseActivity.
                    if (!isAdded()) return;
                    pbWait.setVisibility(View.GONE);
                    svMain.setVisibility(View.VISIBLE);
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                }
            });
        }
    }


}
