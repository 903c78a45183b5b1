/*
 * Binds a list of TermCondition items to RecyclerView rows. onCreateViewHolder inflates
 * row_terms_conditions, and mViewHolder looks up the title and content views once per row.
 * onBindViewHolder then copies the item at the row's position into those views. The count always
 * follows the current size of the held list.
 */
package com.dd.limocar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.models.TermCondition;

import java.util.ArrayList;

/**
 * Lists title and content pairs; the terms and the FAQ screens both use it.
 */
public class TermsConditionsAdapter extends RecyclerView.Adapter<TermsConditionsAdapter.mViewHolder> {

    private Context context;
    /**
     * This is the caller's own list, not a copy. After the caller changes it, the adapter must be
     * notified before the rows update.
     */
    private ArrayList<TermCondition> list;

    public TermsConditionsAdapter(Context context, ArrayList<TermCondition> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The row is inflated with the parent so it gets layout params, but it is not attached
        // (false), because RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_terms_conditions, viewGroup, false);
        return new mViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull mViewHolder holder, int position) {
        TermCondition item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class mViewHolder extends RecyclerView.ViewHolder {
        TextView title, content;

        public mViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }
    }
}
