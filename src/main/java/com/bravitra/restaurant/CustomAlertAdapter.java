/*
 * Feeds an Android list with rows built from parallel string lists. Each row gets a title, and in
 * the five-list form also a quantity and up to eight price slots taken from one String array per
 * row. getCount follows the title list, so in that form the quantity and price lists must be at
 * least as long. getView reuses rows through a ViewHolder kept in the row's tag, sets the title,
 * and then either fills the quantity and price slots or hides every price, separator and checkbox
 * view.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAlertAdapter extends BaseAdapter {
	/**
	 * Set by the constructor: true for the five-list form that shows quantities and prices.
	 */
	boolean isWhat = false;
	Context ctx = null;
	/**
	 * Row titles; its size is the row count reported by getCount.
	 */
	ArrayList<String> listarray = null;
	/**
	 * Quantity text per row, read only when isWhat is true, so it may stay null in the title-only
	 * form.
	 */
	ArrayList<String> listArrayQty = null;
	ArrayList<String> listArrayPrice = null;
	/**
	 * One array per row whose indexes 0 to 7 feed price slots 1 to 8, so each array needs at least
	 * eight entries.
	 */
	ArrayList<String[]> listPrice_new = null;
	private LayoutInflater mInflater = null;

	/**
	 * Title-only form: every row hides its quantity, prices, separators and checkbox.
	 */
	public CustomAlertAdapter(Activity homeactivity,
			ArrayList<String> listarray2) {
		this.ctx = homeactivity;
		mInflater = homeactivity.getLayoutInflater();
		this.listarray = listarray2;
		isWhat = false;
	}

	/**
	 * The lists are stored as given, not copied, and are indexed by the same row position.
	 */
	public CustomAlertAdapter(Activity homeactivity,
			ArrayList<String> listarray2, ArrayList<String> listArrayQty,
			ArrayList<String> listArrayPrice, ArrayList<String[]> listPrice_new) {
		this.ctx = homeactivity;
		mInflater = homeactivity.getLayoutInflater();
		this.listarray = listarray2;
		this.listArrayQty = listArrayQty;
		this.listArrayPrice = listArrayPrice;
		this.listPrice_new = listPrice_new;
		isWhat = true;
	}

	@Override
	public int getCount() {
		return listarray.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		// With no row to recycle, a new one is inflated and its child views are cached in a holder
		// stored as the tag, so recycled rows skip these lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = mInflater.inflate(R.layout.alertlistrow, null);
			holder.titlename = (TextView) vi
					.findViewById(R.id.textView_titllename);
			holder.qty = (TextView) vi.findViewById(R.id.textView_qty);
			holder.price = (TextView) vi.findViewById(R.id.textView_Price);
			holder.price2 = (TextView) vi.findViewById(R.id.textView_Price2);
			holder.price3 = (TextView) vi.findViewById(R.id.textView_Price3);
			holder.price4 = (TextView) vi.findViewById(R.id.textView_Price4);
			holder.price5 = (TextView) vi.findViewById(R.id.textView_Price5);
			holder.price6 = (TextView) vi.findViewById(R.id.textView_Price6);
			holder.price7 = (TextView) vi.findViewById(R.id.textView_Price7);
			holder.price8 = (TextView) vi.findViewById(R.id.textView_Price8);
			holder.checkBoxMat = (TextView) vi.findViewById(R.id.checkboxMat);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		String temp = listarray.get(position);
		String tempQty = "";
		// The quantity is read only in the five-list form, which is why listArrayQty is not
		// touched otherwise.
		if (isWhat) {
			tempQty = listArrayQty.get(position);
		}
		holder.titlename.setText(temp);

		if (isWhat) {

			// "-1" marks a missing price slot. That slot's text and its new_view separator are
			// hidden together, not left blank; a recycled row first shows every slot again.
			for (int id : new int[] { R.id.textView_Price, R.id.textView_Price2, R.id.textView_Price3, R.id.textView_Price4,
					R.id.textView_Price5, R.id.textView_Price6, R.id.textView_Price7, R.id.textView_Price8, R.id.new_view,
					R.id.new_view2, R.id.new_view3, R.id.new_view4, R.id.new_view5, R.id.new_view6, R.id.new_view7, R.id.new_view8 })
				vi.findViewById(id).setVisibility(View.VISIBLE);
			// Example: for a row array {"10", "-1", ...}, slot 1 shows 10, while slot 2 and
			// new_view2 disappear and the row closes the gap.
			if (!listPrice_new.get(position)[0].equals("-1"))
				holder.price.setText(listPrice_new.get(position)[0]);
			else {
				holder.price.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[1].equals("-1"))
				holder.price2.setText(listPrice_new.get(position)[1]);
			else {
				holder.price2.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view2).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[2].equals("-1"))
				holder.price3.setText(listPrice_new.get(position)[2]);
			else {
				holder.price3.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view3).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[3].equals("-1"))
				holder.price4.setText(listPrice_new.get(position)[3]);
			else {
				holder.price4.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view4).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[4].equals("-1"))
				holder.price5.setText(listPrice_new.get(position)[4]);
			else {
				holder.price5.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view5).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[5].equals("-1"))
				holder.price6.setText(listPrice_new.get(position)[5]);
			else {
				holder.price6.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view6).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[6].equals("-1"))
				holder.price7.setText(listPrice_new.get(position)[6]);
			else {
				holder.price7.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view7).setVisibility(View.GONE);
			}
			if (!listPrice_new.get(position)[7].equals("-1"))
				holder.price8.setText(listPrice_new.get(position)[7]);
			else {
				holder.price8.setVisibility(View.GONE);
				vi.findViewById(R.id.new_view8).setVisibility(View.GONE);
			}
			// The quantity is set after the price slots; the title-only branch clears it to an
			// empty string instead.
			holder.qty.setText(tempQty);
		} else {
			holder.qty.setText("");
			vi.findViewById(R.id.new_view).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view2).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view3).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view4).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view5).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view6).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view7).setVisibility(View.GONE);
			vi.findViewById(R.id.new_view8).setVisibility(View.GONE);
			holder.price.setVisibility(View.GONE);
			holder.price2.setVisibility(View.GONE);
			holder.price3.setVisibility(View.GONE);
			holder.price4.setVisibility(View.GONE);
			holder.price5.setVisibility(View.GONE);
			holder.price6.setVisibility(View.GONE);
			holder.price7.setVisibility(View.GONE);
			holder.price8.setVisibility(View.GONE);
			// new_view_new and checkboxMat are hidden only in this branch; the five-list branch
			// leaves them as inflated.
			vi.findViewById(R.id.new_view_new).setVisibility(View.GONE);
			vi.findViewById(R.id.checkboxMat).setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * Child views of one inflated row, created once and found again through the row's tag.
	 */
	private static class ViewHolder {
		TextView titlename;
		TextView qty;
		TextView price;
		TextView price2;
		TextView price3;
		TextView price4;
		TextView price5;
		TextView price6;
		TextView price7;
		TextView price8;
		TextView checkBoxMat;

	}

}
