/*
 * Shows a list of Fields as rows with a name and an on/off switch, inside a DragNDropListView that
 * lets rows be reordered by dragging the view with id handler. Flipping a switch writes
 * switchStatus straight into that row's Fields object in the shared list. Dropping a row moves its
 * object within the list and passes the list to the host through FieldControlInterface, which the
 * Context must implement.
 */
package com.cmic.customAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cmic.ObjectClass.Fields;
import com.cmic.contactmanager.R;
import com.cmic.dragdroplistview.DragNDropAdapter;
import com.cmic.dragdroplistview.DragNDropListView;
import com.cmic.interfaces.FieldControlInterface;

import java.util.ArrayList;

public class FieldListAdapter extends BaseAdapter implements DragNDropAdapter
{
	ArrayList<Fields> fieldsList;
	Context _context;
	/**
	 * The id of the drag-handle view inside each row, returned by getDragHandler so the drag list
	 * knows which child starts a drag.
	 */
	private int mHandler;
	FieldControlInterface callBack_fieldList;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call and used only within that call.
	 */
	ViewHolder holder;
	private SharedPreferences sp;
	Typeface typeface;
	
	public FieldListAdapter(Context context, ArrayList<Fields> fieldList) 
	{
		_context = context;
		mInflater = LayoutInflater.from(_context);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		fieldsList = fieldList;
		callBack_fieldList = (FieldControlInterface) context;
		mHandler = R.id.handler;
	}

	@Override
	public int getCount() 
	{
		System.out.println("Size is" + fieldsList.size());
		return fieldsList.size();
	}

	@Override
	public Fields getItem(int position) 
	{
		return fieldsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}


	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		 System.out.println("CAlled");
		 
		return super.getDropDownView(position, convertView, parent);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final Fields fieldsObject = fieldsList.get(position);
		
		View v = convertView;
		if (v == null)
		{
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.field_row_layout, parent, false);
			holder.tv_name = (TextView) v.findViewById(R.id.txtFieldDetails);
			holder.fieldSwitch = (Switch)v.findViewById(R.id.switchFields);
			holder.imgholder = (ImageView) v.findViewById(R.id.handler);
			// The typeface is created from assets only when a new row is inflated; reused rows
			// keep the one already set.
			holder.tv_name.setTypeface(Typeface.createFromAsset(_context.getAssets(),"fonts/Roboto-Regular.ttf"));
			v.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		holder.tv_name.setText(fieldsObject.fieldName);
		System.out.println("Hello " + fieldsObject.fieldName);
		System.out.println("Hello " + fieldsObject.switchStatus);
		// Drop the listener of the recycled row so setChecked does not update its previous item
		holder.fieldSwitch.setOnCheckedChangeListener(null);
		// Setting the switch with no listener attached means restoring the stored state is not
		// written back as a user change.
		holder.fieldSwitch.setChecked(fieldsObject.switchStatus);
		
		holder.fieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// The Fields object is changed in place; the set call stores the same reference
				// again at this position.
				fieldsObject.switchStatus = isChecked;
				fieldsList.set(position, fieldsObject);
			}
		});
		
		return v;
	}

	/**
	 * Nothing is done when a drag starts; the list order changes only on drop.
	 */
	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position,
			long id) 
	{
	}


	/**
	 * Moves the dragged item by shifting the items between the two positions one step toward the
	 * start position, then placing the saved item at endPosition. Example: [A,B,C,D] with start 1
	 * and end 3 saves B, shifts to [A,C,D,D], then sets index 3, giving [A,C,D,B]. With start 3
	 * and end 1 it saves D, shifts to [A,B,B,C] and gives [A,D,B,C]. Equal positions leave the
	 * list unchanged.
	 */
	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) 
	{
		for(int i = 0; i<fieldsList.size(); i++)
		{
			System.out.println(fieldsList.get(i).fieldName + " - " + fieldsList.get(i).switchStatus);
		}
		
		// The dragged item is saved before the shift loops overwrite its slot.
		Fields obj = fieldsList.get(startPosition);
		
		if (startPosition < endPosition)
		{
			System.out.println("Start Position is" + startPosition);
			System.out.println("End Position is" + endPosition);

			for (int i = startPosition; i < endPosition; i++) {
				Fields object = fieldsList.get(i+1);
				fieldsList.set(i, object);
			}
		}
		else if (endPosition < startPosition) 
		{
			for (int i = startPosition; i >  endPosition; i--) {

				Fields object = fieldsList.get(i - 1);
				fieldsList.set(i, object);
			}
		}
		fieldsList.set(endPosition, obj);
		callBack_fieldList.onFieldArrayListReceived(fieldsList);
	}


	/**
	 * Returns the handle id set in the constructor.
	 */
	@Override
	public int getDragHandler() 
	{
		return mHandler;
	}
	
	
	static class ViewHolder 
	{
		TextView tv_name;
		Switch fieldSwitch;
		ImageView imgholder;
		
	}


	@Override
	public boolean isEnabled(int position) 
	{
		return super.isEnabled(position);
	}

}
