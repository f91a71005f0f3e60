/*
 * Supplies a list of strings to a spinner and builds two kinds of rows: getView makes the closed
 * spinner's text row, and getDropDownView makes each open-list row, with a text and a button. The
 * button's label, size and visibility depend on spinnerID, firstItDiff, isDevArr, the row position
 * and the static MainActivity.functionalModeSimpleEnabled flag. Button presses go to the callback
 * set by setCallback, carrying the row string, position and spinnerID. setSelected stores the
 * index that getDropDownView paints red. The items list is the same reference given to
 * ArrayAdapter, so both see the same contents.
 */
package com.ixvotra;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class dbButtonListArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter{
	
	private Context context;
	private List<String> items;
	/**
	 * Compared against the ids of the team-removal and activity-collection spinners to choose
	 * layouts and menu labels, and passed back unchanged in every button callback.
	 */
	private int spinnerID=0;
	/**
	 * When true, the first rows of the list get fixed labels and larger buttons instead of the row
	 * string.
	 */
	private boolean firstItDiff = false;
	/**
	 * Default label for every drop-down button; special rows overwrite it.
	 */
	private String buttonText = "EDIT";
	private boolean isDevArr = false;
	/**
	 * Its density converts the button's pixel text size into the unit that setTextSize expects.
	 */
	DisplayMetrics metrics = null;
	/**
	 * Defaults to 0, so row 0 counts as selected until setSelected is called.
	 */
	private int selectedItem=0;
	
	/**
	 * Read only in getView, where a device list with this flag shows "SIMPLE" for any position.
	 */
	private boolean simpleMeasurMode = false;
	
	/**
	 * Chooses the label of row 2 in the activity-collection menu: "EDIT" when true, "REMOVE PAGE"
	 * when false.
	 */
	private boolean ViewPagerFirstPage = true;
	
	/**
	 * A new holder is made for each row and stored as the view tag, but it is never read back from
	 * the tag; listItemName stays null for large drop-down rows, which the later null checks rely
	 * on.
	 */
	private class RowHolder {
		TextView listItemName = null;
		Button listButton = null;
	}
	
	/*********** Callback Interface Methods ****************/
	/**
	 * Implemented by the parent to react to presses of the row buttons
	 */
	public interface ButtonListArrayAdapterCallback {
		void listButtonPressed(String row_string, int row_number, int spinnerPressed);
		}
	
    /** Callback interface for communication with 'this- parent' activity */
    private ButtonListArrayAdapterCallback callback;
    
     /**
     * Constructor
     * @param textViewResourceId: ID for the Row layout
     * @param objects: list containing the rows content
     * @param listSpinnerID: this Int is used to differentiate between the spinner in different fragments
     * @param firstItemsDifferent: whether the first rows get special texts and buttons
     * 
     * the reason to have this information is to allow custom implementation of reactions to button press
     */
    public dbButtonListArrayAdapter(Context context, int textViewResourceId, List<String> objects, int listSpinnerID, boolean firstItemsDifferent, String buttonTextString, boolean isDevArrList, int maxRowLength,boolean simpleMode,boolean isViewPagerFirstPage) {
    	
        // ArrayAdapter gets the same list object that is kept in items, so getCount and getItem
        // below and the superclass see the same contents.
        super(context, textViewResourceId, objects);
        
        this.context = context;
        this.ViewPagerFirstPage=isViewPagerFirstPage;
        items = objects;
        spinnerID=listSpinnerID;
        firstItDiff=firstItemsDifferent;
        buttonText=buttonTextString;
        isDevArr=isDevArrList;
        metrics=context.getResources().getDisplayMetrics();
        simpleMeasurMode=simpleMode;
        
    }
    
    /*** Constructor need to be succeeded by this call 
     * to enable Callback based communikation with parent **/
    public void setCallback(ButtonListArrayAdapterCallback callback) {
        // With no callback set, button presses are ignored rather than failing.
        this.callback = callback;
    }
    
    /**
     * Reads the shared list directly, so an index outside 0..size-1 throws from List.get.
     */
    public String getItem(int i)
    {
     return items.get(i);
    }
    
    public int getCount()
    {
     return items.size();
    }

    @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	RowHolder holder = new RowHolder();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not reused here.
		View view = null;
			
		// The two management spinners show their closed row in the yellow layout; all others use
		// the default one.
		if(spinnerID==R.id.deleteRemoveFromTeamSpinner||spinnerID==R.id.extraActivityCollectionSpinner){
		        	
		    //inflates the yellow row layout
		    view = inflater.inflate(R.layout.db_custom_list_item_button_yellow, null);
		    
		}else{
			
			 //inflates the default row layout
		    view = inflater.inflate(R.layout.db_custom_list_item_button, null);
		}
		
	    holder.listItemName = (TextView)view.findViewById(R.id.textView1);
	    view.setTag(holder);
	    
	    //get data(string) from the  list 
	    final String row_string = items.get(position);
	    
	    // A null entry leaves the layout's own default text in place.
	    if(row_string != null)
	    {               
	    	// In simple mode every spinner except the two management ones shows the raw row
	    	// string.
	    	if(MainActivity.functionalModeSimpleEnabled==true && spinnerID!=R.id.deleteRemoveFromTeamSpinner && spinnerID!=R.id.extraActivityCollectionSpinner) {
	    		
	    		holder.listItemName.setText(row_string);
	    		
	    	}else{
	    		
	    		// Example: firstItDiff true, not a device list, position 0 shows "MORE..." for the
	    		// two management spinners and "NO TEAM" for any other spinner.
	    		if(position==0 && firstItDiff==true && isDevArr==false){
		    		
		    		if(spinnerID==R.id.deleteRemoveFromTeamSpinner){
		    			holder.listItemName.setText("MORE...");
	    			}else if(spinnerID==R.id.extraActivityCollectionSpinner){
	    				holder.listItemName.setText("MORE...");
	    			}else{
	    				holder.listItemName.setText("NO TEAM");
	    			}
		    		
		    	}else if(position==0 && firstItDiff==false && isDevArr==false){
		    		holder.listItemName.setText("CUSTOM");
		    	
		    	}else if(simpleMeasurMode==true&&isDevArr==true){
		    		holder.listItemName.setText("SIMPLE");
		    	}else{
		    		holder.listItemName.setText(row_string);
		    	}
		    	
	    	}
	    	
	    }

	    return view;
	}
   
    /**
     * 
     * Sets the index of the item that is marked as selected in the drop-down list
     * 
     **/
    public void setSelected(int selIndex){
    	
    	// Takes effect only when drop-down rows are next built, because no refresh is requested
    	// here.
    	selectedItem=selIndex;
    }
    
    /*** 
     * This method is used, when dropdown- menu is opened to customize it 
     * and the pressed dropdown- menu entries  
     ***/
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
	
		// convertView is kept only for row 0 of a device list in simple mode; every other path
		// overwrites view with a fresh inflation.
		View view=convertView;
		RowHolder holder = new RowHolder();
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final String row_string = items.get(position);
	    
	    if(firstItDiff==true){
			
			if(MainActivity.functionalModeSimpleEnabled==true){
				
				// In simple mode, row 0 of the device list keeps convertView as it is. If
				// convertView is null here, a new row is inflated instead.
				if(isDevArr==true && position==0){//the given view is reused for the first device list entry
					if(view==null){
						view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);
					}
				}else{
					// These large rows get no text set, so holder.listItemName stays null for
					// them.
					if(spinnerID==R.id.extraActivityCollectionSpinner||spinnerID==R.id.deleteRemoveFromTeamSpinner){
						
						view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);	    	
					}else if(isDevArr==false && position==0){
						
						view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown, null);
					    holder.listItemName = (TextView)view.findViewById(R.id.textView1);
					    if(row_string != null){               
				    		
				    		holder.listItemName.setText(row_string);
				    	}     
					}else{
						
						view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown, null);
					    holder.listItemName = (TextView)view.findViewById(R.id.textView1);
					    	if(row_string != null){               
					    		
					    		holder.listItemName.setText(row_string);

					    }
					}
				}
				
			}else if(isDevArr==true && (position==0||position==1)){
				
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);
				
			}else if(isDevArr==false && (position==0||position==1)){
				
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);
				
			}else{
				
				if(spinnerID==R.id.extraActivityCollectionSpinner||spinnerID==R.id.deleteRemoveFromTeamSpinner){
				
					view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);	    	
				
				}else{
			
					view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown, null);
				    holder.listItemName = (TextView)view.findViewById(R.id.textView1);
				    if(row_string != null){               
			    		
			    		holder.listItemName.setText(row_string);
				    }     
				}
			}
			
		}else{//no firstitemdiff
			
			// Without first-item rows, simple mode gives every row the normal layout with its
			// string; otherwise rows 0 and 1 are large rows without text.
			if(MainActivity.functionalModeSimpleEnabled==true){
				
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown, null);
				holder.listItemName = (TextView)view.findViewById(R.id.textView1);
			    if(row_string != null){               
		    		
		    		holder.listItemName.setText(row_string);
			    }    
				
			}else if(position==0){
					
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);
					
			}else if(position==1){
					
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown_large, null);
					
			}else{
				
				view = inflater.inflate(R.layout.db_custom_list_item_button_dropdown, null);
				holder.listItemName = (TextView)view.findViewById(R.id.textView1);
			    if(row_string != null){               
		    		
		    		holder.listItemName.setText(row_string);
			    }     
			
			}
		
		}
				
	    // Every inflated layout, and a reused convertView, must contain listButton, or the
	    // following setText throws a NullPointerException.
	    holder.listButton = (Button)view.findViewById(R.id.listButton);
	    holder.listButton.setText(buttonText);
	    // The position is stored on the button so the click listener reads it back from the view
	    // that was pressed.
	    holder.listButton.setTag(position);
	    view.setTag(holder);
	    
	    // A null entry keeps the default buttonText and gets no click listener.
	    if(row_string != null)
	    {               
	    	if(firstItDiff==true){//special listoptions in first places if first item != other items
	    			    		
	    		// In a simple-mode device list only row 0 keeps a button, labelled STATUS; all
	    		// later rows hide theirs with GONE.
	    		if(isDevArr==true&&MainActivity.functionalModeSimpleEnabled==true){//special listoption in 1st place if devlist is adapted
	    			
	    			if(position==0){
	    				
	    				holder.listButton.setText("STATUS");

	    				// getTextSize returns pixels, so dividing by density and enlarging by 1.5
	    				// gives a size 50% larger at a font scale of 1; e.g. 28 px at density 2.0
	    				// becomes 14, then 21, shown as 42 px.
	    				float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    				holder.listButton.setTextSize(currSptxSize * 1.5f);
	    				
	    			}else{
	    				holder.listButton.setVisibility(View.GONE);
	    			}
   			  		    			
	    		}else{

	    			if(isDevArr==true){//special listoptions in first places if devlist is adapted

	    				if(position==0){

	    					holder.listButton.setText("STATUS");

	    					float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    					holder.listButton.setTextSize(currSptxSize * 1.5f);

	    				}else if(position==1){

	    					holder.listButton.setText("NEW SETUP");

	    					float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    					holder.listButton.setTextSize(currSptxSize*1.5f);

	    				}else if(position==2&&row_string.equals("No Setup...")){
	    					holder.listButton.setVisibility(View.GONE);
	    				}
	    			}else{

	    				// The team-removal menu labels rows 0 to 3 with team and athlete actions;
	    				// rows past 3 keep buttonText.
	    				if(spinnerID==R.id.deleteRemoveFromTeamSpinner){

	    					if(position==0){

	    						holder.listButton.setText("REMOVE SELECTED");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);

	    					}else if(position==1){

	    						holder.listButton.setText("EDIT ATHLETE NAME");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);

	    					}else if(2==position){

	    						holder.listButton.setText("DELETE TEAM");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);

	    					}else if(3==position){
	    						
	    						holder.listButton.setText("EDIT TEAM NAME");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);	    					}


	    				}else if(spinnerID==R.id.extraActivityCollectionSpinner){

	    					if(position==0){

	    						holder.listButton.setText("DELETE ACTIVITY RESULTS...");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);

	    					}else if(1==position){

	    						holder.listButton.setText("DELETE ACTIVITY");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);

	    					}else if(2==position){


	    						if(ViewPagerFirstPage){
	    							holder.listButton.setText("EDIT");

		    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
		    						holder.listButton.setTextSize(currSptxSize * 1.5f);
		    						
	    						}else{
	    							holder.listButton.setText("REMOVE PAGE");

		    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
		    						holder.listButton.setTextSize(currSptxSize * 1.5f);
	    						}
	    						

	    					}else if(3==position){
	    						
	    						holder.listButton.setText("ADD PAGE");

	    						float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    						holder.listButton.setTextSize(currSptxSize * 1.5f);


	    					}

	    				}else{

	    					// Other spinners get NO TEAM and NEW TEAM only outside simple mode,
	    					// and an empty string at row 2 hides its button.
	    					if(MainActivity.functionalModeSimpleEnabled==false){

	    						if(position==0){

	    							holder.listButton.setText("NO TEAM");

	    							float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    							holder.listButton.setTextSize(currSptxSize * 1.5f);

	    						}else if(position==1){

	    							holder.listButton.setText("NEW TEAM");

	    							float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	    							holder.listButton.setTextSize(currSptxSize * 1.5f);

	    						}else if(position==2&&row_string.equals("")){
	    							holder.listButton.setVisibility(View.GONE);
	    						}
	    					}
	    				}
	    			}
	    		}
	    		
	    	}else{
	    		// In simple mode every row here keeps buttonText; otherwise rows 0 and 1 get NEW
	    		// ACTIVITY and CUSTOM, and an empty row 2 hides its button.
	    		if(MainActivity.functionalModeSimpleEnabled==false){
	    			
		    		if(position==0){
		    			
		    			holder.listButton.setText("NEW ACTIVITY");
		    			
	  					float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	  					holder.listButton.setTextSize(currSptxSize * 1.5f);
		    			
		    		}else if(position==1){
		    			holder.listButton.setText("CUSTOM");
		    			
	  					float currSptxSize = holder.listButton.getTextSize() / metrics.density;
	  					holder.listButton.setTextSize(currSptxSize * 1.5f);
		    			
		    		}else if(position==2&&row_string.equals("")){
		    			holder.listButton.setVisibility(View.GONE);
		    		}
		    	}
	    	}
	    	
	    	//mark the currently chosen item in the list with color red
	    	if(position==selectedItem){
	    		
	    		// In simple mode the selected row turns red unless the list holds devices. Outside
	    		// it, the three alternatives of the condition below all reduce to position > 1, so
	    		// only selected rows past the first two, and only those with a text view, turn
	    		// red.
	    		if(MainActivity.functionalModeSimpleEnabled==true){
	    			
	    			if(holder.listItemName!=null){
		    			if(isDevArr==false){
		    				
		    				holder.listItemName.setTextColor(Color.rgb(255, 0, 0));
	    				
		    			}
		    		}
	    			
	    		}else if(holder.listItemName!=null&&((firstItDiff&&isDevArr==true&&position>1)||(firstItDiff&&isDevArr==false&&position>1)||(!firstItDiff&&position>1))){
			    	
		    		//set color of text that differs between selected and non selected list items
		    		holder.listItemName.setTextColor(Color.rgb(255, 0, 0));
	    		}
	    		
	    	}
	    	
	    	// The listener reads position and string when clicked, so it reports the list's
	    	// contents at press time, not at build time.
	    	holder.listButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final int pos = (Integer) v.getTag();

					final String row_string=items.get(pos);

					if(callback!=null){

						callback.listButtonPressed(row_string, pos, spinnerID);
					}
					
				}
			});
	    	
	    	// A row whose text is "..." keeps its button's space but hides it with INVISIBLE
	    	// instead of GONE.
	    	if(holder.listItemName!=null){
	    		if(holder.listItemName.getText().equals("...")==true){
	    			holder.listButton.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	
	    	

	   	}

	    return view;
	 }

}
