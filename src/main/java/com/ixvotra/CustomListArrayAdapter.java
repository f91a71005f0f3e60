/*
 * Adapts a plain list of strings for a ListView, showing each string in a freshly inflated row.
 * Each row gets an optional fixed icon and a touch listener that recolors the row while it is
 * pressed. The icon mode is fixed at construction: 1 and 2 each decode a different raw image, and
 * other values leave the icon empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CustomListArrayAdapter extends ArrayAdapter<String> {
	int draw_icons = 0;
	private List<String> items;
	
	private Context c;
	private int id;
	
	public CustomListArrayAdapter(Context context, int textViewResourceId, List<String> objects, int di) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
		draw_icons = di;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final RowHolder holder=new RowHolder();
		LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled convertView is replaced by a new inflation on every call.
		v = vi.inflate(id, null);
		
		holder.listItemName = (TextView)v.findViewById(R.id.textView1);
		holder.listIcon=(ImageView)v.findViewById(R.id.imageView1);
		if(2 == draw_icons) {
			InputStream is = c.getResources().openRawResource(R.raw.act_type);
			Bitmap originalBitmap;
			// The finally block closes the raw stream even when decoding throws.
			try {
				originalBitmap = BitmapFactory.decodeStream(is);
			} finally {
				closeQuietly(is);
			}
    		holder.listIcon.setImageBitmap(originalBitmap);
		} else if(1 == draw_icons) {
			InputStream is = c.getResources().openRawResource(R.raw.def_face_2);
			Bitmap originalBitmap;
			try {
				originalBitmap = BitmapFactory.decodeStream(is);
			} finally {
				closeQuietly(is);
			}
    		holder.listIcon.setImageBitmap(originalBitmap);
		} else {
			holder.listIcon.setImageBitmap(null);
		}
		
		final String o = items.get(position);
		holder.listItemName.setText(o);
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
	            // Returning false lets the view's normal click handling go ahead after the color
	            // change.
	            return false;
	        }
	    });
		return v;
	}

	/**
	 * Closes the stream and ignores an IOException from close.
	 */
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	private class RowHolder{
		TextView listItemName;
		ImageView  listIcon;
	}
}
