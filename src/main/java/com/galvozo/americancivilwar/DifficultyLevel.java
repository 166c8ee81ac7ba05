package com.galvozo.americancivilwar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Asked once for a new game: each button holds one level (80 hardest .. 120 easiest) in its tag.
 */
public class DifficultyLevel extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.difficultylevel);
		findViewById(R.id.diff80).setOnClickListener(this);
		findViewById(R.id.diff90).setOnClickListener(this);
		findViewById(R.id.diff100).setOnClickListener(this);
		findViewById(R.id.diff110).setOnClickListener(this);
		findViewById(R.id.diff120).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag must hold a decimal integer, such as "80", or parseInt throws. finish returns to
		// the screen that started this one, which then reads Core.diffLevel.
		Core.diffLevel = Integer.parseInt(v.getTag().toString());
		finish();
	}
}
