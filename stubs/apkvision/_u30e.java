/*
 * Stand-in for the app's licence check, which can't be had here. It always refuses.
 */
package apkvision;

import android.content.Context;

public class _u30e {
	public static boolean _̍(Context context) {
		return false;
	}
}
