/*
 * getView inflates a grid_item cell or reuses a recycled one, fills its image and name from the
 * ItemObject at that position, and sets the background by comparing the position with
 * selectedPosition. The caller chooses selectedPosition through setSelectedPosition.
 */
package de.th.suncalcorg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * The map-source grid of the settings screen: each cell shows the source's image (the drawable
 * named by its ItemObject) and name; the selected cell is marked with the accent colour.
 */
public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final List<ItemObject> items;
    /**
     * -1 matches no position, so no cell is marked until a selection is set.
     */
    private int selectedPosition = -1;

    public CustomAdapter(Context context, List<ItemObject> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; cells already on screen repaint only when the grid asks getView
     * again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        ItemObject item = items.get(position);
        ImageView image = view.findViewById(R.id.imgKarte);
        // The drawable is looked up by its name at run time.
        image.setImageResource(context.getResources().getIdentifier(item.getImageName(), "drawable", context.getPackageName()));
        TextView name = view.findViewById(R.id.txtKarte);
        name.setText(item.getName());
        // Set in both cases because a recycled cell may still carry the accent from its old
        // position.
        view.setBackgroundColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        return view;
    }
}
