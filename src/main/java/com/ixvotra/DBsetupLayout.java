/*
 * Builds in code a full-screen vertical setup screen. From top to bottom it has a STATUS/SETUP
 * button row, a header text, a selection row with a label and a CHANGE button, a scrollable list
 * of labelled device spinners, and a footer of action buttons. Widgets are exposed as public
 * fields so the caller can set texts and attach listeners. The device spinners are also kept in
 * creation order so callers can look them up by index. Text sizes and spinner widths scale with
 * the multiplier passed to the building constructor.
 */
package com.ixvotra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DBsetupLayout extends LinearLayout{
	private RelativeLayout bluetoothStatusLayout;
	private LinearLayout statusAndSetupButtons;
	private ScrollView deviceSetupScrollView;
	private LinearLayout headerTextViewLayout;
	private LinearLayout nickNamesSetup;
	public TextView btActiveTextView, setupHeaderTextView;
	public Button btActiveChangeButton;
	public Button statusButton, setupButton;
	public Button saveAsButton;
	public Button deleteArrangementButton;
	public Button cancelArrChngButton;
	public Button moreGateSetupOptionsButton;
	public Spinner nickSpinner;
	public EditText nickEditText;
	public TextView nickAssignText;
	public Button nickAssignButton;
	public Button nickButton;
	public Button doneButton;
	/**
	 * Number of device rows built; it stays 0 when the single-argument constructor is used.
	 */
	private int spinnerCnt = 0;
	private Context context;
	/**
	 * Index i holds the spinner of the row labelled "C i", so index lookups below match row
	 * position.
	 */
	private ArrayList<Spinner> spinnerList;
	
	/**
	 * Builds no child views and only creates the list. The index lookups then report "not found"
	 * instead of failing, but nickSpinner stays null, so getNickSpinnerId needs the other
	 * constructor.
	 */
	public DBsetupLayout(Context context){
		super(context);
		spinnerList = new ArrayList<Spinner>(); 
	}
	
	/**
	 * Text sizes use integer arithmetic: multiplier*36/10 gives 18 for multiplier 5 and 25 for 7
	 * (252/10 truncated). Because these go to setTextSize(float), the values are in scaled pixels.
	 */
	public DBsetupLayout(final Context contex, int spinnerCount, int multiplier) {
        super(contex);
        context = contex;
        spinnerCnt = spinnerCount;
        
        spinnerList = new ArrayList<Spinner>();      
        
		LayoutParams params00 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		this.setLayoutParams(params00);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		
		statusAndSetupButtons = new LinearLayout(context);
		LayoutParams params0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		statusAndSetupButtons.setLayoutParams(params0);
		statusAndSetupButtons.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		statusAndSetupButtons.setOrientation(LinearLayout.HORIZONTAL);
		
		// One LayoutParams object is shared by both buttons, so changing it later affects both;
		// weight 0.5 each makes them share the row's spare width equally.
		LayoutParams params01 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params01.weight = 0.5f;
		params01.bottomMargin = 10;
		params01.topMargin = 2;
		params01.gravity = Gravity.CENTER;
		{
		statusButton = new Button(context);
		statusButton.setLayoutParams(params01);
		// The two buttons start with different background colours (bt_blue1 versus bt_blue2),
		// which is what sets them apart visually.
		statusButton.setBackgroundColor(getResources().getColor(R.color.bt_blue1));
		statusButton.setText("STATUS");
		statusButton.setTypeface(null,Typeface.BOLD);
		statusButton.setTextSize(multiplier*36/10);
		statusButton.setTextColor(getResources().getColor(R.color.bt_yellow));
		// Tags give other code a lookup handle, for example through findViewWithTag, independent
		// of numeric ids.
		statusButton.setTag("statusButton");
		
		setupButton = new Button(context);
		setupButton.setLayoutParams(params01);
		setupButton.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		setupButton.setText("SETUP");
		setupButton.setTypeface(null,Typeface.BOLD);
		setupButton.setTextSize(multiplier*36/10);
		setupButton.setTextColor(getResources().getColor(R.color.bt_yellow));
		setupButton.setTag("setupButton");
				
		statusAndSetupButtons.addView(statusButton);
		statusAndSetupButtons.addView(setupButton);
		}	
		// Id 1 is also given to nickSpinner further down, so the tag is what tells this row apart.
		statusAndSetupButtons.setId(1);
		statusAndSetupButtons.setTag("statusAndSetupButtonsLayout");
		this.addView(statusAndSetupButtons);	
		
		headerTextViewLayout = new LinearLayout(context);
		LayoutParams params0C = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerTextViewLayout.setLayoutParams(params0C);
		headerTextViewLayout.setOrientation(LinearLayout.VERTICAL);
		headerTextViewLayout.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		
		LayoutParams params0B = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params0B.gravity = Gravity.CENTER;
		params0B.bottomMargin = 20;
		{
		setupHeaderTextView = new TextView(context);
		setupHeaderTextView.setLayoutParams(params0B);
		setupHeaderTextView.setText("Header");
		setupHeaderTextView.setTextColor(getResources().getColor(R.color.bt_yellow));
		// The header scales as 5*multiplier, for example 25 for multiplier 5.
		setupHeaderTextView.setTextSize(5*multiplier);
		}
		headerTextViewLayout.addView(setupHeaderTextView);
		this.addView(headerTextViewLayout);	
		
		// A RelativeLayout lets the selection label pin to the left edge and the CHANGE button pin
		// to the right edge on the same line.
		RelativeLayout.LayoutParams params0A = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		bluetoothStatusLayout = new RelativeLayout(context);
		bluetoothStatusLayout.setLayoutParams(params0A);
		bluetoothStatusLayout.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		
		RelativeLayout.LayoutParams params04 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		params04.bottomMargin = 10;
		params04.topMargin = 2;
		// For boolean rules such as ALIGN_PARENT_RIGHT any non-zero value means true, so 1
		// switches the rule on.
		params04.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		{
		btActiveChangeButton = new Button(context);
		btActiveChangeButton.setLayoutParams(params04);
		btActiveChangeButton.setBackgroundColor(getResources().getColor(R.color.bt_blue1));
		btActiveChangeButton.setText("CHANGE");
		btActiveChangeButton.setTextSize(multiplier*36/10);
		btActiveChangeButton.setTextColor(getResources().getColor(R.color.bt_yellow));
		btActiveChangeButton.setTag("btActiveChangeButton");
		}
		RelativeLayout.LayoutParams params05 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params05.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);	
		params05.bottomMargin = 10;
		{
		btActiveTextView = new TextView(context);
		btActiveTextView.setLayoutParams(params05);
		btActiveTextView.setText("Selected: None");
		btActiveTextView.setTextColor(getResources().getColor(R.color.bt_silver));
		btActiveTextView.setTextSize(multiplier*36/10);		
		}
		bluetoothStatusLayout.addView(btActiveTextView);
		bluetoothStatusLayout.addView(btActiveChangeButton);
		this.addView(bluetoothStatusLayout);
		
		// Height 0 with weight 1 gives the scroll view all the vertical space left after the fixed
		// rows, which keeps the footer at the bottom and makes extra spinner rows scroll.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, 0); 
		params2.weight = 1.0f;
		deviceSetupScrollView = new ScrollView(context);
		deviceSetupScrollView.setLayoutParams(params2);
		// Keeps the scrollbar visible, so it is clear when more rows lie below.
		deviceSetupScrollView.setScrollbarFadingEnabled(false);
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout spinnerHolder = new LinearLayout(context);
		spinnerHolder.setLayoutParams(params3);
		spinnerHolder.setOrientation(LinearLayout.VERTICAL);
		// Row i gets label "C i", spinner id i+100 and tag "spinner"+i; for example i=3 gives "C
		// 3", id 103 and tag "spinner3". A count of zero or less builds no rows.
		for(int i=0;i<spinnerCnt;i++){
			spinnerElement spe = new spinnerElement(context, "C "+Integer.toString(i), i+100, "spinner"+Integer.toString(i),multiplier);
			spinnerList.add(spe.getSpinner());
			spinnerHolder.addView(spe);		
		}
		deviceSetupScrollView.addView(spinnerHolder);
		this.addView(deviceSetupScrollView);
		
		nickNamesSetup = new LinearLayout(context);
		LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		nickNamesSetup.setLayoutParams(params20);
		nickNamesSetup.setBackgroundColor(getResources().getColor(R.color.bt_blue2));
		nickNamesSetup.setOrientation(LinearLayout.VERTICAL);

		// The footer buttons form a left-to-right chain in which each is placed RIGHT_OF the
		// previous one by id, while nickSpinner pins to the right edge.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout footerButtons = new RelativeLayout(context);
		buttonParams.setMargins(20, 20, 20, 20);
		footerButtons.setLayoutParams(buttonParams);

		RelativeLayout.LayoutParams doneButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		doneButton = new Button(context);
		doneButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		doneButton.setLayoutParams(doneButtonParams);
		doneButton.setText("SAVE");
		doneButton.setTextColor(Color.parseColor("#ff000000"));
		// The id must be set before the next button calls doneButton.getId() for its RIGHT_OF
		// rule; the same holds for ids 3, 4 and 5.
		doneButton.setId(2);
		footerButtons.addView(doneButton);		 
		
		RelativeLayout.LayoutParams saveAsButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveAsButton = new Button(context);
		saveAsButtonParams.addRule(RelativeLayout.RIGHT_OF, doneButton.getId());
		saveAsButton.setLayoutParams(saveAsButtonParams);
		saveAsButton.setText("SAVE AS...");
		saveAsButton.setTextColor(Color.parseColor("#ff000000"));
		saveAsButton.setId(3);
		footerButtons.addView(saveAsButton);		 
		
		RelativeLayout.LayoutParams deleteArrangementButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deleteArrangementButton = new Button(context);
		deleteArrangementButtonParams.addRule(RelativeLayout.RIGHT_OF, saveAsButton.getId());
		deleteArrangementButton.setLayoutParams(deleteArrangementButtonParams);
		deleteArrangementButton.setText("DELETE");
		deleteArrangementButton.setTextColor(Color.parseColor("#ff000000"));
		deleteArrangementButton.setId(4);
		footerButtons.addView(deleteArrangementButton);		 
		
		RelativeLayout.LayoutParams cancelArrChngButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelArrChngButton = new Button(context);
		cancelArrChngButtonParams.addRule(RelativeLayout.RIGHT_OF, deleteArrangementButton.getId());
		cancelArrChngButton.setLayoutParams(cancelArrChngButtonParams);
		cancelArrChngButton.setText("CANCEL");
		cancelArrChngButton.setTextColor(Color.parseColor("#ff000000"));
		cancelArrChngButton.setId(5);
		footerButtons.addView(cancelArrChngButton);	
		
		RelativeLayout.LayoutParams moreGateSetupOptionsButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// EDIT ends the chain, so it gets no id: no rule refers to it.
		moreGateSetupOptionsButton = new Button(context);
		moreGateSetupOptionsButtonParams.addRule(RelativeLayout.RIGHT_OF, cancelArrChngButton.getId());
		moreGateSetupOptionsButton.setLayoutParams(moreGateSetupOptionsButtonParams);
		moreGateSetupOptionsButton.setText("EDIT");
		moreGateSetupOptionsButton.setTextColor(Color.parseColor("#ff000000"));
		footerButtons.addView(moreGateSetupOptionsButton);		 		
		
		RelativeLayout.LayoutParams nickSpinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nickSpinner = new Spinner(context);
		// A width of 1 pixel keeps the spinner in the hierarchy while it shows practically nothing
		// on screen.
		nickSpinnerParams.width =1;
		nickSpinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		nickSpinner.setLayoutParams(nickSpinnerParams);
		// ID of nick name spinner is set to 1
		nickSpinner.setId(1);
		footerButtons.addView(nickSpinner);

		nickNamesSetup.addView(footerButtons);
		
		this.addView(nickNamesSetup);
	}
		
	/**
	 * One device row, with the label pinned left and the spinner pinned right, inside 20-pixel
	 * side margins.
	 */
	class spinnerElement extends RelativeLayout{
		
		TextView deviceNumberText;
		Spinner deviceNumberSpinner;
		public spinnerElement(Context context, String textString, int id, String tag, int layoutSizeMultiplier) {
			super(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 20;
			params.rightMargin = 20;
			this.setLayoutParams(params);
			
			RelativeLayout.LayoutParams deviceNumberTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			deviceNumberTextParams.bottomMargin = 20; 
			deviceNumberTextParams.leftMargin = 20; 
			deviceNumberTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			deviceNumberText = new TextView(context);
			deviceNumberText.setLayoutParams(deviceNumberTextParams);
			deviceNumberText.setText(textString);
			deviceNumberText.setTextSize(4*layoutSizeMultiplier);
			deviceNumberText.setTextColor(getResources().getColor(R.color.bt_silver));
						
			RelativeLayout.LayoutParams deviceNumberSpinnerParams;
			// The spinner width is in raw pixels and is chosen in three steps. A multiplier above
			// 5 gives 500. Otherwise a normal screen size gives 420, and any other size gives 200.
			// For example, multiplier 6 gives 500, and multiplier 4 on a normal screen gives 420.
			if(layoutSizeMultiplier > 5) {
				deviceNumberSpinnerParams = new RelativeLayout.LayoutParams(500, RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else {
				if (MainActivity.deviceScreenSize == MainActivity.NORMAL_SCREEN_SIZE) {
					deviceNumberSpinnerParams = new RelativeLayout.LayoutParams(420, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				} else {
				deviceNumberSpinnerParams = new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				}
			}
			deviceNumberSpinnerParams.bottomMargin = 20;
			deviceNumberSpinnerParams.rightMargin = 20;
			deviceNumberSpinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			deviceNumberSpinner = new Spinner(context);
			deviceNumberSpinner.setLayoutParams(deviceNumberSpinnerParams);
			// The id and tag come from the parent loop (i+100 and "spinner"+i), so the parent can
			// find this spinner by either.
			deviceNumberSpinner.setId(id);
			deviceNumberSpinner.setTag(tag);
			
			this.addView(deviceNumberText);
			this.addView(deviceNumberSpinner);
		}
		
		/**
		 * The parent's loop calls this to add the spinner to its index list.
		 */
		public Spinner getSpinner(){
			return deviceNumberSpinner;	
		}		
	}

	/**
	 * Any exception, including an index below zero or at least the row count, is swallowed and
	 * gives false; with 4 rows, spinnerExists(4) is false.
	 */
	public boolean spinnerExists(int spinnerNum) {
		boolean exists = false;
		try {
			if (spinnerList.get(spinnerNum)!=null) exists = true;
		} catch (Exception ex) {}
		return exists;
	}
	
	/**
	 * Returns null for an index out of range instead of throwing, so callers must check for null.
	 */
	public Spinner getSpinner(int spinnerNum) {
		Spinner spinner = null;
		try {
			if (spinnerList.get(spinnerNum)!=null) spinner = spinnerList.get(spinnerNum);
		} catch (Exception ex) {}
		return spinner;
	}
	
	/**
	 * An in-range index returns index+100, for example 102 for index 2. An index out of range
	 * returns 0, which never matches a row id because row ids start at 100.
	 */
	public int getSpinnerId(int spinnerNum) {
		int spinnerId = 0;
		try {
			if (spinnerList.get(spinnerNum)!=null) spinnerId = spinnerList.get(spinnerNum).getId();
		} catch (Exception ex) {}
		return spinnerId;
	}
	
	/**
	 * Throws NullPointerException on an instance made with the single-argument constructor, since
	 * nickSpinner is only created by the other one.
	 */
	public int getNickSpinnerId() {
		return nickSpinner.getId();
	}
	
	public Button getStatusButton() {
		return statusButton;
	}
}
