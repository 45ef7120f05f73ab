package de.th.suncalcorg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Each row shows column 4 (name), columns 2 and 3 (coordinates) and column 1 (timestamp) of a
 * myArray1 record.
 */
public class StandortArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;

    private final String[][] values;

    StandortArrayAdapter(Context context, String[][] Values) {
        super(context, R.layout.list_standorte, Values);
        this.context = context;
        this.values = Values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is not reused.
        @SuppressLint({"InflateParams", "ViewHolder"}) View rowView = inflater.inflate(R.layout.list_standorte, parent, false);

        TextView txtView1 = rowView.findViewById(R.id.Name);
        TextView txtView2 = rowView.findViewById(R.id.Koordinaten);
        TextView txtView3 = rowView.findViewById(R.id.Datum);
        ImageView imgDel = rowView.findViewById(R.id.imgDelete);

        txtView1.setText(values[position][4]);
        txtView2.setText(values[position][2] + " | " + values[position][3]);
        txtView3.setText(values[position][1]);
        // The row position is kept as a string tag. ClickDelItemWL parses it back into an index of
        // myArray1, so this adapter must hold that same array.
        imgDel.setTag("" + position);

        return rowView;
    }
}
