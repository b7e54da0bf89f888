/*
 * Lets the user pick one unit for an order item and applies that unit's price. The constructor
 * lists unit 1 always and units 2 to 5 only when their name is non-empty, records each listed
 * row's unit number in unitNumbers, and preselects the row matching getSelUnit through
 * UnitAdapter. On OK the adapter's selected row is mapped back to a unit number and stored with
 * its price on the OrderItem, then the order list and total are refreshed before the dialog
 * closes. Cancel closes without touching the OrderItem.
 */
package com.bravitra.restaurant;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class UnitDialog extends Dialog implements android.view.View.OnClickListener {
    OrderActivity orderActivity;
    OrderItem orderItem;
    int pos;
    UnitAdapter unitAdapter;
    /** The unit number of each listed row; units with no name are not listed. */
    List<Integer> unitNumbers = new ArrayList<Integer>();

    Button okButton, cancelButton;
    ListView lView;

    /**
     * Builds the view in the constructor. For a sent item the price layout is hidden, the adapter
     * disables the boxes and OK shows the add_return string; otherwise OK shows the update string.
     */
    public UnitDialog(OrderActivity c,OrderItem orderItem,int pos) {
        super(c);

        this.orderActivity = c;
        this.orderItem = orderItem;
        this.pos = pos;

        setContentView(R.layout.activity_unit_dialog);
        setTitle("Item Unit");


        okButton = (Button) findViewById(R.id.orderDialogOkButton);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.orderDialogCancelButton);
        cancelButton.setOnClickListener(this);

        lView = (ListView) findViewById(R.id.unitListView);
        List<UnitItem> items = new ArrayList<UnitItem>();
        Boolean bSelBox1,bSelBox2,bSelBox3,bSelBox4,bSelBox5;
        bSelBox1 = orderItem.getSelUnit()==1;
        // Unit 1 is added with no empty check, so the list always has at least one row.
        items.add(new UnitItem(orderItem.getUnit1(),orderItem.getdPrice1(),bSelBox1));
        unitNumbers.add(1);

        if(orderItem.getUnit2().isEmpty() == false) {
            bSelBox2 = orderItem.getSelUnit()==2;
            items.add(new UnitItem(orderItem.getUnit2(),orderItem.getdPrice2(),bSelBox2));
            unitNumbers.add(2);
        }
        if(orderItem.getUnit3().isEmpty() == false) {
            bSelBox3 = orderItem.getSelUnit()==3;
            items.add(new UnitItem(orderItem.getUnit3(),orderItem.getdPrice3(),bSelBox3));
            unitNumbers.add(3);
        }
        if(orderItem.getUnit4().isEmpty() == false) {
            bSelBox4 = orderItem.getSelUnit()==4;
            items.add(new UnitItem(orderItem.getUnit4(),orderItem.getdPrice4(),bSelBox4));
            unitNumbers.add(4);
        }
        if(orderItem.getUnit5().isEmpty() == false) {
            bSelBox5 = orderItem.getSelUnit()==5;
            items.add(new UnitItem(orderItem.getUnit5(),orderItem.getdPrice5(),bSelBox5));
            unitNumbers.add(5);
        }

        boolean bIsSent = orderItem.isSent();
        unitAdapter = new UnitAdapter(c,orderItem.getID(),items,bIsSent);
        lView.setAdapter(unitAdapter);

        if(bIsSent == true) {
            LinearLayout priceLayout = (LinearLayout) findViewById(R.id.priceDialogLayout);
            priceLayout.setVisibility(View.GONE);

            okButton.setText(c.getResources().getString(R.string.add_return));
        }
        else {
            okButton.setText(c.getResources().getString(R.string.update));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden while the dialog shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.orderDialogOkButton:
                try {
                    Double nPrice;
                    // The adapter's 1-based row position gives the row's unit number. Values 1 to 5
                    // pick priceN, and anything else gives 0.0.
                    int nUnit = unitNumbers.get(unitAdapter.getSelectionUnit() - 1);
                    // With unit 2 empty, unitNumbers is [1, 3]; a selected second row gives 2,
                    // index 1, and so unit 3 with price3.
                    if(nUnit == 1) {
                        nPrice = orderItem.getdPrice1();
                    }
                    else if(nUnit == 2) {
                        nPrice = orderItem.getdPrice2();
                    }
                    else if(nUnit == 3) {
                        nPrice = orderItem.getdPrice3();
                    }
                    else if(nUnit == 4) {
                        nPrice = orderItem.getdPrice4();
                    }
                    else if(nUnit == 5) {
                        nPrice = orderItem.getdPrice5();
                    }
                    else {
                        nPrice = 0.0;
                    }
                    // The unit and price are stored before the order adapter is notified and the
                    // total is recomputed, so both read the new values.
                    orderItem.setSelUnit(nUnit);
                    orderItem.setPrice(nPrice);
                    orderActivity.getOrderAdapter().notifyDataSetChanged();
                    orderActivity.updateTotalPrice();
                    dismiss();
                }
                catch (Exception e) {
                    // Any failure shows a long toast with the message, and the dialog stays open.
                    Toast.makeText(v.getContext(), "Exception in \ufffd Dialog Click :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.orderDialogCancelButton:
                // The row flags live only in the adapter's UnitItem list, so closing here discards
                // any change to the selection.
                dismiss();
                break;
            default:
                break;
        }
    }
}
