/*
 * Adapts a list of ChBoxListOption rows for a ListView. It draws each row's icon according to a
 * mode chosen at construction and keeps each option's checked flag in step with its checkbox.
 * getView inflates a new row for every call and fills it from the option at that position. It then
 * attaches listeners that toggle three things together: the option, the checkbox and the parallel
 * itemChecked array. In exclusive mode, checking one row replaces every other list entry with an
 * unchecked copy.
 */
package com.ixvotra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

// CheckBox ArrayListAdapter with icon support
public class ChBoxListArrayAdapter extends ArrayAdapter<ChBoxListOption> {
	/**
	 * Checked state by position. It is sized from the list at construction and refreshed from the
	 * option each time that option's row is built.
	 */
	boolean[] itemChecked;
	/**
	 * Icon mode. 1 draws a fixed raw image. 2 draws the option's icon, or a raw fallback when it
	 * has none. 3 draws two icons and a three-part name with no checkbox. Any other value draws no
	 * icon.
	 */
	int draw_icons = 0;
	/**
	 * When true, checking a box unchecks every other option in the list.
	 */
	boolean exclude = false;
	private List<ChBoxListOption> items;
	
	private Context c;
	private int id;
	
	public ChBoxListArrayAdapter(Context context, int textViewResourceId, List<ChBoxListOption> objects, int di, boolean exclude_chbox) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
		itemChecked = new boolean[objects.size()];
		draw_icons = di;
		exclude = exclude_chbox;
	}
	
	public ChBoxListOption getItem(int i)
	{
		return items.get(i);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A fresh holder is made for each call, and the listeners below capture it, so each row's
		// listeners act on that row's own checkbox.
		final RowHolder holder=new RowHolder();
		final ChBoxListOption o = items.get(position);
		LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(id, null);
		
		holder.listItemName = (TextView)v.findViewById(R.id.textView1);
		// Mode 3 rows have no checkbox, so the holder keeps null here and the checkbox block
		// further down is skipped.
		if(draw_icons !=3) holder.listItemCheckbox = (CheckBox) v.findViewById(R.id.checkBox1);
		else holder.listItemCheckbox = null;
		holder.listIcon=(ImageView)v.findViewById(R.id.imageView1);
		holder.listIcon2=(ImageView)v.findViewById(R.id.imageView2);
		
		if(2 == draw_icons) {
			if(o.getIcon() != null) {
				holder.listIcon.setImageBitmap(o.getIcon());
			} else {
				InputStream is = c.getResources().openRawResource(R.raw.act_type);
				Bitmap originalBitmap = BitmapFactory.decodeStream(is);
        		holder.listIcon.setImageBitmap(originalBitmap);
			}
		} else if(1 == draw_icons) {
			InputStream is = c.getResources().openRawResource(R.raw.def_face_2);
			Bitmap originalBitmap = BitmapFactory.decodeStream(is);
    		holder.listIcon.setImageBitmap(originalBitmap);
		} else if(3 == draw_icons) {
			if(o.getIcon() != null) {
				holder.listIcon.setImageBitmap(o.getIcon());
			} else {
				holder.listIcon.setImageBitmap(null);
			}
			if(o.getIcon2() != null) {
				holder.listIcon2.setImageBitmap(o.getIcon2());
			} else {
				holder.listIcon2.setImageBitmap(null);
			}
		} else {
			holder.listIcon.setImageBitmap(null);
		}
		if(o != null) {
			if(holder.listItemName != null)
			{
				// In mode 3 the name is instead split on colons across three text views, so such
				// names need at least three parts: for "a:b:c", textView1 shows a, textView3 shows
				// b and textView4 shows c.
				if(draw_icons !=3) {
					holder.listItemName.setText(o.getName());
					// The view id carries the position, so the click handler can index itemChecked
					// through getId.
					holder.listItemName.setId(position);
					itemChecked[position]=o.isChecked();
					holder.listItemName.setOnTouchListener(new View.OnTouchListener() {
				        @Override
				        public boolean onTouch(View arg0, MotionEvent arg1) {
				            switch (arg1.getAction()) {
				            case MotionEvent.ACTION_DOWN:
				            	((View) arg0.getParent()).setBackgroundColor(Color.argb(255, 25, 39, 59)); 
				            	break;
				            case MotionEvent.ACTION_UP:
				            	((View) arg0.getParent()).setBackgroundColor(Color.argb(255, 10, 24, 45));
				            	break;
				            }
				            // Returning false leaves the event unconsumed, so the click listener
				            // below still fires after the color change.
				            return false;
				        }
				    });
				    // Tapping the name toggles the same three states as tapping the checkbox, but
				    // this path does not apply exclusive mode.
				    holder.listItemName.setOnClickListener(new View.OnClickListener() {
					        public void onClick(View v) {
					        	((View) v.getParent()).setBackgroundColor(Color.rgb(20, 34, 55));
								TextView tv = (TextView) v;
					        	int id=tv.getId();
					        	
					        	if ( itemChecked[id] == false ) {
					        		o.setChecked(true);
					        		holder.listItemCheckbox.setChecked(true);
					        		itemChecked[id]=true;
					        	} else {
					        		o.setChecked(false);
					        		holder.listItemCheckbox.setChecked(false);
					        		itemChecked[id]=false;
					        	}
					        }
					    });
				} else {
					((TextView)v.findViewById(R.id.textView1)).setText(o.getName().split(":")[0]);
					((TextView)v.findViewById(R.id.textView3)).setText(o.getName().split(":")[1]);
					((TextView)v.findViewById(R.id.textView4)).setText(o.getName().split(":")[2]);
				}
			}
			if(holder.listItemCheckbox != null)
			{
				holder.listItemCheckbox.setChecked(o.isChecked());
				itemChecked[position]=o.isChecked();
				// Uses the same position-as-id scheme as the name view.
				holder.listItemCheckbox.setId(position);
			    holder.listItemCheckbox.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
			        	CheckBox cb = (CheckBox) v;
			        	int id=cb.getId();
			        	
			        	if ( itemChecked[id] == false ) {
			        		o.setChecked(true);
			        		holder.listItemCheckbox.setChecked(true);
			        		itemChecked[id]=true;
			        		
			        		// exclusive mode: uncheck every other option
			        		if(exclude) {
				        		// A remove followed by an add at the same index keeps the list
				        		// size and order, so i stays valid. Each replacement keeps the
				        		// name and first icon, drops the second icon and is unchecked.
				        		for(int i=0; i<items.size(); i++) {
				        			if(i!=id){
					        			ChBoxListOption item = (ChBoxListOption) items.get(i);
					        			items.remove(i);
					        			items.add(i, new ChBoxListOption( item.getName(), false, item.getIcon(), null));
					        			ChBoxListOption tmpcb = (ChBoxListOption) items.get(i);
					        			tmpcb.setChecked(false);
				        			}
				        		}
			        		}
			        	} else {
			        		o.setChecked(false);
			        		holder.listItemCheckbox.setChecked(false);
			        		itemChecked[id]=false;
			        	}
			        }
			    });
			}
		}
		return v;
	}
	
	/**
	 * Holds the views of one inflated row.
	 */
	private class RowHolder{
		CheckBox listItemCheckbox;
		TextView listItemName;
		ImageView  listIcon;
		ImageView  listIcon2;
	}
}
