/*
 * Helpers for files in the app's private storage: an existence check that opens and closes the
 * file, a delete that runs only when that check passes, and a rename that first deletes any file
 * already using the new name.
 */
package com.galvozo.americancivilwar;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Filec {
	  public boolean ifFileExists(Context context, String filename) {
		  FileInputStream stream = null;

		  boolean ret = true;
		  
		  if (filename != null) 
		  {
			  // Names of five characters or fewer count as absent, so "a.txt" gives false even if
			  // that file exists.
			  if (filename.length()>5) { 

          try {
              stream = context.openFileInput(filename);
          	ret = true;
          } catch (FileNotFoundException e) {
          	ret = false;

          	} finally { if(stream != null) {
              try {
				stream.close();
              	// The result is true only if the file opened and then closed without error.
              	ret = true;
			} catch (IOException e) {
              	ret = false;}  };

               }  } else ret = false; }
          return ret; }

	  public boolean removeFileMy(Context context, String filename) {
		  
          if (ifFileExists(context, filename)) {
        	  // deleteFile returns false if the deletion itself fails.
        	  return context.deleteFile(filename); }
        else return false; }


	  /**
	   * Returns true whatever renameTo reports, so a failed rename is not signalled to the caller.
	   */
	  public boolean renameFile (Context context, String oldFilename, String newFilename) {

	  	File f = context.getFileStreamPath(oldFilename);

          File fn = new File(f.getParent(), newFilename);
          // Clears any existing target first so the move can take its name.
          if (fn.exists()) context.deleteFile(newFilename);
          f.renameTo(fn);
	  	return true;}
}
