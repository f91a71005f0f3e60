/*
 * Builds many kinds of dialog for the host activity, choosing the layout and behaviour in
 * onCreateDialog from which key is present in the fragment's argument Bundle. The keys are tested
 * in a fixed order, so the first match wins. Button handlers, list taps, the team action spinner
 * callback and cancel report to the host through NoticeDialogListener, usually after writing their
 * outcome into that same Bundle, and then dismiss. Each creation takes one branch, so only the
 * widget fields that branch assigns are meaningful, and handlers read them when clicked. A few
 * branches also reach storage directly: they read activities or user data through DBAdapter, save
 * credentials through DBSync, or append runner names to a team CSV file.
 */
package com.ixvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements several listener roles so that one instance can be handed to the lists (row taps
 * interpreted through list_type), a spinner (onItemSelected), the dialog itself (onCancel) and the
 * rows of dbButtonListArrayAdapter (listButtonPressed).
 */
public class ChooseNameDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, dbButtonListArrayAdapter.ButtonListArrayAdapterCallback{
	/**
	 * Per-name inclusion flags from the inclusions argument; a value of 1 marks the name at the
	 * same index as pre-checked.
	 */
	private int[] NamesInclusions;
	private String[] btDevicesList;
	private String[] list_items;
	private int names_cnt=0;
	public int selectedNameIndex = 0;
	/**
	 * Replaced in onCreateDialog by the Bundle from getArguments, which is the fragment's own
	 * arguments object. Every value a handler puts here can therefore be read back through
	 * getArguments() on the fragment the listener receives.
	 */
	private Bundle args = new Bundle();
	/**
	 * Initial checked state per name, sized to names_cnt and indexed in step with namesArray; it
	 * seeds each ChBoxListOption.
	 */
	private boolean[] checkedItems;
	/**
	 * Indices of the names that start checked. It is cleared at the top of onCreateDialog so that
	 * a re-created dialog does not collect the indices twice.
	 */
	private List<Integer> mSelectedItems = new ArrayList<Integer>();
	/**
	 * True only when chb_mode is 1. It chooses between the multi-select checkbox list and the
	 * tap-to-choose list in the names section.
	 */
	private boolean checkboxMode = false;
	/**
	 * First filled with empty strings sized to names_cnt, then replaced by string_names or
	 * string_team_names. The checkbox loops use its length as the row count.
	 */
	private String[] namesArray;
	private String[] namesStringArray = null;
	/**
	 * State of the select/deselect toggle; false means the next tap unchecks everything.
	 */
	private boolean selectAll = false;
    private Spinner  prj_tipe_spinner = null;
    private Spinner  prj_names_spinner = null;
    private Spinner drill_types_spinner = null;
    private CheckBox photoFinishCheckBox = null;
    private int project_type_int = 0;
    /**
     * Set only once onCreateDialog reaches the names list section. onCancel uses it to choose
     * between a negative report and the wizard back report.
     */
    private boolean listOfNamesShown = false;
    /**
     * Row models for the checkbox list built from string_names. The deselect and select buttons
     * change these objects, then bind a fresh adapter so the rows redraw.
     */
    private List<ChBoxListOption> chboxList;
    private TextView fileMessageText = null;
    private TextView Text_1 = null;
    private AutoCompleteTextView acmEditText;
    private EditText mEditText;
    private EditText mEditText_1;
    private EditText mEditText_2;
    private EditText mEditText_3;
    private EditText mEditText_4;
    private EditText mEditText_a;
    private EditText mEditText_b;
    private ListView prjCreateList = null;
    private CheckBox prjCreateLCheckBox = null;
    private Button buttonLeft = null;
    private Button buttonRight = null;
    private Button button3 = null;
    private View view = null;
    /**
     * Directory of the team CSV files, taken from create_team_2; the ADD handler joins it with the
     * team file name.
     */
    private String teamsDir = "";
    private CheckBox settingTriggerDevCheckBox = null;
    private CheckBox settingBtTestCheckBox = null;
    private CheckBox settingSaveTimesIntCheckBox = null;
    private EditText etUserName;
    private EditText etPassword;
    /**
     * Password read from the user table. It replaces the masked placeholder on save, so an
     * untouched password field keeps the stored value.
     */
    private String sStoredPassword = "";
    /**
     * Context of the inflated view, set by the branches that later show toasts or open DBAdapter
     * or DBSync with it.
     */
    private Context c;
    private int list_type = 0; // how onItemClick reports a tap: 0 index, 1 item text, 2 name index, 3 item index

    /**
     * Current checkbox adapter. Every handler that reads check states goes through getItem on this
     * field, so it is reassigned whenever chboxList is bound again.
     */
    ChBoxListArrayAdapter listArrayAdapter = null;

    private TextView tvTime;
    private EditText etTime;
    private EditText activityNameEdit = null;
    private EditText activityDescEdit = null;
    private CheckBox enableTorsoDetectionChBox = null;
    private CheckBox showTimeSinceLastAttChBox = null;

    private ListView btSettingsDevicesList = null;

    /**
     * Empty until a device row is tapped; the select button will not proceed while it is empty.
     */
    private String selectedBTDevice = "";

    /**
     * Current spinner choices. The spinner listeners update them, they are seeded right after the
     * adapters are set, and they are copied into args on confirm.
     */
    private String selActSpin;
    private String selOptSpin;
    private String selActTypeSpin;

    /**
     * Contract the host activity must meet. Both callbacks receive this fragment, and the host
     * tells outcomes apart by the keys this dialog wrote into its arguments.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Host activity, cast in onAttach. Every button, tap and cancel path reports through it before
     * dismissing.
     */
    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The arguments must be set before the dialog is shown, because args is dereferenced on
        // the very next checks.
        args = getArguments();

        mSelectedItems.clear();

