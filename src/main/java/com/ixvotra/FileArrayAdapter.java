package com.ixvotra;

import java.util.List;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the FileChooser's Option rows, with file_view as its row layout. It keeps the list
 * it is given (not a copy), so rows added to that list later are its items too.
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {

	/**
	 * The list is handed to ArrayAdapter as is, so after changing it directly call
	 * notifyDataSetChanged to redraw the rows.
	 */
	public FileArrayAdapter(Context context, int textViewResourceId, List<Option> objects) {
		super(context, textViewResourceId, objects);
	}
}
