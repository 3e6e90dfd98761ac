/*
 * Shared setup for the market tests. Before each test it starts an EDSP service, points the
 * edsp.url system property at it and sends AsyncTask work to a paused executor; after each test it
 * stops both. The helpers store the session id, drain queued work, collect shown views by id and
 * read back data-layer pushes.
 */
package com.rensavel.mymarket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import edspservice.EdspService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs every test against a freshly seeded EDSP stand-in; AsyncTasks run when settle() says so. */
public abstract class MyMarketTestBase {
	/**
	 * Session whose seeded cart the tests expect to hold two merchants and four articles.
	 */
	protected static final String SESSION = "S-DEMO-1";

	protected EdspService service;
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void startService() throws Exception {
		service = EdspService.start(0);
		System.setProperty("edsp.url", service.url());
		// From here on, AsyncTasks wait on this executor until settle() runs them.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopService() {
		service.stop();
		executor.shutdownNow();
	}

	/**
	 * commit() writes synchronously, so an activity started right afterwards sees the id.
	 */
	protected static void useSession(String sessionId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("HUI_SESSION", Context.MODE_PRIVATE).edit()
				.putString("SESSION_ID", sessionId).commit();
	}

	/** Runs background work and the main looper until neither has anything left. */
	protected void settle() {
		// A finished task posts its result to the main looper, which may start further tasks, so
		// the two run in turn until a pass finds no task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		// Handles whatever the last batch of tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		// Only shown views count, so hidden views and views under a hidden parent are skipped; the
		// walk goes depth first in child order.
		if (root.getId() == id && root.isShown()) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	protected static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(root, id)) {
			// Every match must be a TextView, or the cast fails.
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	/** The newest map pushed into the data layer with this event. */
	protected static Map<String, Object> lastPushed(String event) {
		DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
		Map<String, Object> last = null;
		// Scans every push and keeps the last match, or returns null when the event was never
		// pushed.
		for (Map<String, Object> map : dataLayer.getPushed()) {
			if (event.equals(map.get("event"))) {
				last = map;
			}
		}
		return last;
	}
}