        // Asks a yes/no question whose text is the newBTSession value. The answer is carried only
        // by which callback runs; nothing is written to args.
        if (args.containsKey("newBTSession")){
            AlertDialog dialog1 = null;
            String header = "NOTIFICATION";
            String text = args.getString("newBTSession");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("NO");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buttons in a custom layout do not close the dialog by themselves, so each
                    // handler reports to the host first and then calls exitDialog.
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("YES");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if (args.containsKey("btdevTimeout")){
            AlertDialog dialog1 = null;
            String header = "NOTIFICATION";
            String text = args.getString("btdevTimeout");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("NO");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("YES");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if (args.containsKey("activity_edit_details_description")) {
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.activity_edit_description, null);
            builder.setView(view);

            this.c = view.getContext();
            activityNameEdit = (EditText) view.findViewById(R.id.activityEditDescNameEditText);
            activityNameEdit.setText(args.getString("activity_details_activity_name"));
            activityDescEdit = (EditText) view.findViewById(R.id.activityEditDescDescEditText);
            activityDescEdit.setText(args.getString("activity_edit_details_description"));
            enableTorsoDetectionChBox = (CheckBox) view.findViewById(R.id.activityEditDescEnableTorsoDetect);
            enableTorsoDetectionChBox.setChecked(args.getBoolean("torso_detection"));
            showTimeSinceLastAttChBox = (CheckBox) view.findViewById(R.id.activityEditDescShowTimeSinceLastAtt);
            showTimeSinceLastAttChBox.setChecked(args.getBoolean("show_time_since_last"));

            buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.chbox_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = activityNameEdit.getText().toString();
                    String descr = activityDescEdit.getText().toString();
                    // The name and description are stored before validation, so even a rejected
                    // attempt leaves the edited text in args. The two flags are written only once
                    // both checks pass.
                    args.putString("activity_details_activity_name", name);
                    args.putString("activity_edit_details_description", descr);
                    // Allowed lengths are 1 to 50 characters for the name and up to 300 for the
                    // description. For example, a 51-character name shows the toast and returns
                    // without dismissing, so the user can correct it.
                    if ((name.length() < 1) || (name.length() > 50)) {
                        makeToast("Name length should be between 1 and 50 characters!");
                    } else if (descr.length() > 300) {
                        makeToast("Description should be max 300 characters!");
                    } else {
                        args.putBoolean("torso_detection", enableTorsoDetectionChBox.isChecked());
                        args.putBoolean("show_time_since_last", showTimeSinceLastAttChBox.isChecked());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("paired_devices_for_simple_mode_more")){
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.bluetooth_settings_layout, null);
            builder.setView(view);

            btDevicesList = args.getStringArray("paired_bt_devices");

            fileMessageText = (TextView) view.findViewById(R.id.bt_set_label);
            fileMessageText.setText("BLUETOOTH DEVICE SELECTION");
            Text_1 = (TextView) view.findViewById(R.id.bt_set_selected);

            btSettingsDevicesList = (ListView) view.findViewById(R.id.bt_set_list);

            btSettingsDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes btDevicesList directly, because the adapter below is
                    // built from the same array in the same order.
                    selectedBTDevice = btDevicesList[position];
                    Text_1.setText("Selected: " + selectedBTDevice);

                    // only the visible rows exist as child views
                    for (int i = 0; i < btSettingsDevicesList.getChildCount(); i++) {
                        // Child i is the row at adapter position i plus the first visible
                        // position. With rows 4 to 9 on screen, a tap on position 6 gives child 2
                        // the first color and every other visible child the second.
                        if (i + btSettingsDevicesList.getFirstVisiblePosition() == position) {
                            btSettingsDevicesList.getChildAt(i).setBackgroundColor(Color.parseColor("#ff1f385f"));
                        } else {
                            btSettingsDevicesList.getChildAt(i).setBackgroundColor(Color.parseColor("#ff0a182d"));
                        }
                    }


                }
            });


            // Copies the array into a list for the adapter. A missing paired_bt_devices key gives
            // a null array, which fails here.
            ArrayList<String> customList = new ArrayList<String>();
            for(int i =0; i < btDevicesList.length; i++){
                customList.add(btDevicesList[i]);
            }
            ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_bt, customList);
            btSettingsDevicesList.setAdapter(listArrayAdapter);


            buttonLeft = (Button) view.findViewById(R.id.bt_set_button);
            buttonLeft.setText(R.string.bluetooth_settings_select_device);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedBTDevice starts empty, so pressing select before tapping a row only
                    // shows the toast.
                    if(selectedBTDevice.equals("")){
                        makeToast("Please select IxvoTra device first");
                    } else {
                        args.putString("confirm_selected_bt_device_for_simple_mode", selectedBTDevice);
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                }
            });

            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("paired_devices_for_simple_mode_none")){
            AlertDialog dialog1 = null;
            String header = "PAIRED DEVICES";
            String text = args.getString("confirmationText");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setVisibility(View.GONE);
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("OK");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("confirmStartSimpleMeasurement")){
            AlertDialog dialog1 = null;
            String header = "CONFIRMATION";
            String text = args.getString("confirmationText");
            View view = View.inflate(getActivity(), R.layout.simple_dialog_2, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("confirm_start_simple_measurement", 0);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            button3 = (Button) view.findViewById(R.id.simple_setup_button);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("confirm_start_simple_measurement", 1);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("confirmation_for_selected_start_option")){
            AlertDialog dialog1 = null;
            String header = "MODE SELECTION";
            String text = args.getString("confirmationText");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("SIMPLE");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("functional_mode", 21);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("ADVANCED");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("functional_mode", 22);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("confirmationText")){
            AlertDialog dialog1 = null;
            String header = "CONFIRMATION";
            String text = args.getString("confirmationText");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("CANCEL");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("YES");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("no_btdev")){
            AlertDialog dialog1 = null;
            String header = "NOTIFICATION";
            String text = args.getString("no_btdev");
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("NO");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("YES");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("btdev_settings", 1);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("camera_settings")){
            View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
            builder.setView(view);

            fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
            fileMessageText.setText(R.string.photofinish_select_trigger_type);

            prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
            prjCreateList.setOnItemClickListener(this);

            list_items = new String[args.getInt("camera_settings")];
            list_items = args.getStringArray("camera_params");

            list_type = 3;
            ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
            prjCreateList.setAdapter(listArrayAdapter);

            buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
            buttonLeft.setVisibility(View.INVISIBLE);

            AlertDialog dialog2 = builder.create();
            return dialog2;
        }
        else if(args.containsKey("create_new_activity_type")){
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.create_new_activity_type, null);
            builder.setView(view);

            this.c = view.getContext();

            ArrayList<String> activityTypesList = new ArrayList<>();
            activityTypesList.add("BT Gates");
            activityTypesList.add("Beep Test");
            activityTypesList.add("Photo Finish");
            activityTypesList.add("Photo Finish + Gates");

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.custom_dropdown_devsetup_spinner_item,activityTypesList);
            Spinner selectActivityTypeSpinner = (Spinner) view.findViewById(R.id.chooseActivityTypeSpinner);
            selectActivityTypeSpinner.setAdapter(adapter1);

            selectActivityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
                    selActTypeSpin = parent.getSelectedItem().toString();
                }

                public void onNothingSelected(AdapterView<?> parent){
                }
            });
            // Seeds the choice from the spinner's current item, the first entry, so NEXT has a
            // value even if the selection listener has not fired yet.
            selActTypeSpin = selectActivityTypeSpinner.getSelectedItem().toString();

            buttonLeft = (Button) view.findViewById(R.id.activity_type_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.activity_type_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putString("create_new_activity_type", selActTypeSpin);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });


            dialog1 = builder.create();

            return dialog1;
        }
        else if(args.containsKey("email_results_options")){
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.email_results_options, null);
            builder.setView(view);

            this.c = view.getContext();

            buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.chbox_selected_button); // currently set to selected
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("email_results_options", 0);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            button3 = (Button) view.findViewById(R.id.chbox_all_button); // currently set to all
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("email_results_options", 1);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            // When team_and_act_selected is 0 or absent (getInt yields 0 for a missing key), only
            // the all option and back remain.
            if(args.getInt("team_and_act_selected") == 0){
                buttonRight.setVisibility(View.GONE);
            }
            dialog1 = builder.create();

            return dialog1;
        }
        else if(args.containsKey("results_view_settings")){
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.results_view_settings, null);
            builder.setView(view);

            this.c = view.getContext();

            ArrayList<String> list1 = new ArrayList<>();

            // A database failure is only printed. The spinner then holds whatever names were read
            // before the failure, possibly none.
            try{
                DBAdapter dba = new DBAdapter(c);
                dba.open();

                Cursor mCursor = dba.getAllActivities();
                String sActName = "";
                if(mCursor.moveToFirst()){
                    do{
                        int cInd = mCursor.getColumnIndex("ActivityName");
                        sActName = mCursor.getString(cInd);
                        list1.add(sActName);
                    } while(mCursor.moveToNext());
                }

                dba.close();
            } catch(Exception e){
                e.printStackTrace();
            }

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.custom_dropdown_devsetup_spinner_item,list1);
            Spinner selectActivitySpinner = (Spinner) view.findViewById(R.id.resultsViewSelectActivitySpinner);
            selectActivitySpinner.setAdapter(adapter1);

            selectActivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
                    selActSpin = parent.getSelectedItem().toString();
                }

                public void onNothingSelected(AdapterView<?> parent){
                }
            });

            // The chosen option is returned as this exact text, not as an index.
            String[] list2 = new String[2];
            list2[0] = "Finish times only";
            list2[1] = "Finish + checkpoints";


            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(c, R.layout.custom_dropdown_devsetup_spinner_item,list2);
            Spinner selectOptionSpinner = (Spinner) view.findViewById(R.id.resultsViewSelectOptionSpinner);
            selectOptionSpinner.setAdapter(adapter2);

            selectOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
                    selOptSpin = parent.getSelectedItem().toString();
                }

                public void onNothingSelected(AdapterView<?> parent){
                }
            });

            // With no activities in the database the spinner has no selected item, so
            // getSelectedItem() returns null and the activity name is left empty.
            Object selActItem = selectActivitySpinner.getSelectedItem();
            selActSpin = (selActItem != null) ? selActItem.toString() : "";
            // Seeds the option with the first entry, so NEXT has a value before any selection
            // event.
            selOptSpin = selectOptionSpinner.getSelectedItem().toString();

            buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.chbox_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("results_view_settings", 1);
                    args.putString("result_view_selected_activity", selActSpin);
                    args.putString("result_view_selected_option", selOptSpin);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });

            dialog1 = builder.create();

            return dialog1;
        }
        else if(args.containsKey("demo_mode_active_in_bt_settings")){
            AlertDialog dialog1 = null;
            String header = "DEMO MODE";
            String text = "You are currently in demo mode. \nPlease restart the application to enter normal mode.";
            View view = View.inflate(getActivity(), R.layout.simple_dialog_1, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_next_button);
            buttonLeft.setText("OK");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if(args.containsKey("no_paired_devices_found")){
            AlertDialog dialog1 = null;
            String header = "NO DEVICES FOUND";
            String text = "No paired IxvoTra bluetooth devices found...\n" +
                    "To add a device, go to android settings menu.";
            View view = View.inflate(getActivity(), R.layout.simple_dialog, null);
            builder.setView(view);
            fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
            fileMessageText.setText(header);
            Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
            Text_1.setText(text);
            buttonLeft = (Button) view.findViewById(R.id.simple_back_button);
            buttonLeft.setText("OK");
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("demo_mode", 0);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.simple_next_button);
            buttonRight.setText("DEMO MODE");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("demo_mode", 1);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            dialog1 = builder.create();
            return dialog1;
        }
        else if (args.containsKey("edit_heart_rates")) {
            AlertDialog dialog1 = null;
            int[] heart_rates = args.getIntArray("edit_heart_rates");
            View view = View.inflate(getActivity(), R.layout.heart_rates_edit_layout, null);
            builder.setView(view);

            mEditText_a = (EditText) view.findViewById(R.id.hr_edit_a);
            mEditText_a.setText(Integer.toString(heart_rates[5]));
            mEditText_b = (EditText) view.findViewById(R.id.hr_edit_b);
            mEditText_b.setText(Integer.toString(heart_rates[6]));

            mEditText = (EditText) view.findViewById(R.id.hr_edit_1);
            mEditText.setText(Integer.toString(heart_rates[0]));
            mEditText_1 = (EditText) view.findViewById(R.id.hr_edit_2);
            mEditText_1.setText(Integer.toString(heart_rates[1]));
            mEditText_2 = (EditText) view.findViewById(R.id.hr_edit_3);
            mEditText_2.setText(Integer.toString(heart_rates[2]));
            mEditText_3 = (EditText) view.findViewById(R.id.hr_edit_4);
            mEditText_3.setText(Integer.toString(heart_rates[3]));
            mEditText_4 = (EditText) view.findViewById(R.id.hr_edit_5);
            mEditText_4.setText(Integer.toString(heart_rates[4]));

            Text_1 = (TextView) view.findViewById(R.id.vo2max_text);
            // The VO2 line is shown only when vo2_max is 1. Otherwise it is invisible, though the
            // watchers below still update its text.
            if(1 == args.getInt("vo2_max")){
                try {
                    // Parse or calculation errors are swallowed, leaving the text as the layout
                    // defined it.
                    int first = Integer.parseInt(mEditText_a.getText().toString());
                    int second = Integer.parseInt(mEditText_b.getText().toString());
                    Text_1.setText("VO2 Max: ".concat(TableMainLayout.calculateVO2MAX(first, second)));
                }catch (Exception e){}
            } else {
                Text_1.setVisibility(View.INVISIBLE);
            }


            // Recomputes VO2 Max after every edit of either input. While one field is empty or
            // non-numeric, the parse throws and the last shown value stays.
            mEditText_a.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int first = Integer.parseInt(mEditText_a.getText().toString());
                        int second = Integer.parseInt(mEditText_b.getText().toString());
                        Text_1.setText("VO2 Max: ".concat(TableMainLayout.calculateVO2MAX(first, second)));
                    }catch (Exception e){}
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            mEditText_b.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int first = Integer.parseInt(mEditText_a.getText().toString());
                        int second = Integer.parseInt(mEditText_b.getText().toString());
                        Text_1.setText("VO2 Max: ".concat(TableMainLayout.calculateVO2MAX(first, second)));
                    }catch (Exception e){}
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });


            buttonRight = (Button) view.findViewById(R.id.hr_finish);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each field is parsed on its own, so one empty or invalid entry becomes 0
                    // without affecting the others. For example, an empty first VO2 field with 40
                    // in the second gives hr[5] 0 and hr[6] 40. The array goes back under
                    // heart_rates, not under the edit_heart_rates input key.
                    int hr[] = new int[7];
                    try {
                        hr[0] = Integer.parseInt(mEditText.getText().toString());
                    } catch (Exception e) {
                        hr[0] = 0;
                    }
                    try {
                        hr[1] = Integer.parseInt(mEditText_1.getText().toString());
                    } catch (Exception e) {
                        hr[1] = 0;
                    }
                    try {
                        hr[2] = Integer.parseInt(mEditText_2.getText().toString());
                    } catch (Exception e) {
                        hr[2] = 0;
                    }
                    try {
                        hr[3] = Integer.parseInt(mEditText_3.getText().toString());
                    } catch (Exception e) {
                        hr[3] = 0;
                    }
                    try {
                        hr[4] = Integer.parseInt(mEditText_4.getText().toString());
                    } catch (Exception e) {
                        hr[4] = 0;
                    }
                    try {
                        hr[5] = Integer.parseInt(mEditText_a.getText().toString());
                    } catch (Exception e) {
                        hr[5] = 0;
                    }
                    try {
                        hr[6] = Integer.parseInt(mEditText_b.getText().toString());
                    } catch (Exception e) {
                        hr[6] = 0;
                    }
                    args.putIntArray("heart_rates", hr);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });

            dialog1 = builder.create();
            return dialog1;
        }
        //settings_layout
        else if (args.containsKey("activity_create_options")) {
            AlertDialog dialog1 = null;
            View view = View.inflate(getActivity(), R.layout.settings_layout, null);
            builder.setView(view);

            this.c = view.getContext();
            TextView title = (TextView) view.findViewById(R.id.prjCreateChboxText);
            title.setText("Activity options");

            settingTriggerDevCheckBox = (CheckBox) view.findViewById(R.id.settingTriggerDevCheckBox);
            settingTriggerDevCheckBox.setText("Multiple consecutive sprint test");

            settingBtTestCheckBox = (CheckBox) view.findViewById(R.id.settingBtTestCheckBox);
            settingBtTestCheckBox.setText("Show time since last attempt");
            settingSaveTimesIntCheckBox = (CheckBox) view.findViewById(R.id.settingSaveTimesIntCheckBox);
            settingSaveTimesIntCheckBox.setText("Enable torso detection");
            tvTime = (TextView) view.findViewById(R.id.settingUserNameLabel);
            etTime = (EditText) view.findViewById(R.id.settingUserNameEdit);

            tvTime.setVisibility(View.GONE);
            etTime.setVisibility(View.GONE);
            TextView header3 = (TextView) view.findViewById(R.id.settingPasswordLabel);
            header3.setVisibility(View.GONE);
            EditText edit3 = (EditText) view.findViewById(R.id.settingPasswordEdit);
            edit3.setVisibility(View.GONE);
            Button demoButt = (Button) view.findViewById(R.id.demo_mode_button);
            demoButt.setVisibility(View.GONE);

            //Multiple consecutive sprint test
            settingTriggerDevCheckBox.setChecked(args.getBoolean("act_typ_spr_40"));
            // Ticking the sprint option reveals the milliseconds field and refills it from
            // timeInMilliseconds, discarding anything typed before it was unticked.
            settingTriggerDevCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tvTime.setVisibility(View.VISIBLE);
                        etTime.setVisibility(View.VISIBLE);
                        tvTime.setText("Time in milliseconds");
                        etTime.setText(Integer.toString(args.getInt("timeInMilliseconds")));
                    } else {
                        tvTime.setVisibility(View.GONE);
                        etTime.setVisibility(View.GONE);
                    }
                }
            });
            //Show time since last attempt
            settingBtTestCheckBox.setChecked(args.getBoolean("show_time_since_last_attempt"));
            //Enable torso detection
            settingSaveTimesIntCheckBox.setChecked(args.getBoolean("enable_torso_detection"));

            // Applies the same visibility rule once at creation. setChecked above ran before the
            // listener was attached, so it did not trigger the listener.
            if (!settingTriggerDevCheckBox.isChecked()) {
                tvTime.setVisibility(View.GONE);
                etTime.setVisibility(View.GONE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                etTime.setVisibility(View.VISIBLE);
                tvTime.setText("Time in milliseconds");
                etTime.setText(Integer.toString(args.getInt("timeInMilliseconds")));
            }

            buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            buttonRight = (Button) view.findViewById(R.id.chbox_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putBoolean("act_typ_spr_40_checked", settingTriggerDevCheckBox.isChecked());
                    // The time is validated and returned only while the sprint option is ticked.
                    // For example, 999999 is accepted as pass_time_sprint_test, 1000000 shows the
                    // limit toast, and an empty or non-numeric field shows the number toast. Both
                    // early returns skip dismissal, so the dialog stays open for a correction.
                    if (settingTriggerDevCheckBox.isChecked()) {
                        try {
                            int time = Integer.parseInt(etTime.getText().toString());
                            if (time >= 1000000) {
                                Toast.makeText(c, "Time should be smaller than 1000 seconds", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            args.putInt("pass_time_sprint_test", time);
                        } catch (NumberFormatException e) {
                            Toast.makeText(c, "Please enter valid number", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    args.putBoolean("act_shw_tm_snc_lst_att", settingBtTestCheckBox.isChecked());
                    args.putBoolean("act_enable_torso_detection", settingSaveTimesIntCheckBox.isChecked());
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });

            dialog1 = builder.create();

            return dialog1;
        }
        else if (!args.containsKey("general_settings") && !args.containsKey("username_and_password")) {
            // Both buttons report positive with new_workspace 1. Back adds workspace_cancel and
            // create adds workspace_name, so the key that is present tells them apart.
            if(args.containsKey("new_workspace")) {
                AlertDialog dialog1 = null;
                View view = View.inflate(getActivity(), R.layout.prj_create_edit_layout, null);
                builder.setView(view);

                fileMessageText = (TextView) view.findViewById(R.id.prj_name_label);
                fileMessageText.setText(R.string.new_working_dir_header);

                mEditText = (EditText) view.findViewById(R.id.prj_name_edit);
                mEditText.setText("");

                buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putInt("new_workspace", 1);
                        args.putString("workspace_cancel", "");
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                buttonRight.setText(R.string.new_working_dir_create_button);
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putInt("new_workspace", 1);
                        args.putString("workspace_name", mEditText.getText().toString());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });


                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("edit_text_input")){
                AlertDialog dialog1 = null;
                View view = View.inflate(getActivity(), R.layout.ac_prj_create_edit_layout, null);
                builder.setView(view);

                fileMessageText = (TextView) view.findViewById(R.id.prj_name_label);
                fileMessageText.setText(args.getString("edit_text_input"));
                acmEditText = (AutoCompleteTextView) view.findViewById(R.id.prj_name_edit);

                if(args.containsKey("names_string_array") ){
                    namesStringArray = args.getStringArray("names_string_array");
                    ArrayAdapter<String> arrAdapt = new ArrayAdapter<String>(view.getContext(), R.layout.custom_dropdown_devsetup_spinner_item, namesStringArray);
                    acmEditText.setAdapter(arrAdapt);
                }

                buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                buttonLeft.setText("BACK");
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BACK returns an empty edit_text_string with a negative report; ADD
                        // returns the typed text with a positive one.
                        args.putString("edit_text_string", "");
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                buttonRight.setText("ADD");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("edit_text_string", acmEditText.getText().toString());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                // Button captions and the prefilled text depend on exact label matches. A label
                // not listed here keeps BACK and ADD with an empty field.
                if(args.getString("edit_text_input").equals("Enter team name")){
                    buttonRight.setText("DONE");
                }

                if(args.getString("edit_text_input").equals("Edit team name")){
                    buttonLeft.setText("CANCEL");
                    buttonRight.setText("OK");
                    // The prefill key is the same one listButtonPressed fills when EditTeam is
                    // chosen.
                    acmEditText.setText(args.getString("change_name_for_current_selected_team_name"));
                }
                else if(args.getString("edit_text_input").equals("Edit athlete name")){
                    buttonLeft.setText("CANCEL");
                    buttonRight.setText("OK");
                    acmEditText.setText(args.getString("change_name_for_current_selected_athlete_name"));
                }

                if(args.getString("edit_text_input").equals("Edit gate setup name")){
                    buttonLeft.setText("CANCEL");
                    buttonRight.setText("OK");
                    acmEditText.setText(args.getString("change_name_for_current_selected_gate_setup_name"));
                }




                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("session_name_input")) {
                AlertDialog dialog1 = null;
                View view = View.inflate(getActivity(), R.layout.prj_create_edit_layout, null);
                builder.setView(view);

                fileMessageText = (TextView) view.findViewById(R.id.prj_name_label);
                fileMessageText.setText(R.string.bt_device_new_session_name);

                mEditText = (EditText) view.findViewById(R.id.prj_name_edit);
                mEditText.setText(args.getString("session_name_input"));

                buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                buttonLeft.setText("Cancel (default)");
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("session_name_string", "CANCEL");
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                buttonRight.setText("Set");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("session_name_string", mEditText.getText().toString());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });


                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("activation_input")) {
                AlertDialog dialog1 = null;
                View view = View.inflate(getActivity(), R.layout.activation_dialog_layout, null);
                builder.setView(view);

                mEditText = (EditText) view.findViewById(R.id.login_email_edit_act);
                mEditText_1 = (EditText) view.findViewById(R.id.login_act_edit);
                mEditText_1.setText(args.getString("activation_input"));

                buttonLeft = (Button) view.findViewById(R.id.act_cancel_button);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.activate_button);
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("login_input_a", mEditText.getText().toString());
                        args.putString("activation_input",mEditText_1.getText().toString());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                dialog1 = builder.create();

                return dialog1;
            }
            else if (args.containsKey("sessionEnd")) {
                AlertDialog dialog1 = null;

                View view = View.inflate(getActivity(), R.layout.simple_dialog_1, null);
                builder.setView(view);
                fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
                fileMessageText.setText("ALL TIMES SET");
                Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
                Text_1.setText(args.getString("sessionEnd"));
                buttonRight = (Button) view.findViewById(R.id.simple_next_button);
                buttonRight.setText("OK");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("simpleString")){
                builder.setTitle("Best time:");
                builder.setMessage(args.getString("simpleString"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                            }
                        });

                AlertDialog dialog = builder.create();
                return dialog;
            }
            else if(args.containsKey("devAssignment")){
                AlertDialog dialog1 = null;
                String header = "NOTIFICATION";
                String text = args.getString("devAssignment");
                View view = View.inflate(getActivity(), R.layout.simple_dialog_1, null);
                builder.setView(view);
                fileMessageText = (TextView) view.findViewById(R.id.simpleDialogHeader);
                fileMessageText.setText(header);
                Text_1 = (TextView) view.findViewById(R.id.simpleDialogText);
                Text_1.setText(text);
                buttonRight = (Button) view.findViewById(R.id.simple_next_button);
                buttonRight.setText("OK");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                dialog1 = builder.create();
                return dialog1;

            }
            else if(args.containsKey("prj_details")){
                builder.setTitle("Project details:");
                builder.setMessage(args.getString("prj_details"))
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                            }
                        });

                AlertDialog dialog = builder.create();
                return dialog;
            }
            else if(args.containsKey("act_info")){
                AlertDialog dialog1 = null;
                view = View.inflate(getActivity(), R.layout.activation_info_layout, null);
                builder.setView(view);

                fileMessageText = (TextView) view.findViewById(R.id.act_info_text);
                fileMessageText.setText(args.getString("act_info"));

                buttonLeft = (Button) view.findViewById(R.id.act_back);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.new_activation);
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putInt("new_activation", 1);
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("create_team_1")){
                AlertDialog dialog1 = null;
                view = View.inflate(getActivity(), R.layout.prj_create_edit_layout, null);
                builder.setView(view);

                TextView header = (TextView) view.findViewById(R.id.prj_name_label);
                header.setText("ENTER TEAM NAME");

                mEditText = (EditText) view.findViewById(R.id.prj_name_edit);
                mEditText.setHint(R.string.create_team_hint1);

                buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                buttonLeft.setText("BACK");
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("create_team_1", "0");
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                buttonRight.setText("CONTINUE");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putString("create_team_1", mEditText.getText().toString());
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("create_team_2")){
                AlertDialog dialog1 = null;
                view = View.inflate(getActivity(), R.layout.prj_create_edit_layout, null);
                builder.setView(view);

                TextView header = (TextView) view.findViewById(R.id.prj_name_label);
                header.setText("ENTER RUNNER NAME");
                teamsDir = args.getString("create_team_2");
                mEditText_1 = (EditText) view.findViewById(R.id.prj_name_edit);
                mEditText_1.setHint(R.string.create_team_hint2);

                buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                buttonLeft.setText("BACK");
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        args.putInt("team_created", 1);
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });
                buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                buttonRight.setText("ADD");
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty runner name shows the toast and writes nothing.
                        if (0 != mEditText_1.getText().toString().length()) {
                            String filename = args.getString("team_name");
                            // The file name is cut at its first dot and given a csv extension. For
                            // example, Sprinters.v2.txt becomes Sprinters.csv, and Team A becomes
                            // Team A.csv.
                            if (filename.contains(".")) {
                                filename = filename.substring(0, filename.indexOf(".")).concat(".csv");
                            } else {
                                filename = filename.concat(".csv");
                            }
                            String to_path = teamsDir.concat(File.separator).concat(filename);

                            try {
                                File prj_file = new File(to_path);
                                if (!prj_file.exists()) {
                                    prj_file.createNewFile();
                                }

                                // Append mode keeps the earlier runners, and each name is written
                                // on its own line.
                                FileWriter fw = new FileWriter(prj_file, true);
                                BufferedWriter out = new BufferedWriter(fw);
                                out.write(mEditText_1.getText().toString() + "\n");
                                out.flush();
                                out.close();

                                String[] paths = {to_path};
                                // Passes the path to the media scanner so the new or longer file
                                // is indexed by the media store.
                                MediaScannerConnection.scanFile(view.getContext(), paths, null, null);
                                mEditText_1.setText("");
                            } catch (Exception e) {
                                // Any failure in creating, writing or scanning only shows a toast;
                                // the dialog stays open.
                                Toast.makeText(view.getContext(), "Error writing to team file!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(view.getContext(), "File name and runner name must be set!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog1 = builder.create();

                return dialog1;
            }
            else if(args.containsKey("create_project")){
                if (args.containsKey("project_types")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_select_prj_type_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("project_types").length];
                    list_items = args.getStringArray("project_types");
                    // list_type 0 makes a tap return the row position as int_arg.
                    list_type = 0;
                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("beep_types")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_beep_type_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("beep_types").length];
                    list_items = args.getStringArray("beep_types");

                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);
                    // list_type 1 makes a tap return the row's text as string_arg. Setting it
                    // after the adapter does not matter, because taps can only arrive once the
                    // dialog is shown.
                    list_type = 1;

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("single_types")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_single_type_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("single_types").length];
                    list_items = args.getStringArray("single_types");

                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);
                    list_type = 1;

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("dual_types")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_dual_type_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("dual_types").length];
                    list_items = args.getStringArray("dual_types");

                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);
                    list_type = 1;

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("photo_finish_type")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_chbox_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateChboxText);
                    fileMessageText.setText(R.string.create_photofinish_type_header);

                    prjCreateLCheckBox = (CheckBox) view.findViewById(R.id.prjCreateLCheckBox);
                    prjCreateLCheckBox.setText(R.string.create_photofinish_type_chbox);

                    buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });
                    buttonRight = (Button) view.findViewById(R.id.chbox_next_button);
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            if (prjCreateLCheckBox.isChecked()) {
                                args.putInt("int_arg", 1);
                            } else {
                                args.putInt("int_arg", 0);
                            }
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("drills")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_select_drill_type_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("drills").length];
                    list_items = args.getStringArray("drills");
                    list_type = 0;
                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("project_names")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_list_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prjCreateListText);
                    fileMessageText.setText(R.string.create_select_drill_runner_header);

                    prjCreateList = (ListView) view.findViewById(R.id.prjCreateList);
                    prjCreateList.setOnItemClickListener(this);

                    list_items = new String[args.getStringArray("project_names").length];
                    list_items = args.getStringArray("project_names");
                    list_type = 0;
                    ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.custom_list_item_newprj, list_items);
                    prjCreateList.setAdapter(listArrayAdapter);

                    buttonLeft = (Button) view.findViewById(R.id.prjCreateListBack);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog2 = builder.create();
                    return dialog2;

                } else if (args.containsKey("prj_name")) {
                    View view = View.inflate(getActivity(), R.layout.prj_create_edit_layout, null);
                    builder.setView(view);

                    fileMessageText = (TextView) view.findViewById(R.id.prj_name_label);
                    fileMessageText.setText(R.string.create_enter_group_name_header);
                    mEditText = (EditText) view.findViewById(R.id.prj_name_edit);
                    mEditText.setText(args.getString("prj_name"));
                    // Places the cursor after the prefilled name.
                    mEditText.setSelection(mEditText.getText().length());

                    buttonLeft = (Button) view.findViewById(R.id.prj_name_back);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    buttonRight = (Button) view.findViewById(R.id.prj_create_finish);
                    buttonRight.setText(R.string.create_wizard_next);
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            // The typed name travels in the same string_arg key that the back
                            // button fills with backDialogClicked.
                            args.putString("string_arg", mEditText.getText().toString());
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    AlertDialog dialog1 = builder.create();
                    return dialog1;
                }
            }
            // From here on the dialog is the names list. Marking it changes onCancel to a negative
            // report with backPressedNamesList 1.
            listOfNamesShown = true;
            if(args.containsKey("chb_mode")){
                if(1 == args.getInt("chb_mode")){
                    checkboxMode = true;
                } else {
                    checkboxMode = false;
                }
            } else {
                checkboxMode = false;
            }

            // result and names_cnt together size the name and check arrays. A non-empty result
            // turns the plain pick list into a list for choosing the name that gets this time.
            if(args.containsKey("result") && args.containsKey("names_cnt")){
                names_cnt = args.getInt("names_cnt");
                namesArray = new String[names_cnt];
                checkedItems = new boolean[names_cnt];
                String header = "SELECT FROM TEAM";
                // db_names_list chooses the layout that carries the team action spinner used
                // further down.
                if (args.containsKey("db_names_list")) {
                    view = View.inflate(getActivity(), R.layout.db_list_dialog, null);
                } else {
                    view = View.inflate(getActivity(), R.layout.list_dialog, null);
                }

                builder.setView(view);
                fileMessageText = (TextView) view.findViewById(R.id.listDialogHeader);
                prjCreateList = (ListView) view.findViewById(R.id.listDialogList);
                prjCreateList.setOnItemClickListener(this);

                // The header text reflects the context: picking from another team, editing a named
                // team, or building a new one.
                if(args.containsKey("select_from_team")){
                    TextView teamEditTeamName = (TextView) view.findViewById(R.id.editTeamDialogTeamName);
                    teamEditTeamName.setText(args.getString("team_name"));
                    fileMessageText.setText("Add selected athletes to new team");
                }
                else if(args.containsKey("team_name")){
                    TextView teamEditTeamName = (TextView) view.findViewById(R.id.editTeamDialogTeamName);
                    teamEditTeamName.setText(args.getString("team_name"));
                    fileMessageText.setText("Edit team/Select athlete presence");
                } else{
                    fileMessageText.setText("Add/Select athletes for new team");
                }

                // Outside checkbox mode, an empty result only retitles the list. A non-empty one
                // inflates list_dialog_times and sets it on the builder again, so the later view
                // replaces the earlier one, and the header and list fields are pointed at it.
                if(!checkboxMode) {
                    if (args.getString("result").length() == 0) {
                        fileMessageText.setText("SELECT ATHLETE");
                    } else {
                        header = "Select name for time: " + args.getString("result");
                        view = View.inflate(getActivity(), R.layout.list_dialog_times, null);
                        builder.setView(view);
                        fileMessageText = (TextView) view.findViewById(R.id.listDialogHeader);
                        prjCreateList = (ListView) view.findViewById(R.id.listDialogList);
                        prjCreateList.setOnItemClickListener(this);
                        fileMessageText.setText(header);
                    }
                }

                // inclusions replaces the freshly sized array and must hold at least names_cnt
                // values. For example, names_cnt 3 with inclusions 1,0,1 gives checkedItems
                // true,false,true and mSelectedItems 0,2. Without inclusions, every name starts
                // checked.
                if(args.containsKey("inclusions")){
                    NamesInclusions = new int[(names_cnt)];
                    NamesInclusions = args.getIntArray("inclusions");
                    for(int i = 0; i < namesArray.length; i++){
                        namesArray[i] = "";
                        if(1 == NamesInclusions[i]){
                            checkedItems[i] = true;
                            mSelectedItems.add(i);
                        }
                        else{
                            checkedItems[i] = false;
                        }
                    }
                }
                else{
                    for(int i =0; i < namesArray.length; i++){
                        namesArray[i] = "";
                        checkedItems[i] = true;
                        mSelectedItems.add(i);
                    }
                }
            }
            else{
                // Without result and names_cnt no check states are prepared, so the string_names
                // loop below, which reads checkedItems, needs those keys as well.
                if(args.containsKey("db_names_list")){
                    view = View.inflate(getActivity(), R.layout.db_list_dialog, null);
                } else{
                    view = View.inflate(getActivity(), R.layout.list_dialog, null);
                }
                builder.setView(view);
                fileMessageText = (TextView) view.findViewById(R.id.listDialogHeader);
                fileMessageText.setText("SELECT FROM TEAM");
                prjCreateList = (ListView) view.findViewById(R.id.listDialogList);
                prjCreateList.setOnItemClickListener(this);
            }

            // string_names replaces the placeholder names and builds one row model per name. Icons
            // are decoded only in checkbox mode with icons_paths, whose entries must match the
            // names by index. A missing file leaves that row without a bitmap.
            if(args.containsKey("string_names")){
                namesArray = args.getStringArray("string_names");
                chboxList = new ArrayList<ChBoxListOption>();
                for (int i=0; i < namesArray.length; i++) {
                    if(!checkboxMode){
                        chboxList.add(new ChBoxListOption(namesArray[i], checkedItems[i], null, null));
                    } else if(args.containsKey("icons_paths")){
                        String[] icons_paths = args.getStringArray("icons_paths");
                        Bitmap bitmap = null;
                        File f =  new File(icons_paths[i]);
                        BitmapFactory.Options options;
                        options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        chboxList.add(new ChBoxListOption(namesArray[i], checkedItems[i], bitmap, null));
                    } else {
                        chboxList.add(new ChBoxListOption(namesArray[i], checkedItems[i], null, null));
                    }
                }
            }
            else if(args.containsKey("string_team_names")){
                // Team names fill namesArray only; no checkbox row models are built for them.
                namesArray = args.getStringArray("string_team_names");
            }

            // Builds the team action spinner. Its row order fixes the indices listButtonPressed
            // checks: Rmv 0 and EditAth 1, then Dlt 2 and EditTeam 3 when those are offered.
            if(args.containsKey("db_names_list")){
                List<String> editTeamSpinnerList = new ArrayList<String>();
                editTeamSpinnerList.add("Rmv");
                editTeamSpinnerList.add("EditAth");
                String teamId = "";
                if(args.containsKey("team_id")){
                    teamId = args.getString("team_id");
                }
                // the demo team and simple mode do not offer team delete/rename
                if(!MainActivity.functionalModeSimpleEnabled && !teamId.equals("DeMo_TeAm0000000100000002")) {
                    editTeamSpinnerList.add("Dlt");
                    editTeamSpinnerList.add("EditTeam");
                }
                dbButtonListArrayAdapter listAdapter = new dbButtonListArrayAdapter(view.getContext(), R.layout.db_custom_list_item_button_dropdown, editTeamSpinnerList,
                        R.id.deleteRemoveFromTeamSpinner, true, "BUTTON", false,
                        9, false, false);
                listAdapter.setDropDownViewResource(R.layout.db_custom_list_item_button_dropdown);
                listAdapter.setCallback(this);
                Spinner deleteSpinnerButtons = (Spinner) view.findViewById(R.id.deleteRemoveFromTeamSpinner);
                deleteSpinnerButtons.setAdapter(listAdapter);
                deleteSpinnerButtons.setBackgroundResource(R.drawable.button_yellow_str);

                // When picking athletes from another team, the action spinner is hidden, leaving
                // the add-selected button.
                if(args.containsKey("select_from_team")){
                    deleteSpinnerButtons.setVisibility(View.GONE);
                }
            }

            // Tap-to-choose mode: through list_type 2, a tap returns its position as
            // selected_index. The result key must be present here even for team lists, because its
            // length is read further down.
            if(!checkboxMode){
                ArrayList<String> customList = new ArrayList<String>();
                for(int i =0; i < namesArray.length; i++){
                    customList.add(namesArray[i]);
                }

                // Team lists and empty results use the regular row layout; a non-empty result uses
                // the small-row layout.
                if(args.containsKey("string_team_names")){
                    CustomListArrayAdapter listArrayAdapter = new CustomListArrayAdapter(view.getContext(), R.layout.custom_list_item_icons, customList, 3);
                    prjCreateList.setAdapter(listArrayAdapter);
                }
                else if(args.getString("result").length() == 0) {
                    CustomListArrayAdapter listArrayAdapter = new CustomListArrayAdapter(view.getContext(), R.layout.custom_list_item_icons, customList, 3);
                    prjCreateList.setAdapter(listArrayAdapter);
                }
                else{
                    CustomListArrayAdapter listArrayAdapter = new CustomListArrayAdapter(view.getContext(), R.layout.custom_list_item_icons_small, customList, 3);
                    prjCreateList.setAdapter(listArrayAdapter);
                }
                list_type = 2;

                button3 = (Button) view.findViewById(R.id.listDialogDeselectButton);
                button3.setVisibility(View.GONE);

                buttonLeft = (Button) view.findViewById(R.id.listDialogBackButton);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                if(args.containsKey("string_team_names")){
                    buttonLeft.setText("BACK");
                }
                buttonRight = (Button) view.findViewById(R.id.listDialogNextButton);

                // The next button is hidden except for team lists.
                if(!args.containsKey("string_team_names")) {
                    buttonRight.setVisibility(View.GONE);
                } else{ // team list: offer adding a team from a CSV file
                    buttonRight.setText("ADD FROM FILE");
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            args.putInt("choose_team_csv_file", 1);
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });
                }

                // The add-from-team button stays only for a non-empty result.
                if(args.getString("result").length() == 0) {
                    Button addMoreButton = (Button) view.findViewById(R.id.listDialogAddFromTeam);
                    addMoreButton.setVisibility(View.GONE);
                }

                AlertDialog dialog2 = builder.create();
                return dialog2;

            } else {
                buttonLeft = (Button) view.findViewById(R.id.listDialogBackButton);
                // back_button 1 marks the activity-selection wizard step. Every row starts
                // unchecked regardless of inclusions, back sends the wizard back report, and the
                // deselect button only clears.
                if(args.containsKey("back_button") && 1 == args.getInt("back_button")){
                    fileMessageText.setText("SELECT ACTIVITIES");

                    for (int i = 0; i < namesArray.length; i++) {
                        chboxList.get(i).setChecked(false);
                    }
                    buttonLeft.setText(R.string.create_wizard_back);
						/*Project Creation Back Button*/
                    buttonLeft.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            args.putInt("prj_creation", 1);
                            args.putString("string_arg", "backDialogClicked");
                            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                            exitDialog();
                        }
                    });

                    button3 = (Button) view.findViewById(R.id.listDialogDeselectButton);
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < namesArray.length; i++) {
                                chboxList.get(i).setChecked(false);
                            }
                            // A new adapter over the same row models is bound so that the cleared
                            // checks are redrawn.
                            listArrayAdapter = new ChBoxListArrayAdapter(view.getContext(), R.layout.custom_list_item_chbox, chboxList, 2, false);
                            prjCreateList.setAdapter(listArrayAdapter);
                        }
                    });

                    listArrayAdapter = new ChBoxListArrayAdapter(view.getContext(), R.layout.custom_list_item_chbox, chboxList, 2, false);
                    prjCreateList.setAdapter(listArrayAdapter);
                } else{
                    //db_new_team_creation
                    if(args.containsKey("db_new_team_creation")) {
                        Button addMoreButton = (Button) view.findViewById(R.id.listDialogAddFromTeam);
                        addMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                args.putInt("add_from_team", 1);
                                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                                exitDialog();
                            }
                        });
                        buttonLeft.setText("ADD ONE");
                    } else if(args.containsKey("select_from_team")){
                        buttonLeft.setText("ADD SELECTED");
                    } else{
                        buttonLeft.setText("ADD");
                    }

                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking from another team returns one flag per row under
                            // selections_from_team, with select_from_team set to 1. Otherwise the
                            // button returns add_runner 1.
                            if(args.containsKey("select_from_team")){
                                boolean[] selections = new boolean[chboxList.size()];
                                Arrays.fill(selections, false);
                                for(int i = 0; i < chboxList.size(); i++) {
                                    if(listArrayAdapter.getItem(i).isChecked()) {
                                        selections[i] = true;
                                    }
                                }

                                args.putInt("select_from_team", 1);
                                args.putBooleanArray("selections_from_team", selections);
                                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                                exitDialog();
                            }
                            else{
                                args.putInt("add_runner", 1);
                                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                                exitDialog();
                            }
                        }
                    });

                    button3 = (Button) view.findViewById(R.id.listDialogDeselectButton);
                    button3.setBackgroundResource(R.drawable.deselect_all);
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							// The toggle ignores the current individual checks. From false it
							// unchecks all and becomes true; from true it checks all and becomes
							// false. The icon set each time shows what the next tap will do.
							if(selectAll){
								selectAll = false;
								button3.setBackgroundResource(R.drawable.deselect_all);
								for(int i = 0; i < namesArray.length; i++) {
									chboxList.get(i).setChecked(true);
								}
							}
							else{
								selectAll = true;
								button3.setBackgroundResource(R.drawable.select_all);
								for(int i = 0; i < namesArray.length; i++) {
									chboxList.get(i).setChecked(false);
								}
							}
                            listArrayAdapter = new ChBoxListArrayAdapter(view.getContext(), R.layout.custom_list_item_chbox, chboxList, 0, false);
                            prjCreateList.setAdapter(listArrayAdapter);
                        }
                    });

                    // With no names the toggle is made invisible, though it still takes up its
                    // space.
                    if(args.containsKey("names_cnt") && (args.getInt("names_cnt") == 0)){
                        button3.setVisibility(View.INVISIBLE);
                    }

                    listArrayAdapter = new ChBoxListArrayAdapter(view.getContext(), R.layout.custom_list_item_chbox, chboxList, 0, false);
                    prjCreateList.setAdapter(listArrayAdapter);
                }
                // list_type 3 makes a row tap return its position as selected_item and close,
                // independent of the checkboxes.
                list_type = 3;

                buttonRight = (Button) view.findViewById(R.id.listDialogNextButton);
                // Picking from another team hides next, so the add-selected button is the only way
                // to return the picks.
                if(args.containsKey("select_from_team")){
                    buttonRight.setVisibility(View.GONE);
                }
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the checked positions in order, then trims the array to the
                        // count. For example, checks at 0, 2 and 3 of five rows fill sel_items as
                        // 0,2,3,0,0 and return selected_items 0,2,3. With nothing checked, an
                        // empty array is returned.
                        int selected_cnt = 0;
                        int[] sel_items = new int[chboxList.size()];
                        for(int i = 0; i < chboxList.size(); i++) {
                            if(listArrayAdapter.getItem(i).isChecked()) {
                                sel_items[selected_cnt] = i;
                                selected_cnt++;
                            }
                        }
                        int[] sel_items_1 = new int[selected_cnt];
                        for(int i = 0; i < selected_cnt; i++)  {
                            sel_items_1[i] = sel_items[i];
                        }
                        args.putIntArray("selected_items", sel_items_1);
                        mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                        exitDialog();
                    }
                });

                // Next is also hidden when there are no names, so an empty list is left only
                // through back or cancel.
                if(args.containsKey("names_cnt") && (args.getInt("names_cnt") == 0)){
                    buttonRight.setVisibility(View.INVISIBLE);
                }

                AlertDialog dialog1 = builder.create();
                return dialog1;
            }
        }
        else {
            boolean justUserAndPassSettings = false;
            if(args.containsKey("username_and_password")){
                justUserAndPassSettings = true;
            }

            View view = View.inflate(getActivity(), R.layout.settings_layout, null);
            builder.setView(view);

            settingTriggerDevCheckBox = (CheckBox) view.findViewById(R.id.settingTriggerDevCheckBox);
            if(1 == args.getInt("trigger_beep")){
                settingTriggerDevCheckBox.setChecked(true);
            }
            else{
                settingTriggerDevCheckBox.setChecked(false);
            }

            try {
                settingBtTestCheckBox = (CheckBox) view.findViewById(R.id.settingBtTestCheckBox);
                if (1 == args.getInt("bt_test")) {
                    settingBtTestCheckBox.setChecked(true);
                } else {
                    settingBtTestCheckBox.setChecked(false);
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            settingSaveTimesIntCheckBox = (CheckBox) view.findViewById(R.id.settingSaveTimesIntCheckBox);

            if(1 == args.getInt("times_int")){
                settingSaveTimesIntCheckBox.setChecked(true);
            }
            else{
                settingSaveTimesIntCheckBox.setChecked(false);
            }

            try {
                etUserName = (EditText) view.findViewById(R.id.settingUserNameEdit);
                etPassword = (EditText) view.findViewById(R.id.settingPasswordEdit);
            } catch (Exception e){
                e.printStackTrace();
            }

            this.c = view.getContext();

            // A stored user name of one character or less is not shown. A database error is only
            // printed and leaves the fields as the layout defined them.
            String sUserName = "";
            try{
                DBAdapter dba = new DBAdapter(c);
                dba.open();
                Cursor mCursor = dba.getUserData();
                // User data is only shown for exactly one row. The password is not shown, only
                // masked with a fixed placeholder.
                if(mCursor.getCount() == 1){
                    if (mCursor.moveToFirst()){
                        do{
                            sUserName = mCursor.getString(mCursor.getColumnIndex("UserName"));
                            sStoredPassword = mCursor.getString(mCursor.getColumnIndex("Password"));
                        } while(mCursor.moveToNext());
                    }
                    if(sUserName.length() > 1){
                        etUserName.setText(sUserName);
                        etPassword.setText("********");
                    }
                }
                dba.close();
            } catch(Exception e){
                e.printStackTrace();
            }

            buttonLeft = (Button) view.findViewById(R.id.chbox_back_button);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });

            buttonRight = (Button) view.findViewById(R.id.chbox_next_button);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // general_settings 1 marks the reply, even when the dialog was opened with
                    // username_and_password.
                    args.putInt("general_settings", 1);

                    // Each flag is written as 1 or 0. In user-details mode the boxes are hidden
                    // but still written, carrying the values they were loaded with.
                    if(settingTriggerDevCheckBox.isChecked()){
                        args.putInt("trigger_beep", 1);
                    }
                    else{
                        args.putInt("trigger_beep", 0);
                    }
                    // bt_test is written only when its checkbox field is set; the lookup above is
                    // guarded separately.
                    if(settingBtTestCheckBox != null){
                        if(settingBtTestCheckBox.isChecked()){
                            args.putInt("bt_test", 1);
                        }
                        else{
                            args.putInt("bt_test", 0);
                        }
                    }

                    if(settingSaveTimesIntCheckBox.isChecked()){
                        args.putInt("times_int", 1);
                    }
                    else{
                        args.putInt("times_int", 0);
                    }

                    try {
                        // Both values are trimmed before the length rule. For example, a name of a
                        // space and one letter trims to one character, so the user is signed in as
                        // GUEST.
                        String sUserName = etUserName.getText().toString().trim();
                        String sPassword = etPassword.getText().toString().trim();
                        // Credentials are saved only when both are longer than one character after
                        // trimming. Otherwise the user is signed in as GUEST. The masked placeholder
                        // left in place stands for the stored password.
                        if(sPassword.equals("********")) sPassword = sStoredPassword;
                        if(sUserName.length() > 1 && sPassword.length() > 1){
                            DBSync dbsync = new DBSync();
                            dbsync.SaveUserNameAndPass(c, sUserName, sPassword);
                        } else{
                            MainActivity.setUserNameSignedIn("GUEST");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });

            // Stores GUEST with an empty password, sets the signed-in label directly and reports
            // positive with general_settings 1. The button is visible only in user-details mode.
            Button demoModeButton = (Button) view.findViewById(R.id.demo_mode_button);
            demoModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    args.putInt("general_settings", 1);
                    DBSync dbsync = new DBSync();
                    dbsync.SaveUserNameAndPass(c, "GUEST", "");
                    MainActivity.userNameSignedIn = " (GUEST)";
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            });
            // User-details mode hides the three flags and the back button, leaving save and demo.
            // The full settings mode hides the demo button instead.
            if(justUserAndPassSettings){
                TextView headerText = (TextView) view.findViewById(R.id.prjCreateChboxText);
                headerText.setText("ENTER USER DETAILS");
                CheckBox beepOnDevTrig = (CheckBox) view.findViewById(R.id.settingTriggerDevCheckBox);
                beepOnDevTrig.setVisibility(View.GONE);
                CheckBox enableLogging = (CheckBox) view.findViewById(R.id.settingBtTestCheckBox);
                enableLogging.setVisibility(View.GONE);
                CheckBox saveTimesAsInt = (CheckBox) view.findViewById(R.id.settingSaveTimesIntCheckBox);
                saveTimesAsInt.setVisibility(View.GONE);
                Button backButton = (Button) view.findViewById(R.id.chbox_back_button);
                backButton.setVisibility(View.GONE);
            } else {
                demoModeButton.setVisibility(View.GONE);
            }

            AlertDialog dialog1 = builder.create();
            return dialog1;
        }
    }
    
    /**
     * Derives project_type_int from the spinner position, skipping one value after the first:
     * positions 0, 1 and 2 give 0, 2 and 3. It also shows the photo-finish checkbox when the item
     * text contains photo, and the two drill spinners when it contains drill. Both text checks are
     * case-sensitive.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	project_type_int = prj_tipe_spinner.getSelectedItemPosition();
    	if(project_type_int > 0){
    		project_type_int++;
    	}
    	if(prj_tipe_spinner.getItemAtPosition(position).toString().contains("photo")){
            photoFinishCheckBox.setVisibility(View.VISIBLE);
        }
        else{
        	photoFinishCheckBox.setVisibility(View.INVISIBLE);
        }
    	if(prj_tipe_spinner.getItemAtPosition(position).toString().contains("drill")){
            prj_names_spinner.setVisibility(View.VISIBLE);
            drill_types_spinner.setVisibility(View.VISIBLE);
        }
        else{
        	prj_names_spinner.setVisibility(View.INVISIBLE);
        	drill_types_spinner.setVisibility(View.INVISIBLE);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

	/**
	 * Turns a row tap into a result according to list_type, which the branch that built the list
	 * has set. Each case reports positive and closes; dismiss and exitDialog do the same thing
	 * here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(list_type == 0){
			args.putInt("prj_creation", 1);
	 		args.putInt("int_arg", position);
	 		mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
            dismiss();
		}
		else if(1 == list_type){
			args.putInt("prj_creation", 1);
	 		args.putString("string_arg", prjCreateList.getItemAtPosition(position).toString());
	 		mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
            dismiss();
		}
		else if(2 == list_type){
			args.putInt("selected_index", position);
			mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
            dismiss();
		}
		else if(3 == list_type){
			args.putInt("selected_item", position);
			mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
            exitDialog();
		}
	}
	
	/**
	 * Single close point used by the button handlers; it only dismisses.
	 */
	private void exitDialog(){
		dismiss();
	}

	/**
	 * Runs when the dialog is cancelled, for example by the back key. Inside the names list it
	 * reports negative with backPressedNamesList 1. For every other dialog it sends the wizard
	 * back report as a positive click, so hosts of non-wizard dialogs also receive prj_creation 1
	 * and backDialogClicked on cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(listOfNamesShown) {
			args.putInt("backPressedNamesList", 1);
			mListener.onDialogNegativeClick(ChooseNameDialogFragment.this);
			exitDialog();
        } else {
            args.putInt("prj_creation", 1);
            args.putString("string_arg", "backDialogClicked");
            mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
            exitDialog();
        }
	}

    /**
     * Receives the chosen row of the team action spinner. Label and index must both match the
     * order set when the spinner was built. Rmv and EditAth read chboxList and listArrayAdapter,
     * so they rely on the checkbox list being shown.
     */
    @Override
    public void listButtonPressed(String row_string, int row_index, int spinnerID) {
        if(spinnerID == R.id.deleteRemoveFromTeamSpinner){
            if(row_string.equals("Rmv") && 0 == row_index) {
                boolean[] selections = new boolean[chboxList.size()];
                Arrays.fill(selections, false);
                for(int i = 0; i < chboxList.size(); i++) {
                    if(listArrayAdapter.getItem(i).isChecked()) {
                        selections[i] = true;
                    }
                }

                // Returns one flag per row, true where checked, with remove_selected_from_team 1
                // as the request marker.
                args.putInt("remove_selected_from_team", 1);
                args.putBooleanArray("remove_from_team_selections", selections);
                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                exitDialog();
            }
            else if(row_string.equals("EditAth") && 1 == row_index) {
                // EditAth requires exactly one checked athlete: zero checks or two checks show the
                // toast and leave the dialog open. It reuses remove_from_team_selections for the
                // flags, and edit_selected_from_team tells the request apart from a removal.
                boolean[] selections = new boolean[chboxList.size()];
                Arrays.fill(selections, false);
                int selNum = 0;
                for(int i = 0; i < chboxList.size(); i++) {
                    if(listArrayAdapter.getItem(i).isChecked()) {
                        selections[i] = true;
                        selNum++;
                    }
                }
                if(selNum != 1) {
                    makeToast("Select one athlete to edit");
                    return;
                }
                args.putInt("edit_selected_from_team", 1);
                args.putBooleanArray("remove_from_team_selections", selections);
                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                exitDialog();
            }
            else if(row_string.equals("Dlt") && 2 == row_index){
                // The mode is checked again at press time. Otherwise, db_names_list set to 1 is
                // the delete request.
                if(MainActivity.functionalModeSimpleEnabled){
                    makeToast("Cannot delete team in simple mode");
                } else {
                    args.putInt("db_names_list", 1);
                    mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                    exitDialog();
                }
            }
            else if(row_string.equals("EditTeam") && 3 == row_index){
                // Copies the current team id and name into the change_name keys, the same name key
                // the Edit team name input prefills from.
                args.putString("change_name_for_current_selected_team_id", args.getString("current_selected_team_id"));
                args.putString("change_name_for_current_selected_team_name", args.getString("current_selected_team_name"));

                mListener.onDialogPositiveClick(ChooseNameDialogFragment.this);
                exitDialog();
            }
        }

    }

    /**
     * Short toast tied to the host activity, used where validation keeps the dialog open.
     */
    private void makeToast(String note){
        Toast.makeText(getActivity(), note, Toast.LENGTH_SHORT).show();
    }
}
