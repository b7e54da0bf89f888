/*
 * Shows a list of remark options as rows, each with an image, a name, a price and a checkbox,
 * backed by a list of RemarkItem objects. The row count, the items and the row ids all come
 * straight from that list, which is the caller's own list and not a copy. Each row is bound again
 * in getView, so a recycled view gets the data of its new row. Clicking a checkbox writes the new
 * state back into the matching item, so the caller reads the selections from the same objects it
 * passed in. When isSent is true, the checkboxes are shown but disabled.
 */
package com.bravitra.restaurant;

import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemarkAdapter extends BaseAdapter {
	static int type;
	int flag=-2;
	private Context mContext;
	private List<RemarkItem> itemsList;
	
	private List<RemarkItem> allListwithAllType;
	
	public String strName;
	
	private List<Long> selectionList;
	private boolean isSent= false;
	private Long nSelMaterialID;
	
	 private List<RemarkItem> allItemsList
	    = new ArrayList<RemarkItem>();
	    public ArrayList<GroupRemark> grouplist = new ArrayList<GroupRemark>();
     public ArrayList<GroupRemark> groupnote = new ArrayList<GroupRemark>();
	/**
	 * Stores references to the given lists, so later changes the caller makes to items change what
	 * the adapter shows once the list is redrawn.
	 */
	public RemarkAdapter(Context context, Long g_nSelMaterialID,
			List<RemarkItem> items, List<RemarkItem> alllist, List<Long> selection,
			boolean isSent, int g_flag, int type) {
	
		this.mContext = context;
		this.itemsList = items;
		this.allListwithAllType=alllist;
		this.selectionList = selection;
		this.isSent = isSent;
		this.nSelMaterialID = g_nSelMaterialID;
		allItemsList
	    = new ArrayList<RemarkItem>();

	}
	/**
	 * Does the same as the longer constructor, but leaves the list of items of all types unset.
	 */
	public RemarkAdapter(Context context,
			Long g_nSelMaterialID, List<RemarkItem> items, List<Long> selection,
			boolean isSent) {
	
		this.mContext = context;
		this.itemsList = items;
		this.selectionList = selection;
		this.isSent = isSent;
		this.nSelMaterialID = g_nSelMaterialID;
		allItemsList
	    = new ArrayList<RemarkItem>();
	}
	@Override
	public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the item's own id, unboxed from Long, not its position.
        return itemsList.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemarkItem rowItem = (RemarkItem) getItem(position);

        
        // The price column is hidden only when a view is first inflated. A recycled view keeps the
        // visibility it got then, which stays right as long as Settings.bRemarkWithPrice does not
        // change.
        if (convertView == null) {
            LayoutInflater mInflater=LayoutInflater.from(new ContextThemeWrapper(mContext.getApplicationContext(), R.style.AppTheme));
            convertView = mInflater.inflate(R.layout.list_remark_layout, null);
            if (!Settings.bRemarkWithPrice)
            {
            	convertView.findViewById(R.id.remarkListPrice).setVisibility(View.GONE);
            }
        } 

       
        ImageView imgView = (ImageView)convertView.findViewById(R.id.remarkListImgage);
        // The image path is the shared images folder, then the file separator, then the item's
        // image name.
        imgView.setImageURI(Uri.parse(PasswordActivity.imagesPath + File.separator + rowItem.getImageName()));

        TextView txtTitle = (TextView) convertView.findViewById(R.id.remarkListName);
        txtTitle.setText(rowItem.getName());

        TextView price_label= (TextView) convertView.findViewById(R.id.remarkListPrice);
        price_label.setText(rowItem.getPrice().toString());

        CheckBox cb = (CheckBox)convertView.findViewById(R.id.remarkListCheckBox);
        // Checked and enabled state are set on every bind because a recycled view may still show
        // another row's values.
        cb.setChecked(rowItem.getSelected());
        cb.setTag(position);
        cb.setEnabled(!isSent);
        // A new listener replaces the old one on each bind, so a recycled checkbox updates only
        // the row it now shows.
        cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the tag holds the row position of this checkbox
				Integer selectedPosition = (Integer) v.getTag();

                // The checkbox already shows the new state, so only the item needs updating.
                RemarkItem p = itemsList.get(selectedPosition);
                
             p.setSelected(((CheckBox)v).isChecked());
			}
		});
      
        return convertView;	}
}
