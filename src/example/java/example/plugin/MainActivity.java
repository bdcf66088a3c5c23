/*
 * Shows the plug-in's main layout on create and appends the greeting text to log, the static
 * buffer all three plug-in components write to and the host prints.
 */
package example.plugin;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivia.snaillib.apkRun.applib.LibActivity;

/** The example plug-in's launcher activity: shows its layout. */
public class MainActivity extends LibActivity {
	public static final StringBuilder log = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		log.append("MainActivity shows: ").append(((TextView) findViewById(R.id.greeting)).getText()).append('\n');
	}
}
