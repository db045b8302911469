package info.britenix.khmrt.util;

import android.content.Context;

public class Constants {

	/** Where the city data files are kept: the app's files dir. */
	public static String getDataPath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}
}
