package com.ixvotra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Results table of strings: shows the ';' separated lines that MainActivity.viewDbInTable writes
 * to getFilesDir()/file1.txt just before it builds this view, one row a line, each cell as it is.
 */
public class TableMainLayoutDB extends ScrollView {

	public TableMainLayoutDB(Context context) {
		super(context);
		TableLayout table = new TableLayout(context);
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(context.getFilesDir(), "file1.txt")));
			String line;
			while ((line = br.readLine()) != null) {
				TableRow row = new TableRow(context);
				// String.split drops trailing empty strings, so a line ending in ";" gives a
				// shorter row. An empty line still gives one empty cell.
				for (String cell : line.split(";")) {
					TextView text = new TextView(context);
					text.setText(cell);
					text.setTextColor(Color.WHITE);
					text.setPadding(10, 5, 10, 5);
					row.addView(text);
				}
				table.addView(row);
			}
			br.close();
		} catch (Exception e) {
			Log.d("fileerror", "fileerror: error reading");
		}
		// A horizontal scroller inside this vertical ScrollView lets wide rows scroll sideways and
		// long tables scroll down.
		HorizontalScrollView hScroll = new HorizontalScrollView(context);
		hScroll.addView(table);
		addView(hScroll);
	}
}
