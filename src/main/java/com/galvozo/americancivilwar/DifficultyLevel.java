package com.galvozo.americancivilwar;

import android.app.Activity;

// TEMP-STUB issue 6: the real screen replaces this.
public class DifficultyLevel extends Activity {
}
