/*
 * Shows a list of Car objects as RecyclerView rows in one of two layouts, chosen by the public
 * isRideLater flag. getItemViewType returns a layout resource id, onCreateViewHolder inflates that
 * id, and mViewHolder looks up only the views belonging to that layout. In the isRideLater layout,
 * selection is stored on each Car through setSelected, and a tap on a row's compact view updates
 * it. In the other layout, selection is the row_index position, and a tap goes to one of two
 * listeners depending on currentCarIndex. Both paths redraw every row with notifyDataSetChanged
 * after changing shared state.
 */
package com.dd.limocar.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.listeners.ICarClickListeners;
import com.dd.limocar.listeners.ICarSelectListeners;
import com.dd.limocar.models.Car;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.mViewHolder> {

    private ICarSelectListeners mListener;
    private ICarClickListeners mcarClickListener;
    /**
     * getItemViewType reads this for every row, so all rows use one layout; existing rows keep
     * their old layout until the adapter rebinds them.
     */
    public boolean isRideLater = true;
    public ArrayList<Car> list;
    private Context context;
    /**
     * Position tinted as selected in the non-isRideLater layout; as an int field it starts at 0,
     * so the first row is highlighted until a row is tapped.
     */
    public int row_index;
    /**
     * With -1 no row position matches, so taps go to mListener until setCurrentCarIndex is called.
     */
    public int currentCarIndex = -1;
    private int selectedCarID;

    public int getCurrentCarIndex() {
        return currentCarIndex;
    }

    public void setCurrentCarIndex(int currentCarIndex) {
        this.currentCarIndex = currentCarIndex;
    }

    public CarAdapter(Context context, ArrayList<Car> list, ICarSelectListeners listener, ICarClickListeners mcarClickListener) {
        this.context = context;
        this.list = list;
        this.mListener = listener;
        this.mcarClickListener = mcarClickListener;
    }

    @NonNull
    @Override
    public CarAdapter.mViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly and also passed on so the holder knows which views to look up.
        View v = LayoutInflater.from(context).inflate(viewType, null);
        return new mViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isRideLater) {
            return R.layout.row_car_adapter_new;
        } else {
            return R.layout.item_row_car_adapter;
        }
    }

    @Override
    public void onBindViewHolder(@NotNull CarAdapter.mViewHolder holder, int position) {

        final Car car = list.get(position);
        // Both the small and large image views get the picture, so a change in selection only
        // swaps visibility and loads nothing new.
        if (isRideLater) {
            Picasso.with(context).load(car.getVehicleTypeImage()).into(holder.carImage);
            Picasso.with(context).load(car.getVehicleTypeImage()).into(holder.carLargeImage);
            holder.tvLargeCarName.setText(car.getName());
            holder.tvSmallCarName.setText(car.getName());
            // A selected car shows only the large view and an unselected car only the compact one;
            // exactly one of the two is visible.
            if (car.getIsSelected()) {
                holder.parentView.setVisibility(View.GONE);
                holder.parentViewLarge.setVisibility(View.VISIBLE);
            } else {
                holder.parentView.setVisibility(View.VISIBLE);
                holder.parentViewLarge.setVisibility(View.GONE);
            }
            // The spinner follows the car's isUpdating flag, and both branches set it because
            // recycled rows keep their previous visibility.
            if (car.isUpdating()) {
                holder.pbWait.setVisibility(View.VISIBLE);
            } else {
                holder.pbWait.setVisibility(View.GONE);
            }
            if (car.getDistanceFromYou() != null && !car.getDistanceFromYou().equals(context.getString(R.string.not_in_range)) && !car.getDistanceFromYou().equals("Reached")) {
                if (!car.getDistanceFromYou().isEmpty()) {

                }
            } else {

            }
        } else {

            // Rounded ends come from position: with 3 cars, row 0 gets the upper drawable, row 1
            // the middle one and row 2 the lower one; a single car matches position 0 first and
            // gets the upper drawable.
            if (position == 0) {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.car_postion_upper));
            } else if (position == this.getItemCount() - 1) {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.car_postion_lower));
            } else {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.car_postion_backgorund));
            }
            Picasso.with(context).load(car.getVehicleTypeImage()).into(holder.carImage);

            // Positive values show as "N min", 0 shows "1 min" and -1 shows "0"; any other
            // negative value, such as -5, passes the first test and shows "-5 min".
            if (car.getNearestDriverTime() != 0 && car.getNearestDriverTime() != -1) {
                holder.time.setText("" + car.getNearestDriverTime() + " min");

            } else if (car.getNearestDriverTime() == 0) {
                holder.time.setText("1 min");
            } else {
                holder.time.setText("0");
            }

            // A tap moves the highlight to this row and redraws all rows. A tap on the row equal
            // to currentCarIndex goes to mcarClickListener, and any other row goes to mListener.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row_index = position;
                    notifyDataSetChanged();
                    if (currentCarIndex == position) {
                        mcarClickListener.onCarClick(view, position);
                    } else {
                        mListener.onCarItemClick(view, position);
                    }
                }
            });

            // The background drawable is tinted with SRC_ATOP, so its shape stays and only its
            // colour changes between selected and unselected.
            if (row_index == position) {
                holder.linearLayout.getBackground().setColorFilter(context.getResources().getColor(R.color.car_selected), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.linearLayout.getBackground().setColorFilter(context.getResources().getColor(R.color.car_unselected), PorterDuff.Mode.SRC_ATOP);

            }


        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<Car> getList() {
        return list;
    }

    /**
     * Only the fields for the layout named by type are filled, and the rest stay null, so
     * onBindViewHolder must take the same isRideLater branch that chose the layout.
     */
    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout linearLayout;

        ImageView carImage, carSmallImage, carLargeImage;
        TextView tvSmallCarName, tvLargeCarName, time;

        RelativeLayout parentViewLarge;
        RelativeLayout parentView;
        ProgressBar pbWait;

        public mViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            if (type == R.layout.row_car_adapter_new) {
                carImage = itemView.findViewById(R.id.carimage);
                carLargeImage = itemView.findViewById(R.id.carimagelarge);
                parentView = itemView.findViewById(R.id.parentView);
                parentViewLarge = itemView.findViewById(R.id.parentViewLarge);
                tvSmallCarName = itemView.findViewById(R.id.car_name_small);
                tvLargeCarName = itemView.findViewById(R.id.car_name_large);
                pbWait = itemView.findViewById(R.id.pb_wait);
                // Both views get this listener, but onClick acts only for parentView, so a tap on
                // the large view of the selected car does nothing.
                parentViewLarge.setOnClickListener(this);
                parentView.setOnClickListener(this);
            } else {
                linearLayout = itemView.findViewById(R.id.linearLayoutridenow);
                carImage = itemView.findViewById(R.id.carimage);
                time = itemView.findViewById(R.id.nearest_car_time);

            }

        }

        @Override
        public void onClick(View view) {
            // Marks only the tapped car as selected and clears all others, reports the position to
            // mListener, then redraws so each row shows its compact or large view.
            if (view.getId() == R.id.parentView) {
                for (int i = 0; i < list.size(); i++) {
                    if (i == getAdapterPosition()) {
                        list.get(getAdapterPosition()).setSelected(true);
                    } else {
                        list.get(i).setSelected(false);
                    }
                }
                mListener.onCarItemClick(view, getAdapterPosition());
                notifyDataSetChanged();
            }
        }
    }


}
