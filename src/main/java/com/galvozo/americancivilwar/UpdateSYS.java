/*
 * Fetches a version number and a message number from a remote text file and downloads the message
 * text when its number differs from the stored one. It then writes the results from Core to the
 * private file battlexy.txt. The Core static fields are the shared state: doInBackground updates
 * them and saveSYS serialises them, so saveSYS runs after the fetches.
 */
package com.galvozo.americancivilwar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

// Downloads latest VERSION-number and developer message.

public class UpdateSYS extends AsyncTask<Context , Void , Void > {

    private boolean T = false;
    private Filec FIL = new Filec();
    private IsOnline iOnline = new IsOnline();
    private int iMsgVersion = 0;
    private String versionURL = "http://scores.example/con_version_acw.txt";
    private String line = "";
    private String messageURL = "http://scores.example/con_msg_acw.txt";

/**
 * Deletes and rewrites battlexy.txt as one line: 1006|CORE_ID|version|message|message
 * number|1|1|1|1|. It returns the result of the delete, not of the write.
 */
private boolean saveSYS(Context ctx) {
    OutputStreamWriter writer = null;
    T = FIL.removeFileMy(ctx, "battlexy.txt");
    try{
        writer = new OutputStreamWriter(ctx.openFileOutput("battlexy.txt",Context.MODE_PRIVATE));
        StringBuffer sBuff = new StringBuffer("");
        sBuff.append("1006|");
        sBuff.append(Core.CORE_ID+"|");
        sBuff.append(Core.LATEST_VERSION+"|");
        sBuff.append(Core.LATEST_DEV_MSG+"|");
        sBuff.append(Core.LATEST_MSG_NRO+"|");
        sBuff.append("1|1|1|1|");
        writer.write(sBuff.toString());
        sBuff = null;}
    catch (IOException ioe) {}
    finally {
        if (writer != null) {
            try {writer.flush();writer.close();} catch (IOException e) {}
            writer = null;};};
    return T;
}


@Override
protected Void doInBackground(Context... thisContext) {
    if (iOnline.isOnline(thisContext[0], false)) {
        // The first line is the version and the second the message number. A line counts only when
        // it is 3 to 5 characters long, so 105 is accepted and 12 is not.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(versionURL).openStream()), 20)) { // try to fetch the latest version and message numbers
            if (bufferedReader != null)
            {
                line = bufferedReader.readLine();
                if (line != null && line.length()> 2 && line.length()<6) {Core.LATEST_VERSION = Integer.parseInt(line);};
                line = bufferedReader.readLine();
                if (line != null && line.length()> 2 && line.length()<6) {iMsgVersion = Integer.parseInt(line);};
            };
        } catch (Exception e) {};

        // A value of 0 means no message number was read.
        if (iMsgVersion != 0 && iMsgVersion != Core.LATEST_MSG_NRO) {   // Message number changed: fetch the message
            // The number is stored before the fetch, so a failed fetch still records it.
            Core.LATEST_MSG_NRO = iMsgVersion;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(messageURL).openStream()), 1000)) {
                if (bufferedReader != null)
                {
                    // Only the first line is kept; if the reply has no line, concatenation stores
                    // the text null.
                    Core.LATEST_DEV_MSG = ""+bufferedReader.readLine();
                };
            } catch (Exception e) {};};
        // Runs even when both fetches failed, writing the current Core values.
        T = saveSYS(thisContext[0]);
    };return null;
}

}
