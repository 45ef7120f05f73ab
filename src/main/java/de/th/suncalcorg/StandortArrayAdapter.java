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
 * Each row shows column 4 (name), columns 2 and 3 (coordinates) and column 1 (timestamp) of an
 * arrStandorte record.
 */
public class StandortArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;

    private final String[][] values;

    StandortArrayAdapter(Context context, String[][] values) {
        super(context, R.layout.list_standorte, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is not reused.
        @SuppressLint({"InflateParams", "ViewHolder"}) View rowView = inflater.inflate(R.layout.list_standorte, parent, false);

        TextView txtName = rowView.findViewById(R.id.Name);
        TextView txtKoordinaten = rowView.findViewById(R.id.Koordinaten);
        TextView txtDatum = rowView.findViewById(R.id.Datum);
        ImageView imgDel = rowView.findViewById(R.id.imgDelete);

        txtName.setText(values[position][4]);
        txtKoordinaten.setText(values[position][2] + " | " + values[position][3]);
        txtDatum.setText(values[position][1]);
        // The row position is kept as a string tag. ClickDelItemWL parses it back into an index of
        // arrStandorte, so this adapter must hold that same array.
        imgDel.setTag("" + position);

        return rowView;
    }
}
