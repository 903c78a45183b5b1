/*
 * Lets a signed-in passenger refer a friend by email and shows how many referral discounts they
 * have. Once the view exists, initializeViews wires the buttons and builds the API client, then,
 * if a passenger is stored, getReferCount fetches the count and setReferralCount renders it.
 * Confirm runs a login check, then validateFields, which stores the typed address in email, then
 * referToFriend, which posts that address with the passenger id. Both requests are asynchronous.
 * They report through the shared CustomToast or the host activity's no-connectivity dialog, and
 * referToFriend's callbacks also hide the progress dialog it opened.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferFriend extends Fragment implements View.OnClickListener {

    public static final String ACTION_BAR_TITLE = "Refer a Friend";
    /**
     * Template for the referral line; setReferralCount substitutes referralCount into it before
     * display.
     */
    String referrals = "You have <b>0</b> referral discount available";
    /**
     * Only shown once a successful count response has called setReferralCount; until then the text
     * view keeps whatever the layout gives it.
     */
    int referralCount = 9;

    Button cancel, confirm;
    EditText emailEt;
    TextView referralsTv;
    CustomToast ctoast;

    IApiInterface apiInterface;
    /**
     * Filled by validateFields and read by referToFriend, so validation has to run before the
     * request is built.
     */
    String email;

    public ReferFriend() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_refer_friend, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initializeViews();
    }

    private void initializeViews() {
        // Views are looked up through the host activity's hierarchy with
        // getActivity().findViewById, not through the view passed to onViewCreated.
        emailEt = getActivity().findViewById(R.id.email);
        confirm = getActivity().findViewById(R.id.confirm);
        cancel = getActivity().findViewById(R.id.cancel);
        referralsTv = getActivity().findViewById(R.id.referrals);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The API client is created here, so both request methods depend on initializeViews having
        // run first.
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getContext());
        // The count request needs the passenger id, so it is skipped when no passenger is stored.
        if (AppController.getPassenger() != null)
            getReferCount();

    }

    /**
     * Every "0" in the template is replaced with the count, and the template itself is kept. For
     * example, a count of 3 turns "<b>0</b>" into "<b>3</b>". Html.fromHtml then renders the bold tag.
     */
    private void setReferralCount() {
        referralsTv.setText(Html.fromHtml(referrals.replace("0", referralCount + "")));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        // Leaving this screen also asks the host to pop its fragments, but only when the host is a
        // MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();

        }
        super.onDetach();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.confirm:
                // Login is checked before the email, so a signed-out user gets the sign-in message
                // and no validation runs.
                if (AppController.getIsUserLogin(getContext())) {
                    if (validateFields()) {
                        referToFriend();

                    }
                } else {

                    ctoast.showToast(getString(R.string.error_refer_to_friend_sign_in));
                }
                break;
            default:
                break;


        }
    }

    private boolean validateFields() {
        email = emailEt.getText().toString();
        // The helper returns the literal "validated" on success; any other string is taken as the
        // error text and shown to the user.
        String result = Helpers.validateEmailAddress(email);
        if (result.equals("validated")) {
            return true;
        }else{
            ctoast.showToast(result);
            return false;
        }
    }

    private void referToFriend() {
        // The dialog opened here is hidden by onResponse or, for failures and empty bodies, by
        // onFailure.
        UiHelpers.showProgressDialog(getContext(),"","Referring Friend");
        apiInterface.referThisEmail("ReferAFriend",email,AppController.getPassenger().getPassengerId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing body is handed to onFailure with the HTTP code, which hides the dialog
                // and shows the connectivity dialog.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                UiHelpers.hideProgressDialog();

                try {
                    JSONObject responseJSON = new JSONObject(response.body().string());
                    Log.i("ab", responseJSON.toString());
                    // A "Status" other than "Success" shows the server's "ErrorMessage". JSON or
                    // read errors are logged and the user is told that something went wrong.
                    if (responseJSON.getString("Status").equals("Success")) {
                        ctoast.showToast(R.string.success_refer_friend);

                    } else {
                        ctoast.showToast(responseJSON.getString("ErrorMessage"));

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null; the early return keeps it from casting and using the activity.
                if (!isAdded()) return;
                UiHelpers.hideProgressDialog();
                ((BaseActivity)getActivity()).showNoConnectivityDialog(t.toString());

            }
        });
    }

    /**
     * Fetches the stored passenger's referral count. On "Success" the integer "Count" replaces
     * referralCount and is rendered; otherwise the server's "ErrorMessage" is toasted. JSON or
     * read errors are only logged, so the referral text stays as it was, and no progress dialog is
     * involved.
     */
    private void getReferCount(){
        apiInterface.getTotalRefrelCount("RefferalCount",AppController.getPassenger().getPassengerId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONObject responseJSON = new JSONObject(response.body().string());
                    Log.i("ab", responseJSON.toString());
                    if (responseJSON.getString("Status").equals("Success")) {
                        referralCount = responseJSON.getInt("Count");
                        setReferralCount();

                    } else {
                        ctoast.showToast(responseJSON.getString("ErrorMessage"));

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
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
