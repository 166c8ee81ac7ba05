package com.galvozo.americancivilwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class Game extends Activity {

    // Variables shared between the drawing panel and other parts of the game
    private int fMapX;           // view offset X
    private int fMapY;           // view offset Y
    private int zUID;            // selected unit
    private int ToMapX;          // map offset X
    private int ToMapY;          // map offset Y
    private int wwi;             // screen width
    private int hhe;             // screen height
    private boolean isFullScreenMap; // map fills the screen
    private int StormDist;       // storm distance
    private int WeaX1;           // weather 1 X
    private int WeaY1;           // weather 1 Y
    private int WeaX2;           // weather 2 X
    private int WeaY2;           // weather 2 Y
    private int WeaSize1;        // weather 1 size
    private int WeaSize2;        // weather 2 size
    private boolean PRETURN_IN_PR;
    private boolean T;           // result of last drawing call
    private int bDrawAttUID;     // attacker UID to draw
    private int bDrawDefUID;     // defender UID to draw

    private String[] UT_Abbr;        // unit type abbreviations
    private int[] UT_VAL2;           // unit type VAL2
    private int[] UT_eReact;         // unit type eReaction
    private byte[] UT_STR;           // unit type strength
    private byte[] UT_PID;           // unit type player ID
    private byte[] UT_ICON;          // unit type icon
    private byte[] UT_HP;            // unit type hit points
    private byte[] UT_MP;            // unit type move points
    private byte[][] uMap;    // unit map
    private byte[] uX;        // unit X
    private byte[] uY;        // unit Y
    private byte[] uMP;       // unit move points
    private byte[] uEnc;      // encircled flag
    private short[] uWithUnit;    // unit each unit is attached to
    private byte[] uMyCID;        // city ID
    private byte[] uType;          // unit type
    private short[] uExpr;         // unit experience
    private byte[] uHP;            // unit hit points
    private short[] uHealed;       // healed flag
    private boolean[] uSkillCC;   // skill CC flag
    private byte[] uFat;          // fatigue level
    private byte[] IsKnown;       // known level
    private short[][] lMap;    // land map
    private short[] uAch;      // achievement
    private String[] uNote;        // note

    private boolean[][] eMap;  // enemy map

    private Bitmap[] MyGr; // graphics bitmaps

    class Panel extends View
	implements View.OnKeyListener, View.OnTouchListener
    {
	private int HX2;
	private int HX32;
	private int HX4;
	private int HX50;
	private int HX6;
	private int UX16;
	private int UX4;
	private int realXX;
	private int realYY;
	private int sWMP;
	private int uFitPer;
	private int xPl;
	private Paint PP;
	private Rect RE;
	private RectF REF;
	private Rect iBounds;
	private String VPS;
	private int pHEXX;
	private int dotSIZE;
	private int iCC;
	private int xCORR;
	private int fUID83;
	private int minDist83;
	private int nowDist83;

	    /**
	     * Draws one unit and its overlays into the hex box at (LeftX, LeftY) of size cThisHexSize;
	     * returns true when it has drawn. Overlays are skipped on the full-screen map, where only
	     * the icon is drawn.
	     */
	    private boolean DrawUnit(Canvas canvas, int UID, int LeftX,
				     int LeftY, int cThisHexSize) // draw unit
	{

	    UX4 = cThisHexSize / 4;
	    UX16 = cThisHexSize / 16;

	    // Width of one move-point dot: five dots fit by default, so a hex of 100 gives (100 - 6 -
	    // 25) / 5 = 13 pixels.
	    dotSIZE = (cThisHexSize - UX16 - UX4) / 5;

	    // With more than five move points the dots shrink so that all of them still fit in the
	    // same width.
	    if (uMP[UID] > 5)
		dotSIZE = (cThisHexSize - UX16 - UX4) /
		    uMP[UID];

	    // uMP[UID] is read above before UID is checked, so a negative UID fails there rather than
	    // at this test.
	    if (UID >= 0 && uType[UID] >= 0) {

	    // Health in percent; stays 100 when the type has no hit points, which avoids a division by
	    // zero. Example: 3 of 4 HP gives 75.
	    uFitPer = 100;
	    if (UT_HP[uType[UID]] > 0)
		uFitPer =
		    uHP[UID] * 100 / UT_HP[uType[UID]];
		
	    realXX =
		(uX[UID] -
		 fMapX +
		 ToMapX) * pHEXX;
		
	    realYY =
		(uY[UID] -
		 fMapY
		 + ToMapY) *
		pHEXX;

	    // Odd rows are shifted right by half a hex (HX2) to form the staggered hex grid; every
	    // later rectangle adds xPl.
	    if (uY[UID] % 2 == 1)
		xPl = HX2;
	    else
		xPl = 0;

	    if (!isFullScreenMap) {

		if (uNote[UID].length() > 3 &&
		    (UT_PID[uType[UID]] == 1 ||
		     IsKnown[UID] > 1))
		    T =
			drawNote(canvas, uX[UID], uY[UID], realXX,
				 realYY, UT_PID[uType[UID]], xPl, UID);
		       
		if ((UT_eReact[uType[UID]] < 3
		     && uType[UID] != 41
		     && uType[UID] != 43
		     && uType[UID] != 44
		     && uType[UID] != 45)
		    ||
		    uType[UID] == 6
		    ||
		    uType[UID] == 42) {

		    // Backing tile fades with spent movement: opaque with move points left, 204 at zero,
		    // 153 below zero.
		    PP.setAlpha(255);

		    if (uMP[UID] < 1)
			PP.setAlpha(204);

		    if (uMP[UID] < 0)
			PP.setAlpha(153);

		    RE.set(xPl + LeftX,
			     LeftY,
			     xPl + LeftX + cThisHexSize * 116 /
			     100,
			     LeftY + cThisHexSize * 116 /
			     100);

		    // The selected unit gets a larger, half-transparent backing, 124% of the hex instead
		    // of 116%.
		    if (UID == zUID) {

			PP.setAlpha(128);

			RE.set(xPl + LeftX,
				 LeftY,
				 xPl + LeftX +
				 cThisHexSize * 124 / 100,
				 LeftY + cThisHexSize * 124 /
				 100);

		    }

		    canvas.drawBitmap(MyGr[4], null, RE, PP);

		}	
	    }

	    RE.set(xPl + LeftX + HX50,
		     LeftY +
		     HX50,
		     xPl + LeftX + cThisHexSize - HX50,
		     LeftY + cThisHexSize -
		     HX50);

	    PP.setAlpha(255);

	    // Anti-aliasing is on only for the icon draw, for icon set 2 or screens under 810 pixels
	    // both ways, and is turned off again right after.
	    if (Core.SET.setIconSet == 2)
		PP.setAntiAlias(true);

	    if (wwi < 810 && hhe < 810)
		PP.setAntiAlias(true);

	    // Units not known well enough (IsKnown below 2) of a combat type show the generic hidden
	    // icon instead of their own.
	    if (IsKnown[UID] < 2 &&
		UT_eReact[uType[UID]] < 3)
		canvas.drawBitmap(MyGr[6], null, RE, PP);
	    else
		if (uType[UID] == 6) {

		    // Type 6 picks its icon by uAch from 1 to 4; any other value draws no icon.
		    if (uAch[UID] == 1) 
			canvas.drawBitmap(MyGr[19], null, RE,
					  PP);
		    
		    if (uAch[UID] == 2)
			canvas.drawBitmap(MyGr[20], null, RE,
					  PP); 
		    
		    if (uAch[UID] == 3)
			canvas.drawBitmap(MyGr[21], null, RE,
					  PP); 

		    if (uAch[UID] == 4)
			canvas.drawBitmap(MyGr[22], null, RE,
					  PP); 
		} else
		    canvas.drawBitmap(MyGr[UT_ICON[uType[UID]]],
				      null, RE, PP);

	    if (Core.SET.setIconSet == 2)
		PP.setAntiAlias(false);

	    if (wwi < 810 && hhe < 810)
		PP.setAntiAlias(false);

	    PP.setAlpha(255);
	    if (!isFullScreenMap) {
		if (zUID == UID) {
		    if (UT_eReact[uType[UID]] != 800) {

			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(80, 255, 255, 255));

			// Selection highlight is inset by HX32 inside the icon rectangle.
			REF.set(xPl + LeftX + HX32 + HX50,
				LeftY + HX32 + HX50,
				xPl + LeftX + cThisHexSize - HX32 - HX50,
				LeftY + cThisHexSize - HX32 - HX50);

			canvas.drawRoundRect(REF, 4, 4, PP);
		    }
		} else if (uFitPer < 100 &&	// if not selected
			   IsKnown[UID] > 0 &&
			   Core.SET.darkenDamaged > 0) {

			PP.setStyle(Paint.Style.FILL);
			// Damage shading grows with lost health and the darkenDamaged setting: 50% health at
			// setting 2 gives alpha (100-50)*128/100 = 64. The alpha leaves the 0–255 range once
			// darkenDamaged exceeds 3.
			PP.setColor(Color.argb(
						  (100 -
						   uFitPer) * 
						  (Core.SET.darkenDamaged * 64) / 100,
						  0, 0, 0));

			REF.set(xPl + LeftX + HX50,
				LeftY + HX50,
				xPl + LeftX + cThisHexSize - HX50,
				LeftY + cThisHexSize - HX50);

			canvas.drawRoundRect(REF, 4, 4, PP);
		}
		
		// Border alpha is unitBorder*5, so a setting of 10 gives alpha 50.
		if (((Core.SET.unitBorder / 10) > 0) &&
		    uType[UID] != 41 &&
		    uType[UID] != 43 &&
		    uType[UID] != 44 &&
		    uType[UID] != 45) {
			
		    PP.setAlpha((Core.SET.unitBorder * 50) / 10);
			
		    canvas.drawBitmap(MyGr[39], null, RE,
				      PP);
		}

		iCC = 0;
		xCORR = 0;
		// Percentage box for eReaction types 800–899, shown when the enemy-map cell matches the
		// type's side or the side is negative.
		if (UT_eReact[uType[UID]] >= 800 &&
		    UT_eReact[uType[UID]] < 900
		    &&
		    (eMap[uX[UID]][uY[UID]] ==
		     int2boo(UT_PID[uType[UID]])
		     ||
		     UT_PID[uType[UID]] < 0)
		    )
		    {
			RE.set(LeftX + cThisHexSize - UX16 -
				 cThisHexSize / 3 * 2 + xPl,
				 LeftY + cThisHexSize - UX16 -
				 cThisHexSize / 3 * 1,
				 LeftX + cThisHexSize - UX16 +
				 xPl,
				 LeftY + cThisHexSize - UX16);

			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(190, 255, 255, 255));
			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);

			// Text is left out on hexes of 30 pixels or less, where it would be unreadable.
			if (cThisHexSize > 30) {

			    // Remaining share of VAL2 after uExpr: VAL2 100 and uExpr 25 give "75%". A VAL2 of
			    // zero with a nonzero uExpr divides by zero.
			    if (UT_VAL2[uType[UID]] -
				uExpr[UID] == 0)
				VPS = "100%";
			    else
				VPS =
				    ((UT_VAL2[uType[UID]] -
				      uExpr[UID]) * 100
				     /
				     UT_VAL2[uType[UID]]) + "%";

			    // Text fits a smaller box when the uMap cell holds exactly 1.
			    if (uMap[uX[UID]][uY[UID]] == 1)
				PP.setTextSize(fitTextInto
						  (VPS, HX2,
						   HX4));
			    else
				PP.setTextSize(fitTextInto
						  (VPS,
						   HX4,
						   HX6));

			    PP.getTextBounds(VPS, 0,
						VPS.length(), iBounds);

			    PP.setStyle(Paint.Style.FILL);
			    PP.setAntiAlias(true);

			    canvas.drawText(VPS,
					    LeftX + cThisHexSize -
					    UX16 - cThisHexSize / 3 *
					    2 + xPl +
					    (cThisHexSize / 3 * 2 -
					     PP.measureText(VPS)) / 2f,
					    LeftY + cThisHexSize -
					    UX16 - (cThisHexSize / 3 -
						       iBounds.height()) / 2,
					    PP);

			    PP.setAntiAlias(false);
			}
		    }

		if (uType[UID] != 41
		    &&
		    uType[UID] != 43
		    &&
		    uType[UID] != 44
		    &&
		    uType[UID] != 45) {

		    // Badges are laid out three per row: iCC counts the slot in the row and xCORR the row.
		    // Every badge below must keep the same increment-and-wrap step, or badges overlap.
		    if (uSkillCC[UID] && IsKnown[UID] > 0
			&& UT_PID[uType[UID]] == 1
			&&
			uType[UID] != 18 &&
			uType[UID] != 6 &&
			uType[UID] != 5 &&
			uType[UID] != 0) {

			// Scans all 350 unit slots for units attached to this one; each attached unit adds a
			// badge with its type abbreviation.
			for (int cUID = 0; cUID < 350; cUID++) {

			    if (uWithUnit[cUID] == UID &&
				(UT_eReact[uType[cUID]] < 900
				 || UT_eReact[uType[cUID]] > 912 ||
				 Core.SET.skillsOnOff > 0)
				)
				{

				    iCC++;

				    if (iCC > 3) {

					iCC = 1;
					xCORR++;

				    }

				    T =
					drawSkill(canvas, UID,
						  UT_Abbr[uType[cUID]],
						  xCORR, iCC,
						  cThisHexSize, UX4, LeftX,
						  LeftY, UX16,
						  xPl, false);
				}
			}
		    }
					
		    if (uFat[UID] >= 80
			&& UT_PID[uType[UID]] == 1
			&& IsKnown[UID] > 0
			) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "FA", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl,
				      false);
		    }

		    if (uMP[UID] < -1 && IsKnown[UID] > 0)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "MP", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  false);
			}

		    // Land values 99 and 98 each add a badge of their own; values above 99 are used below
		    // for the green dots.
		    if (lMap[uX[UID]][uY[UID]] == 99) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "MO", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl, false);
		    }
									

		    if (lMap[uX[UID]][uY[UID]] == 98) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "FO", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl, false);
		    }
						
		    if (uEnc[UID] > 0 && IsKnown[UID] > 0)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "EN", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  true);
			}

		    if (uHealed[UID] > 0
			&& uHP[UID] <
			UT_HP[uType[UID]]
			&& IsKnown[UID] > 0
			)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "RE", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  false);
			}

		    // Storm badge when the unit lies inside either weather area widened by StormDist; the
		    // comparison is strict.
		    if (DistanceTo(uX[UID], uY[UID],
				   WeaX1, WeaY1) <
			StormDist + WeaSize1
			||
			DistanceTo(uX[UID], uY[UID],
				   WeaX2, WeaY2) <
			StormDist + WeaSize2) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "ST", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl,
				      false);
		    }
		}

		// Health box colour: green above 66%, red below 35%, yellow between.
		if (IsKnown[UID] > 1 &&
		    UT_eReact[uType[UID]] < 3 &&
		    UT_STR[uType[UID]] > 0)
		    {

			PP.setColor(Color.argb(232, 255, 255, 0));	// yellow
			
			if (uFitPer > 66)
			    PP.setColor(Color.argb(232, 0, 255, 0)); // green
			if (uFitPer < 35)
			    PP.setColor(Color.argb(232, 255, 0, 0)); // red
			
			PP.setStyle(Paint.Style.FILL);
			
			RE.set(UX16 + LeftX +
				 xPl,
				 LeftY +
				 cThisHexSize -
				 UX16 -
				 UX4,
				 UX16 + LeftX +
				 xPl + UX4,
				 LeftY +
				 cThisHexSize -
				 UX16);

			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);

			if (cThisHexSize > 30) {

			    // The box shows the raw hit points, not the percentage.
			    VPS =
				((int) uHP[UID]) + "";

			    PP.setStyle(Paint.Style.FILL);
			    PP.setTextSize(fitTextInto
					      (VPS,
					       UX4 -
					       UX16, UX4 -
					       UX16));
			    PP.getTextBounds(VPS, 0,
						VPS.length(), iBounds);

			    PP.setAntiAlias(true);

			    canvas.drawText(VPS,
					    UX16 + LeftX +
					    xPl +
					    UX4 / 2 -
					    PP.measureText(VPS) / 2f,
					    LeftY + cThisHexSize
					    - UX16 -
					    (UX4 -
					     iBounds.height()) / 2, PP);

			    PP.setAntiAlias(false);
			}
		    }

		if (uMP[UID] > 0 && IsKnown[UID] > 0) {

		    // One dot per remaining move point, left to right along the top edge.
		    for (int u = 0;
			 u <
			     uMP[UID];
			 u++) {
			
			if (sWMP > 0)
			    PP.setColor(Color.argb(255, 237,
						      237, 237));
			else
			    {
				PP.setColor(Color.argb(255, 61,
							  122, 255));

				if (UT_PID[uType[UID]] == 1)
				    PP.setColor(Color.argb(255,
							      202,
							      202, 0));
			    }

			// Units of side 1 with city ID 20 or more get darker dots; this overrides the colours
			// set above.
			if (UT_PID[uType[UID]] == 1 &&
			    uMyCID[UID] >= 20)
			    {
				PP.setColor(Color.argb(255, 101,
							  101, 0));
				if (sWMP > 0)
				PP.setColor(Color.argb(255,
							  144, 144, 144));
			    }

			// Dots turn green while a unit is healing, or when it sits on land above 99 with full
			// move points and under half health; this overrides every other colour.
			if ((uHealed[UID] > 0
			     &&
			     uHP[UID] <
			     UT_HP
			     [uType[UID]])
			    ||
			    (lMap[uX[UID]][uY[UID]] > 99 &&
			     uMP[UID] ==
			     UT_MP[uType[UID]] &&
			     uHP[UID] * 2 <
			     UT_HP[uType[UID]])
			    ) {

			    PP.setColor(Color.argb(255, 0, 255, 0));
			}

			PP.setStyle(Paint.Style.FILL);
			RE.set(UX16 + LeftX +
				 xPl + dotSIZE * u,
				 UX16 + LeftY,
				 UX16 + LeftX + xPl + dotSIZE * u +
				 dotSIZE, UX16 + LeftY + dotSIZE);
			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);
		    }

		}

		// eReaction above 2 means a non-combat type whose abbreviation is drawn centred and large
		// across the hex.
		if (UT_eReact[uType[UID]] > 2 && UT_Abbr[uType[UID]].length() > 0) {

		    PP.setColor(Color.argb(255, 0, 0, 0));
		    PP.setTextSize(fitTextInto
				      (UT_Abbr[uType[UID]], cThisHexSize *
				       84 / 100, cThisHexSize * 90 / 100));
		    PP.getTextBounds(UT_Abbr[uType[UID]], 0,
					UT_Abbr[uType[UID]].length(), iBounds);

		    PP.setStyle(Paint.Style.FILL);
		    PP.setAntiAlias(true);

		    canvas.drawText(UT_Abbr [uType[UID]],
				    xPl + LeftX + cThisHexSize / 2 -
				    PP.measureText(UT_Abbr[uType[UID]]) /
				    2f,
				    LeftY + cThisHexSize -
				    (cThisHexSize -
				     iBounds.height()) / 2, PP);

		    PP.setAntiAlias(false);
		}

		// Attacker and defender outlines use a 3-pixel stroke; it is put back to 1 at the end so
		// later drawing is not affected.
		PP.setStrokeWidth(3);

		if (bDrawAttUID == UID && PRETURN_IN_PR == true) {
		    PP.setStyle(Paint.Style.STROKE);
		    PP.setColor(Color.argb(255, 255, 0, 0));
		    REF.set(xPl + LeftX + 1,
			    LeftY + 1,
			    xPl + LeftX + cThisHexSize - 2,
			    LeftY + cThisHexSize - 2);
		    canvas.drawRoundRect(REF, 4, 4, PP);
		}

		if (bDrawDefUID == UID && PRETURN_IN_PR == true) {
		    PP.setStyle(Paint.Style.STROKE);
		    PP.setColor(Color.argb(255, 255, 0, 0));
		    REF.set(xPl + LeftX + 1,
			    LeftY + 1,
			    xPl + LeftX + cThisHexSize - 2,
			    LeftY + cThisHexSize - 2);
		    canvas.drawRoundRect(REF, 4, 4, PP);
		}
	    }					// if (!isFullScreenMap)
	    // This reset stays inside the UID check, so on the full-screen map it still runs.
	    PP.setStrokeWidth(1);
	    }
	    return true;
	}

        // nearest unit of type 0, 5, 6 or 42 that can still move
        private int FindItem(int SX, int SY)
        {

            // Returns -1 when no unit qualifies. On equal distances the lowest UID wins because
            // the test is strict.
            fUID83 = -1;
            minDist83 = 9999;
            nowDist83 = 0;

            for (int UID = 0; UID < 350; UID++) {

                // Only placed units of types 0, 5, 6 or 42 with move points left and a city ID
                // under 20 count.
                if (uType[UID] > -1
                    &&
                    uX[UID] > -1 &&
                    uY[UID] > -1 &&
                    uMP[UID] > 0 &&
                    uMyCID[UID] < 20 &&
                    (uType[UID] == 0 ||
                     uType[UID] == 5 ||
                     uType[UID] == 6 ||
                     uType[UID] == 42
                        )
                    )
                    {

                        nowDist83 = DistanceTo(SX, SY, uX[UID], uY[UID]);

                        if (nowDist83 < minDist83) {

                            minDist83 = nowDist83;
                            fUID83 = UID;

                        }
                    }
            }

            return fUID83;

        }

    }  // end Panel class

}  // end Game class
