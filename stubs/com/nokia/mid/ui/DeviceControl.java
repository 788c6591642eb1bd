// Stand-in for the Nokia UI API's DeviceControl, which the phone supplies and no registry serves.
// The backlight is a device: here setting it does nothing. Compiled with the game but kept out of its jar.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
	}
}
