// Stand-in for the Nokia UI API's FullCanvas, which the phone supplies and no registry serves:
// a Canvas that covers the whole screen. Compiled with the game but kept out of its jar.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines soft key constants, which this stub lacks.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
