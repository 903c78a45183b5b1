/*
 * Shows navigation drawer MenuItem rows, each with a name taken from a string resource and an icon
 * and colours that depend on the item's selected flag. Items marked not visible are collapsed but
 * keep their positions. A tap on a row makes that item the only selected one in the shared list,
 * tells IItemClickListener the position and redraws every row so the highlight moves.
 */
package com.dd.limocar.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.listeners.IItemClickListener;
import com.dd.limocar.models.MenuItem;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.mViewHolder> {
    IItemClickListener listener;
    Context context;
    /**
     * The caller's MenuItem objects are changed in place by the holder's click handler, so the
     * caller sees the new selection flags.
     */
    ArrayList<MenuItem> list;

    public DrawerAdapter(ArrayList<MenuItem> list, Context context, IItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }
    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_drawer_adapter,null);
        return new mViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull mViewHolder viewHolder, int i) {
        MenuItem item = list.get(i);
        // Hidden items are set to GONE instead of being removed, so they still count in
        // getItemCount and keep their positions; visibility is reset in both branches because
        // holders are recycled.
        if(!item.isVisible()){
            viewHolder.llmain.setVisibility(View.GONE);
        }
        else {
            viewHolder.llmain.setVisibility(View.VISIBLE);
            // getNameId is a string resource id, resolved here on every bind.
            viewHolder.name.setText(context.getResources().getString(item.getNameId()));
            if(item.getIsSelected()){
                Log.i("ab","is selected set:" + context.getString(item.getNameId()));
                setBlueResources(viewHolder,item);}
            else
                setBlackResources(viewHolder,item);
        }
    }

    /**
     * Unselected style: the separator colour on the divider, the deactivated icon and the primary
     * text colour.
     */
    private void setBlackResources(mViewHolder viewHolder, MenuItem item) {
        viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.saperator_Color));
        viewHolder.icon.setImageResource(item.getIconIdDeactivated());
        viewHolder.name.setTextColor(context.getResources().getColor(R.color.text_primary_color));
    }

    /**
     * Selected style: the Selected colour on both the divider and the text, plus the activated
     * icon.
     */
    private void setBlueResources(mViewHolder viewHolder, MenuItem item) {
        viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.Selected));
        viewHolder.icon.setImageResource(item.getIconIdActivated());
        viewHolder.name.setTextColor(context.getResources().getColor(R.color.Selected));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;
        LinearLayout parent,llmain;
        View divider;
        public mViewHolder(View itemView) {
            super(itemView);
            divider =  itemView.findViewById(R.id.divider);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView)itemView.findViewById(R.id.name);
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
            llmain = (LinearLayout) itemView.findViewById(R.id.ll_main);
            parent.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
           if(view.getId() == R.id.parent){
               Log.i("ab","clicked");
               // Sets the tapped index to true and every other index to false, so after a click
               // exactly one item is selected; the listener runs after the flags change and before
               // the redraw.
               for (int i = 0; i < list.size(); i++) {
                   if (i == getAdapterPosition()){
                        list.get(getAdapterPosition()).setSelected(true);
                   }

                   else {
                        list.get(i).setSelected(false);
                   }
               }
               listener.onClick(view,getAdapterPosition());
               notifyDataSetChanged();
           }
        }
    }

    /**
     * Passes the position straight to ArrayList.get, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public MenuItem getItem(int position) {
        return list.get(position);
    }

}
