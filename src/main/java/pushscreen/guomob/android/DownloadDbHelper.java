/*
 * Opens the download database at schema version 1 and creates its only table, download_info, on
 * first use. The upgrade hook is empty, so raising the version leaves the existing table as it is.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
	   public DownloadDbHelper(Context context) {
	      super(context, "ExampleAdDownload.db", null, 1);
	   }

	   public void onCreate(SQLiteDatabase db) {
	      // id autoincrements as the key; apk_name has no unique constraint, so a lookup by name
	      // can match several rows.
	      db
	            .execSQL("create table download_info(id integer PRIMARY KEY AUTOINCREMENT, pid integer, apk_name char, " +
	            		"apk_path char, down_status integer, " 
	            		+ " start_pos integer, file_size integer," 
	            		+ "url char ,notify_name char)");
	   }

	   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	   }
}
