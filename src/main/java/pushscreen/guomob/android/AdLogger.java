package pushscreen.guomob.android;

/**
 * AdLogger
 * logger whose output is disabled
 */
public class AdLogger {
	private String tag = "ExampleLog";
	
	private String className;
	
	public AdLogger(String cn) {
		className = cn;
	}

	/**
	 * Both methods drop their message; tag and className are never read.
	 */
	public void info(String s) {
	}

	public void debug(String s) {
	}

}
