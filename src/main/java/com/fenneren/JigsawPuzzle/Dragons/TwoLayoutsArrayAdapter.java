/*
 * Adapts the settings titles and descriptions to a list view with two row layouts: a plain text
 * row, and a checkbox row used for positions 1 and 4. The item count comes from the title array.
 * Each row caches its child views in a tag holder, so a recycled row is only filled again.
 * Checkbox states come from two 1/0 ints that the owning activity updates through setChecked.
 */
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
  /**
   * Kept as references to the caller's arrays, so later writes by the caller show up when rows are
   * filled.
   */
  private final String[] values;
  private final String[] mDescription;
  /**
   * The check states of rows 1 and 4. SettingsList hands each toggle on through setChecked, so a
   * row that is filled again shows the current state.
   */
  private int mIsChecked;
  private int mIsCheckedDownload;
  private LayoutInflater inflater;

  public TwoLayoutsArrayAdapter(Context context, String[] values, String[] description, int isChecked, int isCheckedDownload) {
    // The resource argument matters only to ArrayAdapter's own getView, which this class
    // overrides.
    super(context, R.id.TextView01, values);
    this.values = values;
    this.mDescription = description;
    this.mIsChecked = isChecked;
    this.mIsCheckedDownload = isCheckedDownload;
    
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  //----------------------------------------------------------------------------
  //	getItemViewType
  //----------------------------------------------------------------------------
  @Override
  public int getItemViewType(int position) {
    // Two views for two different list item layouts
    if (position == 1 || position == 4){
      // Positions 1 and 4 get the checkbox layout; every other position gets the text layout.
      return 1;
    } else{
      return 0;
    }
  }

  @Override
  public int getViewTypeCount() {
    // Must equal the number of distinct values getItemViewType returns, so the list recycles a row
    // only into a position of the same type.
    return 2;
  }

  /**
   * Does not call notifyDataSetChanged; the new state appears only when a row is filled again.
   */
  public void setChecked(int isChecked, int isCheckedDownload) {
    mIsChecked = isChecked;
    mIsCheckedDownload = isCheckedDownload;
  }

  //----------------------------------------------------------------------------
  //	getView
  //----------------------------------------------------------------------------
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // A row is inflated only when no recycled row of its type is given, and either way it is
    // filled for this position.
    if (getItemViewType(position) == 0) {
      if (rowView == null) {
        rowView = inflater.inflate(R.layout.menu_text, null);
        // cache views
        ViewText viewText = new ViewText();
        viewText.text = (TextView) rowView.findViewById(R.id.title);
        viewText.description = (TextView) rowView.findViewById(R.id.description);
        rowView.setTag(viewText);
      }
        
      // get data by position
      ViewText text = (ViewText) rowView.getTag();
      text.text.setText(values[position]);
      text.description.setText(mDescription[position]);
    } else {
      if (rowView == null) {
        rowView = inflater.inflate(R.layout.menu_checkbox, null);       
        // cache views
        ViewCheckBox viewCheckBox = new ViewCheckBox();
        viewCheckBox.text = (TextView) rowView.findViewById(R.id.title);
        viewCheckBox.description = (TextView) rowView.findViewById(R.id.description);
        viewCheckBox.checkBox = (CheckBox) rowView.findViewById(R.id.check);
        rowView.setTag(viewCheckBox);
      }
        
      // get data by position
      ViewCheckBox text = (ViewCheckBox) rowView.getTag();
      text.text.setText(values[position]);
      text.description.setText(mDescription[position]);
        
      // Position 1 reads the sound state and position 4 the download state; any value other than 1
      // leaves the box unchecked.
      int checked = mIsChecked;
      if(position == 4) 
      	checked = mIsCheckedDownload;
        
      if (checked == 1) {
      	text.checkBox.setChecked(true);
      } else {
      	text.checkBox.setChecked(false);
      }
        
    }

    return rowView;
  }

  /**
   * Tag holder for text rows, which saves findViewById calls when a row is reused.
   */
  static class ViewText {
    public TextView text;
    public TextView description;
  }

  /**
   * Tag holder for checkbox rows; getView casts the tag by view type, so the two holders never
   * mix.
   */
  static class ViewCheckBox {
    public TextView text;
    public TextView description;
    public CheckBox checkBox;
  }
}
