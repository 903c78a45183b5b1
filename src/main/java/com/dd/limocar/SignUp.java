/*
 * Runs the passenger sign-up screen. It reads name, email, password and phone, and optionally a
 * second person's name, email and phone, then checks them one after another and sends a
 * CreatePassenger request. Two country picker dialogs set the dialing code and phone-length limit
 * for their own phone field. The main picker reports back to the activity itself and the
 * additional picker to an inner listener. Opening the terms fragment hides the form, and pressing
 * back pops the fragment and shows the form again. A server reply containing "Status" is treated
 * as a failure; any other parsed reply shows a success message and closes the screen.
 */
package com.dd.limocar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dd.limocar.design.CountrySpinnerDialog;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.fragments.TermsAndCondition;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.ICountryListener;
import com.dd.limocar.models.Country;
import com.dd.limocar.models.EmailModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity handles clicks for every control it registers, and it is also the country callback
 * for the main phone field's picker.
 */
public class SignUp extends BaseActivity implements View.OnClickListener, ICountryListener{


    private Toolbar toolbar;
    private ScrollView parent;
    private Button signUp;
    private EditText emailEt, nameEt, passwordEt,phoneNumberEt;
    private String email,name,password,phoneNumber,countryCode;
    private String additionalCountryCode;
    private String adPhoneNumber,adName,adEmail;
    private RadioGroup isAccountForSomeoneElse;
    private LinearLayout additionalInformationLayout;
    private EditText additionalNameEt,additionalEmailEt,additionalPhoneNumberEt;
    /**
     * Starts as true, so the additional person's fields are validated and sent until the radio
     * group reports a change to another button.
     */
    private Boolean isForSomeoneElse = true;
    private RelativeLayout spinnerClick,additionalSpinnerClick;
    private CountrySpinnerDialog spinnerDialog,additionalSpinnerDialog;
    private ArrayList<Country> list;
    private ImageView flag,additional_flag;
    /**
     * These are the limits returned by Helpers.setPhoneLimitAndFormat for the current dialing code
     * of each field; the phone validators compare the stripped number against them.
     */
    private int lengthPhone,adlengthPhone;
    private TextView countryCodeTv,additionalCountryCodeTv;
    private TermsAndCondition termsAndCondition;
    private TextView termsAndConditionsTv;
    private ImageButton backbutton;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private IApiInterface mApiClient;
    private PreferenceManager preferenceManager;
    private CustomToast customToast;
    /**
     * This is the callback for the additional picker only, so a pick there never changes the main
     * country code or limit.
     */
    private ICountryListener additionalFlaglistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initializeViews();
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        fragmentManager = getSupportFragmentManager();
        backbutton = findViewById(R.id.backbutton);
        parent = findViewById(R.id.signupparent);
        backbutton.setOnClickListener(this);
        customToast= new CustomToast(this);
        setSupportActionBar(toolbar);
        // The country list must be loaded before any picker opens, because both pickers and both
        // selection callbacks index into it by position.
        list = Helpers.helpGetCountryList(getApplicationContext());
        setUpSpinner();
        nameEt = findViewById(R.id.username);
        additionalNameEt = findViewById(R.id.additional_f_name);
        passwordEt = findViewById(R.id.password);
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        emailEt = findViewById(R.id.email);
        additionalEmailEt = findViewById(R.id.additional_f_email);
        phoneNumberEt = findViewById(R.id.phonenumber);
        additionalPhoneNumberEt = findViewById(R.id.additional_phonenumber);
        isAccountForSomeoneElse = findViewById(R.id.someone_else_check);
        // The radio group is also wired to onClick, but onClick has no case for its id, so only
        // the checked-change listener set below changes visibility and the flag.
        isAccountForSomeoneElse.setOnClickListener(this);
        additionalInformationLayout = findViewById(R.id.additional_information_layout);
        signUp = findViewById(R.id.singup);
        signUp.setOnClickListener(this);
        termsAndConditionsTv = findViewById(R.id.termsandconditions);
        termsAndConditionsTv.setOnClickListener(this);

