/*
 * Form screen where a logged-in passenger enters an additional contact person's name, email and
 * phone with country code. Views are bound in onViewCreated. Picking a country in
 * CountrySpinnerDialog updates the flag, the code and the phone length limit. Save validates the
 * form, builds a normalized phone string and sends the data through Retrofit under the passenger's
 * id. On success it stores whether an additional contact is still required and moves to the
 * optional items screen. The screen relies on AppController holding a passenger and on
 * MainActivity hosting it.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CountrySpinnerDialog;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.Helpers;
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

public class AdditionalContactFragment extends Fragment implements View.OnClickListener {
    private TextView additionalCountryCodeTv;
    /**
     * Maximum phone length for the chosen country; setPhoneFormats sets it and validateFields
     * checks against it.
     */
    int lengthPhoneNumber;
    /**
     * Snapshot of the form taken by validateFields; updateAdditionalInforamtion reads these
     * fields, not the views. additionalCountryCode holds the dialing code as given by the
     * passenger or the country list.
     */
    private String additionalCountryCode, additionalEmail, additionalFullname, additionalPhonenumber;
    private EditText additionalemailEt, additionalFullnameEt, additionalPhonenumberEt;
    private ArrayList<Country> list;
    private ImageView additionalFlag;
    private String countryCode;
    private LinearLayout additionalCountrySpinner;
    private Button additionalCancel, additionalSave;
    private IApiInterface mApiClient;
    private CountrySpinnerDialog spinnerDialog;
    private PreferenceManager preferenceManager;
    private final String ACTION_BAR_TITLE = "Additional Information";
    ICountryListener addtionalFlagListener;
    private CustomToast ctoast;
    private InputMethodManager imm;

    private LinearLayout mLlMain;

    public AdditionalContactFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static AdditionalContactFragment newInstance(String param1, String param2) {
        AdditionalContactFragment fragment = new AdditionalContactFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides any open keyboard using the container's window token, so the container must not be
        // null.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        return inflater.inflate(R.layout.fragment_additional_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        additionalFullnameEt = (EditText) view.findViewById(R.id.additional_fullname);
        additionalemailEt = (EditText) view.findViewById(R.id.additional_email);
        additionalPhonenumberEt = (EditText) view.findViewById(R.id.additional_phonenumber);
        additionalCountrySpinner = (LinearLayout) view.findViewById(R.id.additional_spinner);
        additionalFlag = (ImageView) view.findViewById(R.id.additional_flag);

        additionalCountryCodeTv = (TextView) view.findViewById(R.id.additional_countrycode);
        // Starts with the passenger's own country code, which needs a stored passenger because
        // getPassenger can return null.
        additionalCountryCode = AppController.getPassenger().getCountryCode();
        additionalCancel = (Button) view.findViewById(R.id.additional_cancel);
        additionalSave = (Button) view.findViewById(R.id.additional_save);
        additionalCancel.setOnClickListener(this);
        additionalSave.setOnClickListener(this);
        additionalCountrySpinner.setOnClickListener(this);
        list = Helpers.helpGetCountryList(getContext());
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getActivity());
        preferenceManager = new PreferenceManager(getContext());

        //SEt spinner field listener start
        addtionalFlagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View view, int pos) {

                setAdditionalFlag(view, pos);
            }
        };
        //set spinner field listener end
        setPhoneFormats(AppController.getPassenger().getCountryCode());

    }

    /**
     * Looks up the flag drawable by the country's image name; getIdentifier gives 0 for an unknown
     * name. The format uses the plus-prefixed code, while additionalCountryCode keeps the raw
     * code, which updateAdditionalInforamtion normalizes. spinnerDialog exists here because only
     * its listener calls this.
     */
    private void setAdditionalFlag(View view, int pos) {
        int resID = getResources().getIdentifier(list.get(pos).getImage(), "drawable", getActivity().getPackageName());
        additionalFlag.setImageResource(resID);
        additionalCountryCodeTv.setText(UiHelpers.appendPlus(list.get(pos).getDialingCode()));
        setPhoneFormats(UiHelpers.appendPlus(list.get(pos).getDialingCode()));
        additionalCountryCode = list.get(pos).getDialingCode();
        spinnerDialog.dismiss();

    }

    private void setPhoneFormats(String countryCode) {
        // Keeps the length limit returned by the helper for validatePhoneNumber.
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, countryCode, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_cancel:
                ((MainActivity) getActivity()).popUpFragments();

                break;
            case R.id.additional_save:
                // Saving needs a logged-in user; otherwise only an error toast is shown and
                // nothing is sent.
                if (AppController.getIsUserLogin(getContext())) {
                    if (validateFields()) {
                        updateAdditionalInforamtion();
                    }
                } else {
                    ctoast.showToast(R.string.error_update_profile);
                }
                break;
            case R.id.additional_spinner:
                //SHow ob spinnder dialog
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, addtionalFlagListener);
                spinnerDialog.show();
                //Country selected in spinner

                break;
            default:
        }

    }

    private void updateAdditionalInforamtion() {
        String fName;
        String lName = "";
        // Splits at the first space. "Ann Marie Lee" gives first name "Ann" and last name "Marie
        // Lee"; a single word becomes the first name with an empty last name.
        if (additionalFullname.split(" ").length >= 2) {
            fName = additionalFullname.substring(0, additionalFullname.indexOf(" "));
            lName = additionalFullname.substring(additionalFullname.indexOf(" ") + 1, additionalFullname.length());
            Log.i("ab", fName);
            Log.i("ab", lName);
        } else {
            fName = additionalFullname;
        }

        // The phone is sent as code, dash, then digits, with dashes and spaces removed. For
        // example, code "1" and "555-0100" give "+1-5550100". A code that already holds "+" is not
        // prefixed again, and an empty phone sends an empty string.
        String sendPhoneNumber = "";
        if (!TextUtils.isEmpty(additionalPhonenumber)) {
            if (additionalCountryCode.contains("+")) {
           sendPhoneNumber = additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-","").replace(" ", "");

            } else {

                sendPhoneNumber = "+"
                        + additionalCountryCode.replace(" ", "")
                        + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            }
        }

        UiHelpers.showProgressDialog(getContext(),"","Adding Additional Information");
        // Takes the passenger id from AppController, so a passenger must be loaded.
        Call<ResponseBody> call = mApiClient.additionalContactInformation("UpdatePassengerAdditionalContactInformation", AppController.getPassenger().getPassengerId(), fName, lName, additionalEmail, sendPhoneNumber.trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Skips all UI work if the fragment was detached while the request ran.
                if (!isAdded()) return;
                // A missing body is handled as a failure, which hides the progress dialog and
                // shows the connectivity dialog.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();
                try {
                    Log.i("ab", "" + call.request().url());
                    UiHelpers.hideKeyboard(getActivity().getCurrentFocus(),getContext());
                    // The body stream can be read only once, so its text is parsed right here.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("ab", jsonObject.toString());
                    // A reply without a Status key counts as success; a reply with Status is
                    // treated as an error and its ErrorMessage is shown.
                    if (!jsonObject.has("Status")) {

                            if (jsonObject.has("IsAddtionalContactRequired")) {
                                // Saves whether the server still requires an additional contact
                                // before moving to the optional items screen.
                                preferenceManager.setAdditionalContact(jsonObject.getBoolean("IsAddtionalContactRequired"));

                            }
                            ((MainActivity) getActivity()).replaceWithOptioanlItemsFragment();
                            ctoast.showToast(R.string.success_additional_information_update);

                    } else {
                        ctoast.showToast(jsonObject.getString("ErrorMessage"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                } catch (JSONException e){
                e.printStackTrace();
                ctoast.showToast(R.string.executionfail);
               }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                // Network or HTTP failure: closes the progress dialog and passes the error text to
                // MainActivity's dialog.
                UiHelpers.hideProgressDialog();
                ((MainActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Copies the form into the fields used by updateAdditionalInforamtion, then checks name, email
     * and phone in that order. Each helper returns "validated" or a message, and the first message
     * is shown and stops the checks. Separators are stripped from the phone before its length
     * check.
     */
    private boolean validateFields() {
        additionalFullname = additionalFullnameEt.getText().toString();
        additionalEmail = additionalemailEt.getText().toString();
        additionalPhonenumber = PhoneNumberUtils.stripSeparators( additionalPhonenumberEt.getText().toString());

        String error = Helpers.validateNameField(additionalFullname );
         if (!error.equals("validated")){
            ctoast.showToast(error);
            return false;
        }else
        {
             error = Helpers.validateEmailAddress(additionalEmail);
            if (!error.equals("validated")){
                ctoast.showToast(error);
                return false;
            }else
            {
                error = Helpers.validatePhoneNumber(additionalPhonenumber, lengthPhoneNumber);
                if (!error.equals("validated")){
                    ctoast.showToast(error);
                    return false;
                }
            }
        }
        return true;
        }
}
