package com.galvozo.americancivilwar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a static guide layout only.
 */
public class Guide_concepts extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_concepts);

    }
}
