/*
 * Shows Country entries as dropdown rows with a name, a dialing code prefixed with "+", and a flag
 * image looked up by the country's image name at bind time. A tap on a row's parent layout sends
 * the adapter position to ICountryListener, which must map that position back to its own copy of
 * the list.
 */
package com.dd.limocar.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.listeners.ICountryListener;
import com.dd.limocar.models.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends RecyclerView.Adapter<CountrySpinnerAdapter.mViewHolder> {

    ICountryListener listener;
    private Activity activity;
    /**
     * Raw list whose elements are cast to Country in onBindViewHolder, so an element of any other
     * type throws ClassCastException when its row is bound.
     */
    private ArrayList list;
    /**
     * Holds only the most recently bound country, overwritten on every bind; it does not track the
     * selection.
     */
    Country country= null;
    public CountrySpinnerAdapter(Activity activity, ArrayList list, ICountryListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_country_dropdown, null);
        return new mViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull mViewHolder viewHolder, int i) {
        country = (Country) list.get(i);
        viewHolder.name.setText(country.getName());
        // The code is shown after a literal plus sign, so dialing code 44 displays as "+44".
        viewHolder.dialingCode.setText("+"+country.getDialingCode());
        Resources r = activity.getResources();
        // Resolves a drawable whose resource name equals country.getImage() in the app package;
        // getIdentifier returns 0 when no such drawable exists.
        int imgID = r.getIdentifier(country.getImage(), "drawable", activity.getPackageName());
        viewHolder.image.setImageResource(imgID );

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout parent;
        TextView name,dialingCode;
        ImageView image;

        public mViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            dialingCode = (TextView)itemView.findViewById(R.id.dialingCode);
            image = (ImageView)itemView.findViewById(R.id.image);
            parent = (LinearLayout)itemView.findViewById(R.id.parent);
            // Only the parent layout gets the click listener, and onClick checks its id before
            // reporting.
            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.parent) {
               listener.onCountrySelected(view, getAdapterPosition());
            }
        }
    }

}
