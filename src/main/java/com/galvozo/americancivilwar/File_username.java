/*
 * Loads the player name from the first line of the app-private file username.txt into USERNAME,
 * which keeps "NoName" when the file is missing, empty or unreadable.
 */
package com.galvozo.americancivilwar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class File_username {
	private boolean userNameLoaded = false;
	private boolean userNameLoadedCopy = userNameLoaded;
	public String USERNAME = "NoName";
	
    /**
     * Reads one line at most. Any IOException, including a missing file, is swallowed, and the
     * method returns true in every case, so the result does not show whether a name was found.
     */
    public boolean loadUserName(Context context) {
    	String line = "";
    	FileInputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;

    	try {
		stream = context.openFileInput("username.txt");
		if (stream != null) 
		{
			reader = new InputStreamReader(stream);
			if (reader != null)
			{
				buffered = new BufferedReader (reader, 8000);
				if (buffered != null) 
				{
					line = buffered.readLine();

					if (line != null)
					{
						USERNAME = line;
					}
				}
			}
		}
		} catch (IOException e) {}
    	finally {

    		if (stream != null) 
    		try { stream.close();
    		} catch (IOException e) {
    		}
    	}
    	userNameLoaded = userNameLoadedCopy;

    	return true;
    }
}
