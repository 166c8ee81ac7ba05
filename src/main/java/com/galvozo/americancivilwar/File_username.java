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
     * Reads the first line of username.txt into USERNAME. A missing or empty file leaves "NoName".
     * The method always returns true.
     */
    public boolean loadUserName(Context context) {
    	String helpStr = "";
    	FileInputStream FIS = null;
    	InputStreamReader FISR = null;
    	BufferedReader FISB = null;

    	try {
		FIS = context.openFileInput("username.txt");
		if (FIS != null) 
		{
			FISR = new InputStreamReader(FIS);
			if (FISR != null)
			{
				FISB = new BufferedReader (FISR, 8000);
				if (FISB != null) 
				{
					helpStr = FISB.readLine();

					if (helpStr != null)
					{
						USERNAME = helpStr;
					}
				}
			}
		}
		} catch (IOException e) {}
    	finally {

    		// Only the file stream is closed here; the readers wrap it and hold no separate
    		// handle.
    		if (FIS != null) 
    		try { FIS.close();
    		} catch (IOException e) {
    		}
    	}
    	// This assigns back the value captured at construction, which is false.
    	userNameLoaded = userNameLoadedCopy;

    	return true;
    }
}
