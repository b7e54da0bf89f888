/*
 * Lists an item's units as rows with a name, a price and a check box, and keeps exactly one row
 * selected: checking a box clears every other row's box and flag, and unchecking the selected box
 * re-checks it. getView binds each row and records its box in the static checks list, so the click
 * handler can reach the other rows. getSelectionUnit and getSelectionPrice read the selection back
 * from the UnitItem flags, not from the boxes.
 */
package com.bravitra.restaurant;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends BaseAdapter {

    private Context mContext;
    private List<UnitItem> itemsList;
    /**
     * Shared by all instances and emptied by each constructor. It holds the box that getView last
     * bound for row i at index i, which the click handler reads.
     */
    static ArrayList<CheckBox> checks;
    private Long nSelMaterialID;
    /**
     * When true, every bound box is disabled, so the selection cannot be changed.
     */
    private boolean isSent;


    public UnitAdapter(Context c, Long nSelMaterialID, List<UnitItem> items, boolean isSent) {

        mContext = c;
        this.itemsList = items;
        this.isSent = isSent;
        this.nSelMaterialID = nSelMaterialID;

        checks = new ArrayList<CheckBox>();
    }
    /**
     * Sums the prices of the selected rows; with one row selected at 4.5 it gives 4.5, and with
     * none it gives 0.0.
     */
    Double getSelectionPrice(){
        Double nPrice = 0.0;
        for(int i=0; i<itemsList.size(); i++) {
            if(getItemSelected(i)== true) {
                nPrice+=getItemPrice(i);
            }
        }
        return nPrice;
    }
    public int getCount() {
        return itemsList.size();
    }
    public Double getItemPrice(int pos) {
        return itemsList.get(pos).getPrice();
    }
    public Object getItem(int pos) {
        return itemsList.get(pos);
    }
    public long getItemId(int pos) {
        return 0;
    }
    Boolean getItemSelected(int i){
        return itemsList.get(i).getSelected();
    }
    /**
     * Returns the 1-based position of the first selected row, so rows [unchecked, checked] give 2;
     * with no selection it falls back to 1, the first row.
     */
    int getSelectionUnit() {
        for(int i=0; i < itemsList.size(); i++) {
            if(itemsList.get(i).getSelected() == true)
                return i+1;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        UnitItem pItem = itemsList.get(position);

        if(v == null) {
            // The price view is hidden only when a row is newly inflated; a reused row keeps the
            // visibility it already had.
            LayoutInflater vi = LayoutInflater.from( new ContextThemeWrapper(mContext.getApplicationContext(), R.style.AppTheme));
            v = vi.inflate(R.layout.list_unit_layout, null);
            if(Settings.bRemarkWithPrice == false) {
                View PriceTextView = v.findViewById(R.id.remarkListPrice);
                PriceTextView.setVisibility(View.GONE);
            }
        }


        TextView nameTextView = (TextView) v.findViewById(R.id.remarkListName);
        nameTextView.setText(pItem.getName());


        TextView priceTextView = (TextView) v.findViewById(R.id.remarkListPrice);
        priceTextView.setText(pItem.getPrice().toString());

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.remarkListCheckBox);
        checkBox.setChecked(pItem.getSelected());
        // The click handler finds its row through this tag rather than through getView's position
        // argument.
        checkBox.setTag(position);
        if(isSent == true) {
            checkBox.setEnabled(false);
        }
        else {
            checkBox.setEnabled(true);
        }
        // The list calls getView more than once per row; the latest box of each row is kept.
        while(checks.size() <= position) checks.add(checkBox);
        checks.set(position, checkBox);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer nRemarkPos = (Integer)v.getTag();

                UnitItem pItem = itemsList.get(nRemarkPos);
                CheckBox pMyCheckBox = (CheckBox)v;
                Boolean bMultiSelection = pMyCheckBox.isChecked();
                // The flag follows the box before the loops run; checking a row then clears every
                // other row's box and flag.
                pItem.setSelected(pMyCheckBox.isChecked());
                if(pMyCheckBox.isChecked() == true) {
                    for (int i = 0; i < itemsList.size(); i++) {
                        if (i != nRemarkPos) {
                            checks.get(i).setChecked(false);
                            itemsList.get(i).setSelected(false);
                        }
                    }
                }
                else {
                    // keep the unit selected so that one unit is always chosen
                    for (int i = 0; i < itemsList.size(); i++) {
                        if(i != nRemarkPos) {
                            // bMultiSelection takes the tapped box's state, which is already false
                            // here; with a single row this branch is never entered, yet the
                            // initial false still re-checks the row.
                            bMultiSelection = checks.get(nRemarkPos).isChecked();
                        }
                        if (!bMultiSelection) {
                            checks.get(nRemarkPos).setChecked(true);
                            itemsList.get(nRemarkPos).setSelected(true);
                        }
                    }
                }
            }
        });
        return v;
    }

}
