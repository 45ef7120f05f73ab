package de.th.suncalcorg;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the text of each SearchAddress and bolds the first case-insensitive match of the search
 * string.
 */
public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {
    private String mSuchStr;

    private ArrayList<SearchAddress> mArrayList;

    SearchAddressAdapter(ArrayList<SearchAddress> mList) {
        mArrayList = mList;
    }

    /**
     * Must be called before any row is bound, because onBindViewHolder searches each text for
     * mSuchStr.
     */
    void setSuchStr(final String sSuchStr) {
        mSuchStr=sSuchStr;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        final View view = mInflater.inflate(R.layout.search_address_row, parent, false);
        // Every row shares the one static click listener held by ActivitySearchAddress.
        view.setOnClickListener(ActivitySearchAddress.myOnClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        final String sText = mArrayList.get(position).getText();
        // The match is found in the text itself, case aside, so its indices fit the text even
        // where a letter's lowercase form is longer (as with "İ").
        final Matcher mSuch = Pattern.compile(Pattern.quote(mSuchStr), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(sText);

        // Suchbegriff im Text fett hervorheben
        final int iStart = mSuch.find() ? mSuch.start() : -1;
        // For text "Berlin Mitte" and search "mit", iStart is 7 and iEnde is 10.
        final int iEnde = iStart >= 0 ? mSuch.end() : -1;
        final SpannableString text = new SpannableString(sText);

        if(iStart >= 0) {
            // An empty search string matches at 0 with end 0. In that case no span is set, and the
            // text is shown without bold.
            if (iEnde >= 1) {
                text.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnde, 0);
            }
            holder.tv_text.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            holder.tv_text.setText(sText);
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_text;

        ViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }
}
