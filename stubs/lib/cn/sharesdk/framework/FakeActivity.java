/*
 * Stand-in for FakeActivity of ShareSDK (not served by any registry): a page object that is not an
 * Activity itself; show() starts FakeActivityHost, which hands itself over as "activity" and calls
 * onCreate(). FakeActivityHost must be declared in the manifest.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class FakeActivity {
	/** Pages shown and not yet finished, by the id their host's Intent carries (main thread only). */
	private static final Map<Integer, FakeActivity> SHOWN = new HashMap<Integer, FakeActivity>();
	private static int nextId;

	/** The host Activity, set before onCreate() runs. */
	protected Activity activity;

	/** Called by the host once "activity" is set: build the page here. */
	public void onCreate() {
	}

	/** Opens this page in a new FakeActivityHost; the intent's extras (if any) go along. */
	public void show(Context context, Intent intent) {
		Intent i = intent == null ? new Intent() : new Intent(intent);
		i.setClass(context, FakeActivityHost.class);
		int id = ++nextId;
		SHOWN.put(id, this);
		i.putExtra(FakeActivityHost.EXTRA_PAGE, id);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	static FakeActivity shown(int id) {
		return SHOWN.get(id);
	}

	static void forget(int id) {
		SHOWN.remove(id);
	}
}
