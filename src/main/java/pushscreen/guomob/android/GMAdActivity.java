package pushscreen.guomob.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app ad page (extra "WebUrl": the clicked ad as JSON), or, opened from a download
 * notification (extra "NOTID" or "HideNOTID"), the dialog that pauses that download.
 */
public class GMAdActivity extends Activity {
	static AdLogger LOG = new AdLogger(GMAdActivity.class.getSimpleName());
	static boolean exitRequested = false;
	static boolean postClicked = false;

	PushScreenView webView;
	int notificationId = -1;
	DownloadManager manager;
	String adUrl;
	Context self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		manager = DownloadManager.getInstance();
		Bundle extras = getIntent().getExtras();
		String notId = extras == null ? null : extras.getString("NOTID");
		String hideNotId = extras == null ? null : extras.getString("HideNOTID");
		if (notId != null || hideNotId != null) {
			notificationId = Integer.parseInt(notId != null ? notId : hideNotId);
			if (hideNotId != null) {
				// a hidden download keeps its notification away for a while
				manager.cancelTask(notificationId);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
			}
			new AlertDialog.Builder(this).setTitle("下载").setMessage("暂停下载？")
					.setPositiveButton("继续", new ExitDialogClickListener(this))
					.setNegativeButton("暂停", new CancelNotificationClickListener(this))
					.show();
			return;
		}
		try {
			JSONObject json = new JSONObject(extras.getString("WebUrl"));
			adUrl = json.getString("Url");
			webView = new PushScreenView(this, adUrl);
			webView.setCloseListener(new ExitRequestListener(this));
			webView.header.findViewById(1).setOnClickListener(new GoBackClickListener(this));
			webView.header.findViewById(2).setOnClickListener(new GoForwardClickListener(this));
			webView.header.findViewById(3).setOnClickListener(new ReloadClickListener(this));
			webView.header.findViewById(4).setOnClickListener(new OpenLinkClickListener(this));
			webView.header.findViewById(5).setOnClickListener(new ExitButtonClickListener(this));
			setContentView(webView);
			// The click counts once the page has stayed open PostTime seconds without being closed.
			int type = json.getInt("IsPost") == 1 ? json.getInt("Type") : 1;
			new Handler().postDelayed(new PutClickRunnable(this, type, json.getString("Code"),
					json.getString("AdTID"), json.getString("ClickPI"), json.getString("ClickTime")),
					json.getInt("PostTime") * 1000L);
		} catch (JSONException e) {
			LOG.debug("Json Error:" + e);
			finish();
		}
	}
}
