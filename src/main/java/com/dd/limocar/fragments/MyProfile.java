/*
 * Shows and edits the signed-in passenger's profile and one additional contact person, then saves
 * both to the server. When the view is created, the fragment binds its widgets, loads the country
 * list and requests the passenger record. The response is stored in preferences and then copied
 * into the fields. The two country pickers open a CountrySpinnerDialog whose listener updates the
 * flag, the shown dialing code and the phone-length limit for one phone field. Save first runs
 * validateFields, which copies the field texts into instance fields, and only then runs
 * updateUserProfile, which reads those fields to build the request.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CountrySpinnerDialog;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.ICountryListener;
import com.dd.limocar.models.Country;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every click for the fragment in onClick and dispatches on the view id, so each new
 * clickable widget needs both setOnClickListener(this) and a case there.
 */
public class MyProfile extends Fragment implements View.OnClickListener{

    public static final String ACTION_BAR_TITLE = "My Profile";

    /**
     * Retrofit service created in initializeViews; both network calls go through it, so it must
     * exist before getProfileInfo or updateUserProfile runs.
     */
    private IApiInterface mApiClient;

    private EditText fullnameEt;
    private EditText phonenumberEt;
    private EditText emailEt;
    private Button save;
    private Button cancel;
    private LinearLayout mLlMain;
    private ProgressBar mPbWait;


    private PreferenceManager preferenceManager;
    //Country spinner
    private CountrySpinnerDialog spinnerDialog;
    /**
     * Country list loaded once in initializeViews; setFlag and setAdditionalFlag index it by the
     * position the dialog reports, so the dialog must be built from this same list.
     */
    private ArrayList<Country> list;
    private LinearLayout countrySpinner;
    private ImageView flag;
    private TextView countryCodeTv;
    /**
     * Listener given to the main picker's dialog; it forwards the chosen position to setFlag.
     */
    ICountryListener flagListener;

    //Additional person info
    private EditText additionalFullnameEt;
    private EditText additionalemailEt;
    private EditText additionalPhonenumberEt;
    private LinearLayout additionalCountrySpinner;
    private ImageView additionalFlag;
    private TextView additionalCountryCodeTv;
    private Button additionalCancel;
    private Button additionalSave;
    ICountryListener addtionalFlagListener;

    //phoneFormat helpers
    int lengthPhoneNumber;
    /**
     * lengthPhoneNumber is the expected length for the main phone and lengthPhoneNumber2 for the
     * additional phone, as validateFields pairs them; each holds the value returned by
     * Helpers.setPhoneLimitAndFormat.
     */
    int lengthPhoneNumber2;


    //value e.g 3507 0000
    private String phonenumber;

    //value e.g +1
    private String countryCode;

    //value e.g John Doe
    private String fullname;

    private String email;


    private CustomToast ctoast;

    /**
     * Set by validateFields and read by updateUserProfile; they are stale or null until a
     * validation has run.
     */
    private String additionalFullname;
    private String additionalPhonenumber;
    private String additionalCountryCode;
    private String additionalEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    /**
     * Initialize Ui Components e.g Buttons
     *
     * @param view The Fragment layout
     */

