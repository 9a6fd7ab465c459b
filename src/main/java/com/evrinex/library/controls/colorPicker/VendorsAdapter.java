/*
 * Binds ColorPickerDialog.VendorData entries to rows of the vendor list and tracks one selected
 * row in pressedRow, which starts at 0, so the first vendor is selected before any tap. Every row
 * downloads its icon. Tapping the icon always calls dialog.searchForVendor, while tapping the row
 * selects it and searches only when the selection changes. setPressedRow calls
 * notifyDataSetChanged, so every visible row is rebound. The selected row gets a light gray
 * background and, when its vendor has a url, a more-info link that opens BrowserActivity.
 */
package com.evrinex.library.controls.colorPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.BrowserActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.ImageDownloader;

import java.util.ArrayList;

public class VendorsAdapter extends ArrayAdapter<ColorPickerDialog.VendorData>  {
    private ArrayList<ColorPickerDialog.VendorData> m_data = new ArrayList<ColorPickerDialog.VendorData>();
    Context context;
    ColorPickerDialog dialog;
    int pressedRow=0;


    /**
     * The context is cast to Activity in getView and for the image downloader, so it must be an
     * Activity or binding throws ClassCastException.
     */
    public VendorsAdapter(Context context, ArrayList<ColorPickerDialog.VendorData> data, ColorPickerDialog vendors) {
        super(context, AppResources.LayoutResources.lst_vendors_item, data);
        this.context = context;
        m_data = data;
        dialog = vendors;
        notifyDataSetChanged();
    }

    public ArrayList<ColorPickerDialog.VendorData> getData() {
        return m_data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VendorsViewHolder holder;

        if (convertView == null) {
            //We must create a View:
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(AppResources.LayoutResources.lst_vendors_item, null);
            holder = new VendorsViewHolder();
            holder.vendorIcon = (ImageButton) convertView.findViewById(AppResources.IdResources.vendorIcon);
            holder.vendorsItem = (RelativeLayout) convertView.findViewById(AppResources.IdResources.vendorsItem);
            holder.vendorMoreInfo = (TextView) convertView.findViewById(AppResources.IdResources.vendorMoreInfo);

            convertView.setTag(holder);
        } else {
            //We recycle a View:
            holder = (VendorsViewHolder) convertView.getTag();
        }

        // Rows are recycled, so listeners, backgrounds, padding and the more-info link are reset
        // here before the row's own state is applied; without this a recycled row that was once
        // selected would keep its gray background and link.
        convertView.setOnClickListener(null);

        holder.vendorIcon.setBackgroundDrawable(null);
        holder.vendorsItem.setBackgroundDrawable(null);

        // Unselected rows keep a bottom padding of the base dialog spacing; the selected row with
        // a url drops it to zero further down.
        holder.vendorsItem.setPadding(0, 0, 0, (int) context.getResources().getDimension(AppResources.DimenResources.homestyler_base_dialog_spacing));

        holder.vendorMoreInfo.setVisibility(View.GONE);
        holder.vendorMoreInfo.setOnClickListener(null);
        // A position past the end of the data is logged, and the reset row is returned unbound
        // instead of reading the list.
        if (position >= m_data.size()) {
            try {
                AnalyticsLogger.logDeviceEvent(new String[]{"Error-GetView out of bounds!", "VendorsAdapter", "Position: " + String.valueOf(position), "Count: " + String.valueOf(getCount())});
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final ColorPickerDialog.VendorData data = m_data.get(position);

        // download the image
        String imagUrl = data.icon;
        // A new downloader is made on every bind and named after the position, e.g. row 3 gives
        // "vendor_3"; the icon is requested as a square of paint_dialog_col2_image_width pixels.
        ImageDownloader downloader = new ImageDownloader((Activity)context,"vendor_" + String.valueOf(position),false);
        downloader.scaleType = 1;
        int size = context.getResources().getDimensionPixelSize(AppResources.DimenResources.paint_dialog_col2_image_width);
        downloader.startDownload(imagUrl, holder.vendorIcon, size, size, true, null);

        holder.vendorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.searchForVendor(position);
                    AnalyticsLogger.logFlurryEvent("select vendor from list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // The old selection is read before setPressedRow overwrites it. With
                    // pressedRow 0, tapping row 2 searches and selects it, while tapping row 2
                    // again only redraws and logs.
                    int tempPressedRow = pressedRow;
                    setPressedRow(position);
                    if (tempPressedRow != position) {
                        // only search again when another row was selected
                        dialog.searchForVendor(position);
                    }
                    AnalyticsLogger.logFlurryEvent("view vendor info from list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        if (position == pressedRow) {
            if (data.url != null && !data.url.equals("")) {
                holder.vendorMoreInfo.setVisibility(View.VISIBLE);
                holder.vendorsItem.setPadding(0, 0, 0, 0);
                holder.vendorMoreInfo.setVisibility(View.VISIBLE);
                holder.vendorMoreInfo.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        AnalyticsLogger.logEventWithParam("vendor link", "site", data.url);
                        // The browser is started from the current activity in AppState2, not from
                        // the adapter's context, with the vendor url under "site".
                        Intent intent = new Intent(AppState2.getCurrentActivity(), BrowserActivity.class);
                        intent.putExtra("site", data.url);
                        intent.putExtra("removeContextExitItems", true);
                        AppState2.getCurrentActivity().startActivityForResult(intent, 0);

                    }

                });
            } else {
                // hide the more-info link if the vendor has no url
                holder.vendorMoreInfo.setVisibility(View.GONE);
            }

            holder.vendorsItem.setBackgroundColor(context.getResources().getColor(AppResources.ColorResources.light_gray));
        }

        return convertView;
    }

    public void setPressedRow(int row) {
        pressedRow = row;
        notifyDataSetChanged();
    }

    static class VendorsViewHolder {
        ImageButton vendorIcon;
        RelativeLayout vendorsItem;
        TextView vendorMoreInfo;
    }

    /**
     * A single view type means any recycled row can be reused for any position, which is why
     * getView resets every row before binding it.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
