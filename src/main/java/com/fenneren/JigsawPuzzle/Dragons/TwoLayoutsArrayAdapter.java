package com.fenneren.JigsawPuzzle.Dragons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

//-----------------------------------------------------------------------------
//	TwoLayoutsArrayAdapter
//-----------------------------------------------------------------------------
public class TwoLayoutsArrayAdapter extends ArrayAdapter<String> {
  private final String[] values;
  private final String[] mDescription;
  /**
   * These are snapshots taken at construction. Later toggles change only the CheckBox on screen,
   * not these fields.
   */
  private final int mIsChecked;
  private final int mIsCheckedDownload;
  private LayoutInflater inflator;

  public TwoLayoutsArrayAdapter(Context context, String[] values, String[] description, int isChecked, int isCheckedDownload) {
    // The resource passed here is an id rather than a layout. That is harmless because getView
    // inflates its own layouts and never falls back to the base class.
    super(context, R.id.TextView01, values);
    this.values = values;
    this.mDescription = description;
    this.mIsChecked = isChecked;
    this.mIsCheckedDownload = isCheckedDownload;
    
    inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  //----------------------------------------------------------------------------
  //	getItemViewType
  //----------------------------------------------------------------------------
  @Override
  public int getItemViewType(int position) {
    // Two views for two different list item layouts
    if (position == 1 || position == 4){
      return 1;
    } else{
      return 0;
    }
  }

  //----------------------------------------------------------------------------
  //	getView
  //----------------------------------------------------------------------------
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // Rows are filled only when newly inflated. A recycled convertView is returned unchanged, so
    // its text and check state come from whatever row it was built for.
    if (rowView == null) {
      if (getItemViewType(position) == 0) {
        rowView = inflator.inflate(R.layout.menu_text, null);
        // cache views
        ViewText viewText = new ViewText();
        viewText.text = (TextView) rowView.findViewById(R.id.title);
        viewText.description = (TextView) rowView.findViewById(R.id.description);
        rowView.setTag(viewText);
        
        // get data by position
        ViewText text = (ViewText) rowView.getTag();
        text.text.setText(values[position]);
        text.description.setText(mDescription[position]);
      } else {
        rowView = inflator.inflate(R.layout.menu_checkbox, null);       
        // cache views
        ViewCheckBox viewCheckBox = new ViewCheckBox();
        viewCheckBox.text = (TextView) rowView.findViewById(R.id.title);
        viewCheckBox.description = (TextView) rowView.findViewById(R.id.description);
        viewCheckBox.checkBox = (CheckBox) rowView.findViewById(R.id.check);
        rowView.setTag(viewCheckBox);
        
        // get data by position
        ViewCheckBox text = (ViewCheckBox) rowView.getTag();
        text.text.setText(values[position]);
        text.description.setText(mDescription[position]);
        
        int checked = mIsChecked;
        // Row 4 shows the download state and row 1 the sound state.
        if(position == 4) 
        	checked = mIsCheckedDownload;
        
        if (checked == 1) {
        	text.checkBox.setChecked(true);
        } else {
        	text.checkBox.setChecked(false);
        }
        
      }
    }

    return rowView;
  }

  static class ViewText {
    public TextView text;
    public TextView description;
  }

  static class ViewCheckBox {
    public TextView text;
    public TextView description;
    public CheckBox checkBox;
  }
}
