/*
 * Shows four social-network buttons and, when one is tapped, opens the matching profile page in
 * whatever app handles a view intent. onViewCreated wires the buttons, onClick maps each button id
 * to its address, and toURl launches it. The action bar title is set on each resume, and on detach
 * a MainActivity host is asked to pop its fragments.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;

public class Social extends Fragment implements View.OnClickListener{
    private final String ACTION_BAR_TITLE = "Social";
    private final String FB_URL = "https://www.facebook.com/examplecarservice";
    private final String TWITER_URL = "https://twitter.com/examplecarservice";
    private final String LINKEDIN_URL = "http://www.linkedin.com/pub/example-person/00/000/000/";
    private final String YELP_URL = "http://www.yelp.com/biz/example-car-service";

    LinearLayout social_links_linear_layout;
    ImageButton twitter, facebook, yelp, linkedin;

    public Social() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
    }

    public void initializeViews() {
        // Views are looked up through the activity rather than the fragment's own view, so these
        // ids must already be reachable in the activity's hierarchy here, or the listener calls
        // below fail on null.
        social_links_linear_layout = getActivity().findViewById(R.id.social_linear_layout);
        twitter = getActivity().findViewById(R.id.twitter);
        facebook = getActivity().findViewById(R.id.facebook);
        yelp = getActivity().findViewById(R.id.yelp);
        linkedin = getActivity().findViewById(R.id.linkedin);
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        yelp.setOnClickListener(this);
        linkedin.setOnClickListener(this);
    }

    private void disableLinks() {
        twitter.setEnabled(false);
        facebook.setEnabled(false);
        yelp.setEnabled(false);
        linkedin.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_social, container, false);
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
        // Only a MainActivity host is asked to pop its fragments when this fragment detaches.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
        super.onDetach();
    }

    public void onClick(View v) {
        // A click from a view whose id is not listed does nothing.
        switch (v.getId()) {
            case R.id.facebook:
                toURl(FB_URL);
                break;
            case R.id.twitter:
                toURl(TWITER_URL);
                break;
            case R.id.linkedin:
                toURl(LINKEDIN_URL);
                break;
            case R.id.yelp:
                toURl(YELP_URL);
                break;

        }
    }

    public void toURl(String url) {
        // The address string becomes a Uri, and ACTION_VIEW lets the system choose the app that
        // opens it, such as a browser.
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


}