        //Initialize API Client
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(this);

        spinnerClick = findViewById(R.id.spinnerclick);
        additionalSpinnerClick = findViewById(R.id.additional_spinnerclick);
        spinnerClick.setOnClickListener(this);
        additionalSpinnerClick.setOnClickListener(this);
        flag = findViewById(R.id.flag);
        additional_flag = findViewById(R.id.additional_flag);
        countryCodeTv = findViewById(R.id.countrycode);
        additionalCountryCodeTv = findViewById(R.id.additional_countrycode);

        // Both codes start at the default, so registerPassenger always has a dialing code to send
        // even if the user never opens a picker.
        countryCode = Constants.DEFAULT_COUNTRY_CODE;
        additionalCountryCode = Constants.DEFAULT_COUNTRY_CODE;
        // Both phone fields start on the +1 format; a country pick sets its own field's limit, the
        // length the validators check against.
        setPhoneNumberFormats(Constants.DEFAULT_COUNTRY_CODE);
        setAdditionalInfoCheckListner();
        additionalFlaglistener = new ICountryListener() {
            @Override
            public void onCountrySelected(View view, int position) {
                setAdditionalFlag(view,position);
            }
        };
    }


    private void setAdditionalFlag(View view, int position) {

        // The country entry stores a drawable name, and getIdentifier turns it into a resource id
        // by looking it up in this package's drawables.
        int id = getResources().getIdentifier(list.get(position).getImage(), "drawable", getPackageName());
        additional_flag.setImageResource(id);
        additionalCountryCodeTv.setText(UiHelpers.appendPlus(list.get(position).getDialingCode()));
        additionalCountryCode = list.get(position).getDialingCode();
        // Only the additional field's format and limit are recomputed; the main field keeps
        // whatever its own picker last set.
        adlengthPhone = Helpers.setPhoneLimitAndFormat(additionalPhoneNumberEt, additionalCountryCode, SignUp.this);
        additionalSpinnerDialog.dismiss();
    }

    private void setAdditionalInfoCheckListner() {
        isAccountForSomeoneElse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selected button is looked up from the group's current checked id. The yes
                // button shows the extra fields and marks the request as for someone else; any
                // other button hides them.
                int selectedId = isAccountForSomeoneElse.getCheckedRadioButtonId();
                RadioButton radioButton  = findViewById(selectedId);
                if(radioButton.getId()==R.id.someone_else_check_yes)
                {
                    isForSomeoneElse = true;
                    additionalInformationLayout.setVisibility(View.VISIBLE);

                }else {
                    isForSomeoneElse = false;
                    additionalInformationLayout.setVisibility(View.GONE);

                }
            }
        });
    }


    /**
     * The same dialing code is applied to both fields. This runs only once, at start-up, before
     * either picker has been used.
     */
    private void setPhoneNumberFormats(String dialingCode) {
         lengthPhone = Helpers.setPhoneLimitAndFormat(phoneNumberEt,dialingCode,SignUp.this);
         adlengthPhone = Helpers.setPhoneLimitAndFormat(additionalPhoneNumberEt,dialingCode,SignUp.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.singup:
                validateFieldsAndSendData();
                break;

            case R.id.spinnerclick:
                // A new dialog is built on each tap, and the field keeps the latest one so that
                // onCountrySelected can dismiss it.
                spinnerDialog = new CountrySpinnerDialog(this, list, this);
                spinnerDialog.show();
                break;

            case R.id.additional_spinnerclick:
                additionalSpinnerDialog = new CountrySpinnerDialog(this, list, additionalFlaglistener);
                additionalSpinnerDialog.show();
                break;

            case R.id.termsandconditions:
                // The form is hidden so the fragment added to the container is what shows.
                // resetVisibilty undoes this when back is pressed.
                parent.setVisibility(View.GONE);
                showTermsAndConditionsFragment();
                break;

            case R.id.backbutton:
                onBackPressed();
                break;
        }
    }

    protected void showTermsAndConditionsFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        termsAndCondition = new TermsAndCondition();
        fragmentTransaction.add(R.id.container,termsAndCondition);
        // Adding the fragment to the back stack makes the entry count non-zero, which is how
        // onBackPressed knows to pop it instead of closing the screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // If a fragment is showing, it is popped and the form is made visible again; otherwise
        // back closes the sign-up screen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            resetVisibilty();

        } else {
            finish();
        }
    }

    public void resetVisibilty() {
        if(parent.getVisibility() == View.GONE)
        {
            parent.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Each Helpers validator returns "validated" on success and a message otherwise. The checks
     * run in the order name, email, password, phone, then additional name, email and phone, and
     * the first failure's message is shown as a toast and stops the chain. The values are kept in
     * fields because registerPassenger reads them from there.
     */
    private void validateFieldsAndSendData() {
        name = nameEt.getText().toString();
        String resultUsername = Helpers.validateNameField(name);
        if(resultUsername.equals("validated")) {

            email = emailEt.getText().toString();
            String resultEmail = Helpers.validateEmailAddress(email);
            if(resultEmail.equals("validated")) {

                password = passwordEt.getText().toString();
                String resultPassword = Helpers.validatePasswordField(password);
                if(resultPassword.equals("validated")) {

                    // stripSeparators drops formatting characters, so "(555) 123-4567" becomes
                    // "5551234567", ten digits, before it is checked against lengthPhone.
                    phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumberEt.getText().toString());
                    String resultPhone = Helpers.validatePhoneNumber(phoneNumber,lengthPhone);
                    if(resultPhone.equals("validated")) {

                            if (isForSomeoneElse) {

                                adName = additionalNameEt.getText().toString();
                                String adResultUsername = Helpers.validateAdditionalNameField(adName);
                                if(adResultUsername.equals("validated")) {

                                    adEmail = additionalEmailEt.getText().toString();
                                    String adResultEmail = Helpers.validateAdditionalEmailAddress(adEmail);
                                    if(adResultEmail.equals("validated")) {


                                        adPhoneNumber = PhoneNumberUtils.stripSeparators(additionalPhoneNumberEt.getText().toString());
                                        String adResultPhone = Helpers.validateAdditionalPhoneNumber(adPhoneNumber,adlengthPhone);
                                        if(adResultPhone.equals("validated")){

                                            registerPassenger(isForSomeoneElse);

                                        }else {
                                            customToast.showToast(adResultPhone);
                                        }

                                    }else {

                                        customToast.showToast(adResultEmail);
                                    }

                                }else {

                                    customToast.showToast(adResultUsername);
                                }


                            } else {
                                registerPassenger(isForSomeoneElse);
                            }

                    }else {

                        customToast.showToast(resultPhone);
                    }

                }else {
                    customToast.showToast(resultPassword);
                }

            }else {
                    customToast.showToast(resultEmail);
                }

        }else {
            customToast.showToast(resultUsername);
        }
    }

    private void registerPassenger(boolean isPassengerAdditional) {
        Log.i("ab", "Registering passenger");
        UiHelpers.showProgressDialog(SignUp.this, "", "Registering your account");

        //Get Firstname and Lastname
        String[] parts = name.split(" ");
        String firstname = "";
        String lastname = "";
        // The first word becomes the first name and everything after the first space becomes the
        // last name. For example, "Ana Maria Lopez" gives "Ana" and "Maria Lopez", while "Ana"
        // gives "Ana" and an empty last name.
        if (parts.length >= 2) {
            firstname = parts[0];
            lastname = name.substring(name.indexOf(" ") + 1,name.length());
        } else {
            firstname = name;
        }

        Call<ResponseBody> call;

        if (isPassengerAdditional) {
            String txtadFirstName = "";
            String txtadLastName = "";
            String txtadPhone = "";

            String[] adParts = adName.split(" ");
            if (adParts.length >= 2) {

                // The additional name is split the same way as the main one, cutting at the first
                // space.
                txtadFirstName = adName.substring(0,adName.indexOf(" "));
                txtadLastName = adName.substring(adName.indexOf(" ")+1,adName.length());
                Log.i("ab", txtadFirstName);
                Log.i("ab", txtadLastName);

            } else {
                txtadFirstName = adName;
            }

            //Get Additional Phone
            if (!TextUtils.isEmpty(adPhoneNumber))
            {
                if(additionalCountryCode.contains("+")){

                    txtadPhone = additionalCountryCode.replace(" ","") + "-" + adPhoneNumber.replace("-", "").replace(" ","");
                }else
                {
                    txtadPhone = "+" + additionalCountryCode.replace(" ","") + "-" + adPhoneNumber.replace("-", "").replace(" ","");
                }
            }
            // The main phone is sent without its code, and the code travels separately as the last
            // argument with a plus added.
            call = mApiClient.registerPassenger("CreatePassenger", firstname, lastname, email, password,
                    phoneNumber, txtadFirstName, txtadLastName, adEmail, txtadPhone,
                    Helpers.helpGetDeviceId(this),
                    "",
                    0.0,
                    0.0,
                    isPassengerAdditional,
                    UiHelpers.appendPlus(countryCode));

        } else {
            // When the account is only for the user, the four additional-person fields are sent as
            // empty strings.
            call = mApiClient.registerPassenger("CreatePassenger", firstname, lastname,
                    email, password,
                    phoneNumber, "", "", "", "",
                    Helpers.helpGetDeviceId(this),
                    "",
                    0.0,
                    0.0,
                    isPassengerAdditional,
                    UiHelpers.appendPlus(countryCode));
        }

        // The email is stored in the local Email_Model table with the current time, but only if no
        // row has it yet. This happens before the request is sent, so it is recorded whatever the
        // server replies.
        List<EmailModel> emails = EmailModel.findWithQuery(EmailModel.class,"Select * from Email_Model where email = ?",email);
        if (emails.size() <=0) {

            DateTime time = new DateTime();
            EmailModel savedSubscribedEmails = new EmailModel(email, time.toString());

            EmailModel.save(savedSubscribedEmails);
        }
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing body is passed to onFailure with the HTTP code, which also hides the
                // progress dialog.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();
                try {
                    JSONObject loginResponse = new JSONObject(response.body().string());
                    Log.i("ab", loginResponse.toString());
                    // A reply containing "Status" counts as a failed registration and its
                    // ErrorMessage is shown while the form stays open. Any other object means
                    // success, and the screen closes.
                    if (loginResponse.has("Status")) {

                        //Registration failed
                        customToast.showToast(loginResponse.getString("ErrorMessage"));
                    } else {

                        customToast.showToast(R.string.success_sign_up);
                        finish();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and bodiless replies both end here, showing the error text in the
                // connectivity dialog.
                showNoConnectivityDialog(t.toString());
                UiHelpers.hideProgressDialog();
            }
        });



    }

    private void setUpSpinner() {

    }

    private void register() {
    }

    /**
     * This callback serves the main picker only. It updates the flag, the "+code" label, the
     * stored code and the main field's length limit, then closes the dialog opened by the
     * spinnerclick case.
     */
    @Override
    public void onCountrySelected(View view, int position) {

        int id = getResources().getIdentifier(list.get(position).getImage(), "drawable", getPackageName());
        flag.setImageResource(id);
        countryCodeTv.setText("+" + list.get(position).getDialingCode());
        countryCode = list.get(position).getDialingCode();
        // The returned limit replaces lengthPhone, so the next phone validation uses the newly
        // chosen country's length.
        lengthPhone = Helpers.setPhoneLimitAndFormat(phoneNumberEt, countryCode, SignUp.this);
        spinnerDialog.dismiss();
    }
}
