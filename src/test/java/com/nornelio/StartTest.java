/*
 * Drives the launcher IndexActivity and the MainTabActivity it leads to against the test server's
 * Store. One test seeds a user and a food and checks the home list and the tab highlighting. The
 * others seed releases, remove the network or set the server's maintenance flag, then check which
 * dialog, service or activity the launcher starts. Each test that changes server state undoes it
 * in a finally block so later tests start clean.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.nornelio.server.Store;
import com.nornelio.service.UpdateS;
import com.nornelio.ui.IndexActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.NetWeihuErr;
import com.nornelio.ui.NetworkErr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher's update check and the main tabs it leads to. */
public class StartTest extends AppTestBase {

	@Test
	public void startsIntoMainTabsShowingTheNewestFoods() throws Exception {
		// The cook's display name and the food text are both looked for on the home list below,
		// which ties the seeded data to what the screen shows.
		Store.User cook = server.store().addUser("start@example.com", "开饭了", "secret1");
		server.store().addFood(cook.id, "红烧肉很好吃", TestImages.png());

		MainTabActivity main = startApp();

		View home = main.findViewById(R.id.fraghome);
		// The list fills from the server after start, so the test polls for the food text instead
		// of asserting at once.
		waitFor("the newest foods", () -> texts(home).contains("红烧肉很好吃"));
		assertTrue(texts(home).contains("开饭了"));
		TextView homeTab = main.findViewById(R.id.btn_home), setTab = main.findViewById(R.id.btn_set);
		// The home tab is the selected one at start, so its text colour is taken as the selected
		// colour. After the settings tab is clicked, that colour must move to it and leave the
		// home tab.
		int marked = homeTab.getCurrentTextColor();
		click(setTab);
		assertEquals(marked, setTab.getCurrentTextColor());
		assertNotEquals(marked, homeTab.getCurrentTextColor());
	}

	@Test
	public void newerReleaseOffersTheUpdateAndItsDownload() {
		// Two releases are stored, and the started service must carry the URL of 9.9, so the check
		// also shows that the higher version wins over 9.8.
		Store.Release newest = server.store().addRelease(9.9, server.baseUrl() + "/app.apk");
		Store.Release older = server.store().addRelease(9.8, server.baseUrl() + "/old.apk");
		try {
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
			// The update check finishes only after setup returns, so the test waits for a dialog
			// that is both created and showing.
			waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_no).getVisibility());
			// Clicking update_yes must start UpdateS; getNextStartedService takes the first
			// service intent Robolectric recorded for the application.
			dialog.findViewById(R.id.update_yes).performClick();
			Intent update = shadowOf(index.getApplication()).getNextStartedService();
			assertEquals(UpdateS.class.getName(), update.getComponent().getClassName());
			assertEquals(server.baseUrl() + "/app.apk", update.getStringExtra("url"));
		} finally {
			// The releases are removed even when an assertion fails, so later tests don't find
			// them in the store.
			server.store().removeRelease(newest);
			server.store().removeRelease(older);
		}
	}

	@Test
	public void withoutNetworkTheOfflineScreenOpens() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectivityManager report no connection, so the launcher
		// must open NetworkErr.
		shadowOf(cm).setActiveNetworkInfo(null);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(NetworkErr.class.getName(), nextStarted(index).getComponent().getClassName());
	}

	@Test
	public void maintenanceOpensTheMaintenanceScreen() {
		// The flag is reset in finally so the server leaves maintenance for the tests after this
		// one.
		server.maintenance = true;
		try {
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
			assertEquals(NetWeihuErr.class.getName(), nextStarted(index).getComponent().getClassName());
		} finally {
			server.maintenance = false;
		}
	}
}
