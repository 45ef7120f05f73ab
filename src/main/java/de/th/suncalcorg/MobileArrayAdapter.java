/*
 * Adapts an array of string rows to a list. Each row shows element 0 as a name in one text view
 * and elements 1 and 2, joined by " | ", in a second text view.
 */
package de.th.suncalcorg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MobileArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;
    private final String[][] values;

    public MobileArrayAdapter(Context context, String[][] dynamicArray) {
       super(context, R.layout.list_tankstellen, dynamicArray);
        this.context = context;
        this.values = dynamicArray;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_tankstellen, parent, false);
        TextView textView = rowView.findViewById(R.id.Name);
        TextView txtKoord = rowView.findViewById(R.id.Koordinaten);

        textView.setText(values[position][0]);
        txtKoord.setText(values[position][1] + " | " + values[position][2]);

        return rowView;
    }
}
