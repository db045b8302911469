/*
 * Gives the app's private files directory as an absolute path, the root under which city data such
 * as 97/97_stainfo.zip is kept.
 */
package info.britenix.khmrt.util;

import android.content.Context;

public class Constants {

	public static String getDataPath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}
}
