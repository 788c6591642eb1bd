/**
 * Holds shared drawing data: three LineFont sizes built when the interface is first initialized,
 * so LineFont.useSystemFont must be set before that; defaultFont is the same object as font12; the
 * arrays are flat, two values per entry.
 */
public interface UiConstants
{
	public static LineFont 		font12          = new LineFont(12);
	public static LineFont 		defaultFont	    = font12;
	public static LineFont 		font16          = new LineFont(16);
	public static LineFont 		font20          = new LineFont(20);
	public static int []	  		sideLightPositions     =
	{
		13,46,
		11,54,
		11,62,
		12,70,
		13,78,
		15,86,
		17,94,
		20,102,
		23,110,
		27,118,
		32,126,
		37,134,
		43,142,
		49,150,
		56,158
	};
	public static int []			pathData	    = {137, 45,
		45,90,
		88,156};
}
