/*
 * Turns a list of strings into rows, each with a text label and two buttons, and reports button
 * clicks back through a callback. Recycled row views keep their child views in a holder stored as
 * the view's tag. Each button is tagged with its row position on every bind, so a click reports
 * that position: the first button passes the row's text and index, the second passes only the
 * index.
 */
package com.ixvotra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

//basic ArrayAdapter for a list not ListActivity
public class ButtonListArrayAdapterBeep extends ArrayAdapter<String> 
{
	
	public interface ButtonListArrayAdapterCallbackBeep 
	{
	    void listButtonPressedBeep(String row_string, int row_index);
	    void listButton1PressedBeep(int row_index);
	}
	
	private Context c;
	private int id;
	private List<String> items;
	/**
	 * Stays null until setCallback is called, and clicks before that do nothing.
	 */
	private ButtonListArrayAdapterCallbackBeep callback;

	public ButtonListArrayAdapterBeep(Context context, int textViewResourceId, List<String> objects) 
	{
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
	}

	public void setCallback(ButtonListArrayAdapterCallbackBeep callback) 
	{
		this.callback = callback;
	}

	public String getItem(int position) 
	{
	    return items.get(position);
	}
	
	public int getCount()
	{
		return items.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		RowHolder holder;

		// Inflate and look up the child views only when no recycled row is given; later binds
		// reuse the holder.
		if (v == null) 
	    {
			LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
			
			holder = new RowHolder();
			holder.listItemName = (TextView)v.findViewById(R.id.textView1);
			holder.listButton =  (Button)v.findViewById(R.id.listButton);
			holder.listButton1 =  (Button)v.findViewById(R.id.listButton1);
			v.setTag(holder);
	    } 
		else 
		{
			holder = (RowHolder)v.getTag();
	    }
		
		// Re-tag on every bind, because a recycled row may now show a different position than
		// before.
		holder.listButton.setTag(position);
		holder.listButton1.setTag(position);
		
		String o = items.get(position);
		holder.listItemName.setText(o);
	
		holder.listButton.setOnClickListener(new View.OnClickListener() 
	    {
	      @Override
	      public void onClick(View v) 
	      {
	    	  // The tag is the Integer set at bind time, so a click reports the row that view
	    	  // currently shows.
	    	  int pos = (int) v.getTag();
	    		  
	    	  String row_string = (String)items.get(pos);
	    	  if(callback  != null) 
	    	  {
	    		  callback.listButtonPressedBeep(row_string, pos);    	      
	    	  }
	      }
	    });
		
		holder.listButton1.setOnClickListener(new View.OnClickListener() 
	    {
	      @Override
	      public void onClick(View v) 
	      {
	    	  int row_index = (int) v.getTag();
	    
	    	  if(callback  != null) 
	    	  {
	    		  callback.listButton1PressedBeep(row_index);    	      
	    	  }
	      }
	    });
		
		return v;
	}

	private class RowHolder
	{
		TextView listItemName;    
		Button listButton;  
		Button listButton1;    

	}
	
}
