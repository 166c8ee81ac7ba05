/*
 * Keeps a table of up to 990 score entries in parallel arrays, syncs it with a remote score
 * service and stores it in the private file hof.txt. doInBackground drives the whole run: loadHOF
 * fills slot i from line i of the file, and each entry whose HBS flag is 0 is sent as a
 * query-string request. Server lines are then merged through addEntryHOF, and the file is deleted
 * and rewritten by saveHOF. The arrays and the d1/d2 cursors are instance state shared by these
 * methods, and an AsyncTask executes only once, so each run needs a new UpdateHOF.
 */
package com.galvozo.americancivilwar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

// Uploads unsent "High Score Table" - HOF entries to the server and downloads the current table.

public class UpdateHOF extends AsyncTask<Context , Void , Void > {

    /**
     * Minimum VA an entry needs to be written back by saveHOF; entries below it stay in memory for
     * the run but are dropped from hof.txt.
     */
    private final int hofFilter = 2999;
    /**
     * Number of lines loadHOF read from hof.txt in this run.
     */
    private int LoadedHOFs = 0;

    private int TrueRandom = 0;
    /**
     * Pipe positions used as a moving cursor while splitting a line: d1 is the pipe before the
     * current field, d2 the pipe after it, and -1 once no further pipe exists.
     */
    private int d1,d2;
    /**
     * Fields of the downloaded line being parsed, handed on to addEntryHOF.
     */
    private int iTC,iVP,iES,iSR,iVPL,iV_APP,iV_FIPE,iPLAYTIME;
    private final int MAX_HOF = 990;
    /**
     * Parallel arrays, where index i across all of them is one entry and TC[i] == 0 marks a free
     * slot. HBS[i] is 1 once the server knows the entry and 0 while it still has to be uploaded.
     */
    private int[] TC  = new int[MAX_HOF];
    private int[] VP  = new int[MAX_HOF];
    private int[] ES  = new int[MAX_HOF];
    private int[] SR = new int[MAX_HOF];
    private int[] VPL    = new int[MAX_HOF];
    private int[] HBS     = new int[MAX_HOF];
    private int[] VA   = new int[MAX_HOF];
    private int[] FP = new int[MAX_HOF];
    private int[] PT = new int[MAX_HOF];
    private int[] LO = new int[MAX_HOF];
    private boolean[] hasData  = new boolean[MAX_HOF];
    private String[] PVM = new String[MAX_HOF];
    private String[] UNAME = new String[MAX_HOF];
    private Filec FIL = new Filec();
    private IsOnline iOnline = new IsOnline();
    private boolean T = false;

    UpdateHOF()
    {
        hasData[0]=false;
        // PVM and UNAME need empty strings here because saveHOF concatenates them and calls
        // replace on UNAME, which would fail on a null element.
        for (int i = 0; i < MAX_HOF; i++) {
            TC[i]=0; VP[i]=0; ES[i]=0; SR[i]=0; VPL[i]=0; HBS[i]=0; VA[i]=0; FP[i]=0; PT[i]=0; LO[i]=0; PVM[i]=""; UNAME[i]="";
        };
    };

    /**
     * For example, clamp(0,0,20) is 0 and clamp(25,0,20) is 20. The parsers use it so indexOf
     * never starts past the line end.
     */
    private int clamp(int val, int vlow, int vhigh){  // clamps val into [vlow, vhigh]
        int result = vlow;
        if (val >= vlow)   {
            if (val > vhigh) {result = vhigh;}else result = val;};
        return result;};


    /**
     * Inserts into the first free slot unless TC is not positive, an entry with equal TC, VP, ES,
     * PT and FP exists, or all 990 slots are taken. It returns true only when it inserted. SR,
     * VPL, VA, LO and the strings are not part of the duplicate test.
     */
    private boolean addEntryHOF(int vTC, int vVP,int vES,int vSR,int vVPL,String vPVM,int vVA,int vFP,int vPT, int vLO, String vUN){
        int EntryExists = 0;
        boolean addedOK = false;
        if (vTC > 0) {  // allow only records with nonzero TC..
            for (int z = 0; z < MAX_HOF; z++) {
                if (EntryExists == 0 && TC[z]>0 && TC[z]==vTC && VP[z]==vVP && ES[z]==vES && PT[z]==vPT && FP[z]==vFP)   {EntryExists = 1;};};
            for (int xx = 0; xx < MAX_HOF; xx++) {
                if (EntryExists==0 && TC[xx] == 0) {
                    // New entries get HBS 1, so merged server entries are never queued for upload.
                    TC[xx] = vTC; VP[xx]=vVP; ES[xx]=vES; SR[xx]=vSR; VPL[xx]=vVPL; HBS[xx]=1; VA[xx]=vVA; FP[xx]=vFP; PT[xx]=vPT; LO[xx]=vLO; PVM[xx]=vPVM; UNAME[xx]=vUN;
                    // Setting EntryExists to 1 stops the loop from filling further free slots with
                    // the same entry.
                    hasData[xx]=true; EntryExists = 1; addedOK = true;}}}
        return addedOK;}

