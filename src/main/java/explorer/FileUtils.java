/*
 * Static helpers for file browsing. openFile asks the system to view a file, using a MIME type
 * derived from its extension. sortFilesByName orders a list in place by case-insensitive name and
 * returns the same list.
 */
package explorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class FileUtils {
	
	public static void openFile(Context context, File file){
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		MimeTypeMap map = MimeTypeMap.getSingleton();

		String extension = MimeTypeMap.getFileExtensionFromUrl(
				file.getAbsolutePath());

		// Fall back to the text after the last '.' when the path is not URL-safe
		if (extension.equals("")) {

			String s = file.getAbsolutePath();

			StringTokenizer st = new StringTokenizer(s, ".");
			while (st.hasMoreTokens()) {

				extension = st.nextToken();
			}
		}

		String type = map.getMimeTypeFromExtension(extension);

		// type is null when the extension has no known MIME type.
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
	}

	public static List<File> sortFilesByName(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				int result = f1.getName().compareToIgnoreCase(f2.getName());
				if (result > 0) {
					return 1;
				}
				return result < 0 ? -1 : 0;
			}
		});
		return files;
	}

}