    private void initializeViews(View view) {

        fullnameEt = (EditText) getActivity().findViewById(R.id.fullname);
        phonenumberEt = (EditText) getActivity().findViewById(R.id.phonenumber);
        emailEt = (EditText) getActivity().findViewById(R.id.email);
        save = (Button) getActivity().findViewById(R.id.save);
        cancel = (Button) getActivity().findViewById(R.id.cancel);

        mLlMain = (LinearLayout) view.findViewById(R.id.ll_main);
        mPbWait = (ProgressBar) view.findViewById(R.id.pb_wait);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        ctoast = new CustomToast(getActivity());
        // The client is created here rather than in onCreate, so nothing may touch mApiClient
        // before onViewCreated.
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(getActivity());

        //Country Spinner
        countrySpinner = (LinearLayout) getActivity().findViewById(R.id.spinner);
        countrySpinner.setOnClickListener(this);
        list = Helpers.helpGetCountryList(getContext());

        flag = (ImageView) getActivity().findViewById(R.id.flag);
        countryCodeTv = (TextView) getActivity().findViewById(R.id.countrycode);
        // Stored as the passenger record gives it; appendPlus adds the leading plus only when the
        // update request is sent.
        countryCode = AppController.getPassenger().getCountryCode();


        // The call is enqueued before the additional-person views and listeners below are bound.
        // This is harmless because Retrofit on Android delivers callbacks on the main thread,
        // which cannot happen until this method has returned.
        getProfileInfo(AppController.getPassenger().getPassengerId());

        //Additional Person
        additionalFullnameEt = (EditText) getActivity().findViewById(R.id.additional_fullname);
        additionalemailEt = (EditText) getActivity().findViewById(R.id.additional_email);
        additionalPhonenumberEt = (EditText) getActivity().findViewById(R.id.additional_phonenumber);
        additionalCountrySpinner = (LinearLayout) getActivity().findViewById(R.id.additional_spinner);
        additionalFlag = (ImageView) getActivity().findViewById(R.id.additional_flag);
        additionalCountryCodeTv = (TextView) getActivity().findViewById(R.id.additional_countrycode);
        // Starts as whatever code the layout shows; fillUpFields or setAdditionalFlag replace it.
        additionalCountryCode = additionalCountryCodeTv.getText().toString();
        additionalCancel = (Button) getActivity().findViewById(R.id.additional_cancel);
        additionalSave = (Button) getActivity().findViewById(R.id.additional_save);
        additionalCancel.setOnClickListener(this);
        additionalSave.setOnClickListener(this);
        additionalCountrySpinner.setOnClickListener(this);


        flagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View v, int position) {
                setFlag(v, position);
            }
        };

        addtionalFlagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View v, int position) {
                setAdditionalFlag(v, position);
            }
        };

        // Uses the passenger's stored code. A later country pick sets the limit of its own field
        // with the chosen code.
        setPhoneFormats(AppController.getPassenger().getCountryCode());

    }

    /**
     * Copies the passenger record into the form, and does so only when AppController reports a
     * logged-in user. Each phone number is shown formatted with PHONE_FORMAT_DEFAULT, or raw when
     * the formatter returns null. The flag drawable is resolved by name from the country's image
     * string.
     */
    private void fillUpFields() {

        if (AppController.getIsUserLogin(getContext())) {


            fullnameEt.setText(AppController.getPassenger().getFirstName() + " " + AppController.getPassenger().getLastName());



            String formatedNumber =Helpers.getFormatedNumber(Constants.PHONE_FORMAT_DEFAULT, AppController.getPassenger().getPhoneNumber());

            phonenumberEt.setText(formatedNumber == null ? AppController.getPassenger().getPhoneNumber() : formatedNumber);

            emailEt.setText(AppController.getPassenger().getEmail());

            countryCodeTv.setText(appendPlus(AppController.getPassenger().getCountryCode()));


            // The flag lookup goes through the stored country code, so that code must match an
            // entry known to Helpers.helpGetCountryByCode for getImage to be reachable.
            String image = Helpers.helpGetCountryByCode(getContext(), AppController.getPassenger().getCountryCode()).getImage();

            int flagId = getResources().getIdentifier(image, "drawable", getActivity().getPackageName());
            flag.setImageResource(flagId);


            additionalemailEt.setText(AppController.getPassenger().getAdditionalPersonEmail());
            additionalFullnameEt.setText(AppController.getPassenger().getAdditionalPersonName());
            // The additional phone, code and flag are filled only when an additional phone exists;
            // name and email above are set either way.
            if(AppController.getPassenger().getAdditionalPersonPhone()!=null){
                String additionalImage = Helpers.helpGetCountryByCode(getContext(), AppController.getPassenger().getAdditionalCountryCode()).getImage();
                int additionalFlagId = getResources().getIdentifier(additionalImage, "drawable", getActivity().getPackageName());
                // additionalCountryCode is set here or by the additional spinner. When no
                // additional phone is stored it keeps the code shown until a country is picked.
                additionalCountryCode = AppController.getPassenger().getAdditionalCountryCode();
                lengthPhoneNumber2 = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, additionalCountryCode, getContext());

                String additionalFormatedNumber = Helpers.getFormatedNumber(Constants.PHONE_FORMAT_DEFAULT, AppController.getPassenger().getAdditionalPersonPhoneSplit());

                additionalPhonenumberEt.setText(additionalFormatedNumber == null ? AppController.getPassenger().getAdditionalPersonPhoneSplit() : additionalFormatedNumber );
                additionalCountryCodeTv.setText(appendPlus(AppController.getPassenger().getAdditionalCountryCode()));
                additionalFlag.setImageResource(additionalFlagId);
            }




        }
    }

    /**
     * Fetches the passenger record for the given id. Both outcomes swap the progress bar for the
     * main layout. A response whose body is null is sent to onFailure with an IOException carrying
     * the HTTP code, so the user sees the connectivity dialog. A JSON object without ErrorMessage
     * is stored and shown, and one with ErrorMessage leaves the form empty with no message.
     */
    private void getProfileInfo(int passengerId) {
        Call<ResponseBody> call = mApiClient.getProfileInfo("GetPassengerInfo", passengerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The callback can arrive after the fragment has left its activity; without this
                // check getActivity and getResources below could fail.
                if (!isAdded()) return;
                mLlMain.setVisibility(View.VISIBLE);
                mPbWait.setVisibility(View.GONE);
                try {
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    String responseString = response.body().string();
                    LogHelper.debugLog(responseString);
                    JSONObject jsonObjectPassenger = new JSONObject(responseString);
                    if (!jsonObjectPassenger.has("ErrorMessage")) {

                        // The four contact-person keys pass through Common.emptyNullsJson before
                        // the object is stored, because fillUpFields later reads them back through
                        // the passenger model.
                        Common.emptyNullsJson(jsonObjectPassenger, "ContactPersonFirstName");
                        Common.emptyNullsJson(jsonObjectPassenger, "ContactPersonLastName");
                        Common.emptyNullsJson(jsonObjectPassenger, "ContactPersonEmail");
                        Common.emptyNullsJson(jsonObjectPassenger, "ContactPersonPhone");


                        preferenceManager.setPassengerPreference(jsonObjectPassenger.toString());
                        // The cached passenger is cleared after the new JSON is saved and before
                        // fillUpFields reads it back through AppController.getPassenger().
                        AppController.setmPassenger(null);
                        fillUpFields();

                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    // Unreadable bodies and malformed JSON both end in the same generic
                    // executionfail toast.
                    ctoast.showToast(R.string.executionfail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                mLlMain.setVisibility(View.VISIBLE);
                mPbWait.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Applies one country code to both phone fields. lengthPhoneNumber takes the result for
     * additionalPhonenumberEt and lengthPhoneNumber2 the result for phonenumberEt.
     */
    private void setPhoneFormats(String countryCode){
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, countryCode,getContext());
        lengthPhoneNumber2 = Helpers.setPhoneLimitAndFormat(phonenumberEt, countryCode,getContext());
    }

    /**
     * Called by flagListener when a country is picked for the main phone. It shows the flag and
     * the plus-prefixed code, resets the main field's limit, keeps the bare dialing code in
     * countryCode and closes the dialog stored in spinnerDialog.
     */
    private void setFlag(View v, int position) {
        int resID = getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        flag.setImageResource(resID);
        countryCodeTv.setText(appendPlus(list.get(position).getDialingCode()));
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(phonenumberEt, list.get(position).getDialingCode(), getContext());
        countryCode = list.get(position).getDialingCode();
        spinnerDialog.dismiss();
    }

    /**
     * Prefixes a plus unless one is already present anywhere in the string, for example "1"
     * becomes "+1" and "+44" stays as it is; num must not be null.
     */
    private String appendPlus(String num) {
        if (!num.contains("+")) return "+" + num;
        return num;
    }

    /**
     * Counterpart of setFlag for the additional contact, called through addtionalFlagListener; it
     * updates only the additional flag, code text, lengthPhoneNumber2 and additionalCountryCode.
     */
    private void setAdditionalFlag(View v, int position){
        int resID = getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        additionalFlag.setImageResource(resID);
        additionalCountryCodeTv.setText(appendPlus(list.get(position).getDialingCode()));
        // Only the additional phone field takes the picked country's limit and format.
        lengthPhoneNumber2 = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, appendPlus(list.get(position).getDialingCode()), getContext());
        additionalCountryCode = list.get(position).getDialingCode();
        spinnerDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * super.onDetach is reached only while the host activity is a MainActivity.
     */
    @Override
    public void onDetach() {
        if (getActivity() instanceof MainActivity) {
            super.onDetach();
        }
    }

    @Override
    public void onClick(View view) {
        // save and additional_save run the same validation and one update covering both people;
        // both cancel buttons pop the fragment back stack.
        switch (view.getId()) {
            case R.id.save: {
                if (AppController.getIsUserLogin(getContext())) {

                    if (validateFields()) {
                        updateUserProfile();
                    }

                } else {
                    ctoast.showToast(R.string.error_update_profile);
                }
                break;
            }
            case R.id.cancel: {
                ((MainActivity) getActivity()).popUpFragments();
                break;
            }

            // Each picker click builds a new dialog and keeps it in spinnerDialog, which the
            // selection handlers dismiss, so the handler always closes the most recently opened
            // dialog.
            case R.id.spinner: {
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, flagListener);
                spinnerDialog.show();
                break;
            }

            case R.id.additional_spinner: {
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, addtionalFlagListener);
                spinnerDialog.show();
                break;
            }

            case R.id.additional_cancel: {
                ((MainActivity) getActivity()).popUpFragments();
                break;
            }

            case R.id.additional_save: {
                if (AppController.getIsUserLogin(getContext())) {

                    if (validateFields()) {
                        updateUserProfile();
                    }

                } else {
                    ctoast.showToast(R.string.error_update_profile);
                }
                break;
            }


            default: {
                break;
            }
        }
    }

    /**
     * Reads all six inputs into instance fields, removing separators from the phone texts with
     * PhoneNumberUtils.stripSeparators. It then checks them in a fixed order: main name, email and
     * phone, then additional name, email and phone. Each Helpers validator returns "validated" on
     * success or a message that is shown as a toast. Only the first failing message is shown, and
     * the method returns false after it.
     */
    private boolean validateFields() {
        fullname = fullnameEt.getText().toString();
        email = emailEt.getText().toString();
        phonenumber = PhoneNumberUtils.stripSeparators(phonenumberEt.getText().toString());

        additionalFullname = additionalFullnameEt.getText().toString();
        additionalEmail = additionalemailEt.getText().toString();
        additionalPhonenumber = PhoneNumberUtils.stripSeparators(additionalPhonenumberEt.getText().toString());

        String nameResult = Helpers.validateNameField(fullname);

        if (nameResult.equals("validated")) {
            String emailResult = Helpers.validateEmailAddress(email);
            if (emailResult.equals("validated")) {
                // The main phone is checked against lengthPhoneNumber and the additional one
                // against lengthPhoneNumber2.
                String phoneResult = Helpers.validatePhoneNumber(phonenumber,lengthPhoneNumber);
                if (phoneResult.equals("validated")) {

                    String additionalNameResult = Helpers.validateNameField(additionalFullname);
                    if (additionalNameResult.equals("validated")) {
                        String additionalEmailResult = Helpers.validateEmailAddress(additionalEmail);
                        if (additionalEmailResult.equals("validated")) {
                            String additionalPhoneResult = Helpers.validatePhoneNumber(additionalPhonenumber,lengthPhoneNumber2);
                            if (additionalPhoneResult.equals("validated")) {
                                return true;
                            } else {
                                ctoast.showToast(additionalPhoneResult);
                            }
                        } else {
                            ctoast.showToast(additionalEmailResult);
                        }
                    } else {
                        ctoast.showToast(additionalNameResult);
                    }

                } else {

                    ctoast.showToast(phoneResult);
                }
            } else {
                ctoast.showToast(emailResult);
            }
        } else {
            ctoast.showToast(nameResult);
        }
        return false;
    }

    /**
     * Requires validateFields to have just returned true, because it reads fullname, email,
     * phonenumber and the additional values that method sets. It splits both names, builds the
     * additional phone string and sends one update. On success it replaces the stored and cached
     * passenger.
     */
    private void updateUserProfile() {


        String firstName;
        String lastName;
        String additionalFirstName;
        String additionalLastName;
        String additionalPhoneNumberFullWithCode = "";

        String[] name = fullname.split(" ");
        String[] additionName = additionalFullname.split(" ");

        // The name is split at the first space. For example "John Paul Doe" gives first name
        // "John" and last name "Paul Doe", while "John" gives "John" and an empty last name. A
        // leading space, as in " John", yields an empty first name and "John" as the last name.
        if (name.length >= 2) {
            firstName = fullname.substring(0, fullname.indexOf(" "));
            lastName = fullname.substring(fullname.indexOf(" ") + 1, fullname.length());
            Log.i("ab", firstName);
            Log.i("ab", lastName);
        } else {
            firstName = fullname;
            lastName = "";

        }

        if (additionName.length >= 2) {
            additionalFirstName = additionalFullname.substring(0, additionalFullname.indexOf(" "));
            additionalLastName = additionalFullname.substring(additionalFullname.indexOf(" ") + 1, additionalFullname.length());
            Log.i("ab", additionalFirstName);
            Log.i("ab", additionalLastName);
        } else {
            additionalFirstName = additionalFullname;
            additionalLastName = "";
        }


        // Builds code-dash-number with the code's spaces removed and a plus added if missing. For
        // example code "1" and digits "5550100" give "+15550100" split as "+1-5550100". An empty
        // additional phone sends an empty string.
        if (!TextUtils.isEmpty(additionalPhonenumber)) {
            if(additionalCountryCode.contains("+")){
                additionalPhoneNumberFullWithCode = additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            }else {
                additionalPhoneNumberFullWithCode = "+" + additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            }
        }

        // The main phone goes without its code, which is sent separately with a plus; the
        // additional phone carries its code inline.
        Call<ResponseBody> call = mApiClient.updateProfile("UpdatePassengerProfile",
                AppController.getPassenger().getPassengerId(),
                firstName,
                lastName,
                email,
                phonenumber,
                appendPlus(countryCode),
                additionalFirstName,
                additionalLastName,
                additionalEmail,
                additionalPhoneNumberFullWithCode.trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                // A null body is treated like a network failure and shows the connectivity dialog
                // with the HTTP code.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {

                    Log.i("ab", call.request().url() + "");
                    UiHelpers.hideKeyboard(getActivity().getCurrentFocus(), getContext());
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    Log.i("ab", jsonObject.toString());
                    // The absence of a Status key is treated as success; otherwise ErrorMessage is
                    // shown. If that key is also missing, getString throws and the catch shows
                    // executionfail.
                    if (!jsonObject.has("Status")) {

                        preferenceManager.setPassengerPreference(jsonObject.toString());
                        // The cache is refreshed from the preference just written, so later reads
                        // of AppController.getPassenger() see the updated profile.
                        AppController.setmPassenger(preferenceManager.getPassenger());

                        // The additional-contact flag is cleared only when all four contact-person
                        // keys are present in the response.
                        if (jsonObject.has("ContactPersonFirstName") && jsonObject.has("ContactPersonLastName") && jsonObject.has("ContactPersonEmail") && jsonObject.has("ContactPersonPhone")) {
                            preferenceManager.setAdditionalContact(false);
                        }

                        ctoast.showToast(R.string.success_profile_update);
                    } else {
                        ctoast.showToast(jsonObject.getString("ErrorMessage"));
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                ((BaseActivity)getActivity()).showNoConnectivityDialog(t.toString());

            }
        });
    }
}
