/*
 * Lists FAQ entries fetched from the server as title and content pairs in a RecyclerView.
 * onViewCreated binds the views and then starts the request. The callback parses a JSON array of
 * objects with Title and Content fields into TermCondition items, and only then builds the
 * adapter, which replaces the progress bar with the list. Network errors and empty bodies lead to
 * the host's no-connectivity dialog, while errors reading or parsing the body lead to a toast. The
 * host must be a MainActivity for the action bar title and a BaseActivity for the error dialog.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FAQs extends Fragment
{
    /**
     * Replaced with a new empty list at each request, then filled by the callback before it is
     * handed to the adapter.
     */
    private ArrayList<TermCondition> list;

    private final String ACTION_BAR_TITLE = "FAQ's";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TermsConditionsAdapter termsConditionsAdapter;

    private ProgressBar pbWait;


    public FAQs()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initializeViews must run first, because setAdapter and the error path both use the views
        // it binds.
        initializeViews();
        getFaqsQuestions();
    }

    private void initializeViews()
    {
        // Views are looked up only while the fragment is attached and has a view.
        if (getActivity() != null && getView() != null)
        {
            recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
            pbWait = (ProgressBar) getView().findViewById(R.id.pb_wait);
        }
    }

    /**
     * Called only after the whole list has been parsed. Each call creates a new layout manager and
     * adapter rather than updating the existing ones.
     */
    private void setAdapter()
    {
        recyclerView.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        termsConditionsAdapter = new TermsConditionsAdapter(getContext(), list);
        recyclerView.setAdapter(termsConditionsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_faqs, container, false);
    }

    @Override
    public void onResume()
    {
        // The title is set again on every resume. The cast below requires a MainActivity host, and
        // any other activity throws ClassCastException.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        if (getActivity() instanceof MainActivity)
        {
            super.onDetach();
        }
    }


    /**
     * Starts the request asynchronously. The list field is replaced before the call, so a reply
     * never adds entries to an earlier list.
     */
    public void getFaqsQuestions()
    {

        IApiInterface apiService = ApiClient.getClient().create(IApiInterface.class);
        list = new ArrayList<>();

        Call<ResponseBody> call = apiService.getFaqs("GetFAQ");

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Returns early when the fragment is no longer attached, so a late reply touches
                // neither the views nor the context.
                if (!isAdded()) return;
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try
                {
                    // The body must be a JSON array. An object or any other top-level value throws
                    // JSONException and lands in the catch block.
                    JSONArray jsonArray = new JSONArray(response.body().string());

                    for (int i = 0; i < jsonArray.length(); i++)
                    {

                        JSONObject innerObject = jsonArray.getJSONObject(i);

                        String title = innerObject.getString("Title");
                        // getString throws when Title or Content is missing, and that discards the
                        // whole list, not just the one entry.
                        String content = innerObject.getString("Content");

                        list.add(new TermCondition(title, content));
                    }

                    // The adapter is built only after the whole array parses. A parse failure hides
                    // the progress bar and tells the user instead.
                    setAdapter();

                } catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                    pbWait.setVisibility(View.GONE);
                    new CustomToast(getContext()).showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Skipped once the fragment is detached. Otherwise the host must be a
                // BaseActivity, because the cast depends on it.
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