    /**
     * Returns the number of lines read, or 0 without touching the arrays when offline. Line i
     * lands in slot i, so entries keep their file order.
     */
    private int loadHOF(Context ctx) {
        String[] lineData = new String[MAX_HOF];
        FileInputStream stream = null;
        BufferedReader buffered = null;
        InputStreamReader reader = null;

        String strLine = null;
        int idx = 0;
        int EntryType = -1;

        if (iOnline.isOnline(ctx, false)) {
            // Clear data-strings first..
            for (int i = 0; i < MAX_HOF; i++) {
                lineData[i] = "";

                // hasData is cleared for every slot, so only slots reached by this read count as
                // loaded.
                hasData[i] = false;
            }
            ;
            try {
                stream = ctx.openFileInput("hof.txt");
                if (stream != null) {
                    reader = new InputStreamReader(stream);
                    if (reader != null) {
                        buffered = new BufferedReader(reader, 60000);
                        if (buffered != null) {
                            // Stops after MAX_HOF lines, so any extra lines in the file are
                            // ignored.
                            while (idx < MAX_HOF && (strLine = buffered.readLine()) != null) {
                                lineData[idx] = strLine;
                                hasData[idx] = true;
                                idx++;}}}}}
            catch (IOException e) {}
            finally {
                // Read errors are swallowed; lines read before the error are still parsed below.
                if (stream != null) {
                    try {stream.close();} catch (IOException e) {}}
                stream = null;buffered = null;reader = null;strLine = null;}
            for (int i = 0; i < idx; i++) {
                if (hasData[i]) {
                    // For the line |1003|120|... the first indexOf gives 0 and the next gives 5.
                    // The type is then substring(1,5) = 1003, and d2 is left on the pipe before
                    // TC.
                    d1 = 0;d2 = lineData[i].indexOf("|", d1);
                    if (d2 + 1 < lineData[i].length()) {
                        d1 = d2; d2 = lineData[i].indexOf("|", d1 + 1);EntryType = Integer.parseInt(lineData[i].substring(d1 + 1, d2));};
                    if (EntryType == 1003) {
                        // Each step moves d1 to the last pipe and finds the next one. Once indexOf
                        // returns -1, every later field is skipped by the d1 > -1 check. Without
                        // it, clamp would turn the start -1+1 into 0 and indexOf would find an
                        // earlier pipe.
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) TC[i] = Integer.parseInt(lineData[i].substring(d1 + 1, d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) VP[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) ES[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) SR[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) VPL[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) HBS[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) VA[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) FP[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) PT[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) LO[i] = Integer.parseInt(lineData[i].substring(d1+1,d2));
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) PVM[i] = lineData[i].substring(d1+1,d2);
                        d1 = d2; d2 = lineData[i].indexOf("|", clamp(d1+1,0,lineData[i].length()));if (d1 > -1 && d2 > -1) UNAME[i] = lineData[i].substring(d1+1,d2);}}};
            return idx;}
        else return 0;}


    private boolean saveHOF(Context ctx) {
        OutputStreamWriter writer = null;
        try{
            writer = new OutputStreamWriter(ctx.openFileOutput("hof.txt",Context.MODE_PRIVATE));
            StringBuffer sBuff = new StringBuffer("");
            for (int i = 0;i < MAX_HOF; i++) {
                if (TC[i] > 0 && VA[i]>=hofFilter) {
                    // Writes the same |1003|...| layout that loadHOF reads: TC, VP, ES, SR, VPL,
                    // HBS, VA, FP, PT, LO, PVM, UNAME. An HBS of 0 is kept, so the next run sends
                    // the entry again. One substring in names is shortened before saving.
                    sBuff.append("|1003|"+TC[i]+"|"+VP[i]+"|"+ES[i]+"|"+SR[i]+"|"+VPL[i]+"|"+HBS[i]+"|"+VA[i]+"|"+FP[i]+"|"+PT[i]+"|"+LO[i]+"|"+PVM[i]+"|"+UNAME[i].replace("DeepShit", "DeepSh")+"|\n");
                };};
            writer.write(sBuff.toString());
            sBuff = null;}
        catch (IOException ioe) {}
        finally {
            if (writer != null) {
                try {writer.flush();writer.close();} catch (IOException e) {}
                writer = null;};};
        // Returns true even when the write failed.
        return true;
    }


    @Override
    protected Void doInBackground(Context... thisContext) {
        // When offline, nothing is loaded, sent or saved.
        if (iOnline.isOnline(thisContext[0], false)) {
            LoadedHOFs = loadHOF(thisContext[0]);   // Try to load local HOF-file first and thereafter update if possible.
            for (int i = 0; i < MAX_HOF; i++) {
                // Only entries the server has not yet acknowledged are sent.
                if (TC[i] > 0 && HBS[i]==0) {
                    BufferedReader bReader = null;
                    try {
                        // TR is the plain sum TC + 13254 + VP + ES; for example, TC 120, VP 5 and
                        // ES 3 give 13382.
                        TrueRandom = TC[i]+13254+VP[i]+ES[i];
                        // Only the name is URL-encoded; PVM and the numbers are appended as they
                        // are.
                        String encUN = URLEncoder.encode(UNAME[i], "utf-8");

                        URL valueURL = new URL("http://scores.example/hof_update.php?TC="+TC[i]+"&VP="+VP[i]+"&ES="+ES[i]+"&SR="+SR[i]+"&TR="+TrueRandom+"&VPL="+VPL[i]+"&PVM="+PVM[i]+"&UN="+encUN+"&VH=1003&VA="+VA[i]+"&CI="+Core.CORE_ID+"&FP="+FP[i]+"&PT="+PT[i]+"&GI="+Core.GAME_ID);
                        bReader = new BufferedReader(new InputStreamReader(valueURL.openStream()), 20000);
                        // Only the first reply line is checked. Any exception, including one from
                        // a null reply, leaves HBS at 0, so the entry is sent again on a later
                        // run.
                        String strLine = bReader.readLine();if (strLine.contains("ok")) {HBS[i]=1;};
                    } catch (Exception e) {}
                    finally {
                        if (bReader != null) {
                            try {bReader.close();} catch (IOException e) {}}};};};

            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new InputStreamReader(new URL("http://scores.example/hof_download.php?lupvm=1&GI="+Core.GAME_ID).openStream()), 40000);
                String strLine = null;
                // Lines of 40 characters or fewer are skipped. Server lines use a different field
                // order from hof.txt: TC, VP, ES, SR, VPL, PVM, UNAME, VA, FP, PT, with no HBS or
                // LO.
                while ((strLine = bReader.readLine()) !=null){if (strLine.length() > 40){
                    String tPVM = ""; String tUname = "";
	      /* Split the line into its fields */
                    d1 = 0;d2 = strLine.indexOf("|", d1);
                    // TC is parsed without a -1 check. A line with too few pipes throws here, and
                    // the catch ends the whole download while keeping the entries merged so far.
                    d1 = d2; d2 = strLine.indexOf("|", d1+1);iTC = Integer.parseInt(strLine.substring(d1+1,d2));

                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iVP = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iES = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iSR = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iVPL = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { tPVM = strLine.substring(d1 + 1, d2);};
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) tUname = strLine.substring(d1 + 1, d2);
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iV_APP = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iV_FIPE = Integer.parseInt(strLine.substring(d1 + 1, d2));}
                    d1 = d2; d2 = strLine.indexOf("|", clamp(d1 + 1, 0, strLine.length()));
                    if (d1 > -1 && d2 > -1) { iPLAYTIME = Integer.parseInt(strLine.substring(d1 + 1, d2));}

                    // LO is 0 for downloaded entries; lines duplicating a local or earlier entry
                    // are dropped by addEntryHOF.
                    T = addEntryHOF(iTC,iVP,iES,iSR,iVPL,tPVM,iV_APP,iV_FIPE,iPLAYTIME,0,tUname);


                };
                };
            }  catch (Exception e) {}
            finally {
                if (bReader != null) {
                    try {bReader.close();} catch (IOException e) {}}};

            // The file is deleted and rewritten from the merged table, so afterwards it holds the
            // saved slots in slot order.
            T = FIL.removeFileMy(thisContext[0], "hof.txt");
            T = saveHOF(thisContext[0]);
        };return null;
    }

}
