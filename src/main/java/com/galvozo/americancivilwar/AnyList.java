/*
 * Shows a full-screen list of entries that arrive in the launching Intent's "iiString" extra as
 * one '|'-separated string, and closes when the user taps a row. Before closing, the tapped row's
 * text up to the "MP:" marker is trimmed and stored in Core.gUID; if the marker is missing or at
 * the very start, gUID is left unchanged.
 */
package com.galvozo.americancivilwar;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class AnyList extends ListActivity {
	private String listText = "";
	
	/**
	 * Creates an array of the same element type and length newSize and copies the first min(old,
	 * new) elements into it. For example, the 99-slot buffer with newSize 3 becomes a 3-slot array
	 * holding the first three entries.
	 */
	private static Object resizeArray (Object oldArray, int newSize) {
		int oldSize = java.lang.reflect.Array.getLength(oldArray);
		Class elementType = oldArray.getClass().getComponentType();
		Object newArray = java.lang.reflect.Array.newInstance(
				elementType,newSize);
		int preserveLength = Math.min(oldSize,newSize);
		if (preserveLength > 0)
			System.arraycopy (oldArray,0,newArray,0,preserveLength);
		return newArray; }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.anylist);

		int count = 0;
		try 
		{
			// getExtras() returns null when the Intent has no extras, and the catch below turns
			// that into an empty list.
			listText = getIntent().getExtras().getString("iiString");
		}
		catch (NullPointerException e) {
			listText = "";
		}

		int indexOld = 0;
		int index = 0;
		int listSize = 0;
		String[] items = new String[99];
		String item = "";

		if (listText != null)	
		if (listText.length() > 0) 
		{ 
			// Split the '|'-separated items into the list
			for (count = 0; count < 99; count ++) 
			{
				items[count] = "";
				if (indexOld > -1) 
				{
					// Only text followed by a '|' becomes an entry: "A|B|C" yields A and B, and C
					// is dropped. At most 99 entries are read, one per pass.
					index = listText.indexOf("|", indexOld); 

					if (index > -1)
					{
						item = listText.substring(indexOld, index);
						items[listSize] = item;
						listSize++;
						indexOld = index + 1;
					} 
				}
			}
			// If the text is empty, no adapter is set and the list stays empty.
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, (String[])resizeArray (items,listSize)));
		}
		ListView lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, 
					View view, int position, long id) {
				String line = ((TextView) view).getText().toString();
				// Example: for "Smith MP:4", "MP:" is at 6, so indx is 5 and gUID becomes "Smith".
				int indx = line.indexOf("MP:",0) - 1;

				if (indx > -1) {Core.gUID = line.substring(0, indx).trim();}

				// Runs on every tap, whether or not gUID changed.
				finish();
			}

		});
	}
}
