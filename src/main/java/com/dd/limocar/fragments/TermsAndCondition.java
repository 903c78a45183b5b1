/*
 * Loads the terms-and-conditions entries with one Retrofit request started from onViewCreated and
 * shows them as a vertical RecyclerView list. getTAndC sends the request, and the response
 * callback fills the shared list field with title/content pairs before calling setAdapter, which
 * swaps the progress bar for the list. Both callbacks return early once the fragment is no longer
 * added, and transport or HTTP failures go to the host's no-connectivity dialog.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.adapters.TermsConditionsAdapter;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.models.TermCondition;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the terms and conditions from the server and lists them. The progress bar stays visible
 * until parsing succeeds or fails.
 */
public class TermsAndCondition extends Fragment {
    public static final String ACTION_BAR_TITLE = "Terms and Conditions";
    private RecyclerView recyclerView;
    private InputMethodManager imm;
    private TermsConditionsAdapter termsConditionsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar pbWait;
    private ArrayList<TermCondition> list;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initializeViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        pbWait = view.findViewById(R.id.pb_wait);

        // getTAndC replaces this list with a fresh one before the request, so the adapter sees
        // only the entries of the latest response.
        list = new ArrayList<>();
        getTAndC();
    }

    /**
     * Builds a new layout manager and adapter on every call, both over the current list.
     */
    public void setAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        termsConditionsAdapter = new TermsConditionsAdapter(getContext(), list);
        recyclerView.setAdapter(termsConditionsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Closes any open soft keyboard, using the container's window token, before the layout is
        // inflated.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        return inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void getTAndC() {
        IApiInterface apiService = ApiClient.getClient().create(IApiInterface.class);
        list = new ArrayList<>();
        // The string passed to getFaqs names the server action being requested.
        Call<ResponseBody> call = apiService.getFaqs("GetTermAndConditions");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response can arrive after the fragment has been removed, when getActivity
                // and getContext no longer return the host; returning here avoids touching them.
                if (!isAdded()) return;
                // Retrofit gives a null body for non-2xx responses, so those are routed to
                // onFailure; a 404, for example, shows the dialog with the text
                // "java.io.IOException: HTTP 404".
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    // The body must be a JSON array of objects. A missing key or unreadable body
                    // skips setAdapter, hides the progress bar and tells the user.
                    JSONArray jsonArray = new JSONArray(response.body().string());

                    // Entries keep the server's order; an empty array still reaches setAdapter and
                    // shows an empty list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Keys are matched case-sensitively, so entries must use exactly "Title"
                        // and "Content".
                        String title = jsonObject.getString("Title");
                        String content = jsonObject.getString("Content");
                        list.add(new TermCondition(title, content));

                    }
                    // Runs only after every entry has parsed, so the list is never shown half
                    // filled.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pbWait.setVisibility(View.GONE);
                    new CustomToast(getContext()).showToast(R.string.executionfail);
                } catch (IOException e) {
                    e.printStackTrace();
                    pbWait.setVisibility(View.GONE);
                    new CustomToast(getContext()).showToast(R.string.executionfail);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same guard as in onResponse; the dialog text is the throwable's toString, its
                // class name followed by its message.
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
