/*
 * Robolectric tests for the app's start, the category tab, the seven ranked-list tabs and the
 * right-side category panel, each checked against the JSON the stub server gives for the same
 * request. Most tests launch on the default server; launchOn instead writes a temporary catalog,
 * starts a second ApiServer on it and points the BasicUrl preference there before launch, and
 * tearDown stops that server if one was started. Helpers drive the UI as a user does, through tab
 * strip clicks, drawer rows and scrolling, and read the visible rows back as text, while get,
 * children, byName and rows build the expected lists from the server. fileRows counts file rows
 * only, leaving out ad slots of view type 2.
 */
package com.syratia.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syratia.in.datacontainer.CategoryDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.DownLoadServiceKK;
import com.syratia.in.fragments.CategoryListFragment;
import com.syratia.in.fragments.HomeDetailFragment;
import com.syratia.in.fragments.HomeFragment;
import com.syratia.in.fragments.SubChooseCategoryFragment;
import com.syratia.in.main.VFWApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Jobs 1 (start), 2 (categories), 3 (ranked lists) and 22 (category panel), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartAndListsTest {
	/**
	 * Tab titles in strip order, compared ignoring case; PATHS holds, at the same index, the
	 * server script that tab's list comes from.
	 */
	static final String[] TABS = {"Category", "Latest Update", "Today", "Yesterday", "Week", "Month", "Popular", "Most Downloaded"};
	static final String[] PATHS = {"category_list_1", "recent_videos", "todays_most", "yesterday_top", "weeks_top", "months_top",
			"popular_videos", "most_downloaded_videos"};
	AppHost host;
	/**
	 * Set only by launchOn; null otherwise.
	 */
	ApiServer small;

	@Before
	public void setUp() throws Exception {
		// Built here but launched by each test, so launchOn can change the server URL first.
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// The small server is stopped before the host.
		if (small != null) small.stop();
		host.stop();
	}

	@Test
	public void startShowsTabsServiceDrawerVersionAndPlayServicesCheck() throws Exception {
		host.launch();
		assertTrue(host.app instanceof VFWApplication);
		ViewGroup strip = (ViewGroup) ((ViewGroup) host.activity.findViewById(R.id.tabs)).getChildAt(0);
		// Eight tabs; Latest Update, at index 1, is the page shown first.
		assertEquals(8, strip.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertTrue(TABS[i], TABS[i].equalsIgnoreCase(((TextView) strip.getChildAt(i)).getText().toString()));
		}
		assertEquals(1, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());
		// Same instance: the application's field must hold the service object the host returns for
		// DownLoadServiceKK.
		assertTrue(VFWApplication.getInstance().downLoadServiceKK == host.service(DownLoadServiceKK.class, null));
		RecyclerView drawer = host.activity.findViewById(R.id.left_drawer);
		// Thirteen drawer items; position 0 has view type 0.
		assertEquals(13, drawer.getAdapter().getItemCount());
		assertEquals(0, drawer.getAdapter().getItemViewType(0));
		// getversion.php answered the app's own version: "Check Update" says so.
		View check = drawerRow("Check Update");
		check.performClick();
		host.idle(100);
		// The answer shows in a PopupWindow, read back as the application shadow's latest popup.
		View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
		assertEquals("No new update found", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
		popup.findViewById(R.id.text_ok).performClick();
		// The real Play services library finds no usable Play services here, so its error dialog shows.
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(host.app);
		// The library's own result is used, not a fixed code, so the check holds for whichever
		// recoverable error it reports.
		assertTrue(code != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(code));
		AlertDialog expected = (AlertDialog) GooglePlayServicesUtil.getErrorDialog(code, host.activity, 9000);
		AlertDialog shown = null;
		// The last shown AlertDialog that is not a ProgressDialog is taken as the app's; its
		// message must equal the one the library builds for the same code.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) shown = (AlertDialog) d;
		assertTrue(shown.isShowing());
		assertEquals(shadowOf(expected).getMessage().toString(), shadowOf(shown).getMessage().toString());
	}

	@Test
	public void categoriesShowTopLevelWithFilesAndOpenChildrenOrFiles() throws Exception {
		host.launch();
		CategoryListFragment list = (CategoryListFragment) tab(0);
		RecyclerView rv = list.getView().findViewById(R.id.choose_category_list);
		// Top-level categories with files, highest ord first; the default catalog has four.
		List<JSONObject> top = children("0");
		assertEquals(4, top.size());
		assertTrue(host.waitFor(() -> rv.getChildCount() == 4, 10000));
		// Each row reads "name [count]".
		assertEquals(rows(top, "[", "]"), texts(rv, R.id.drawer_title, R.id.file_count));
		// A row that showed an image, bound again to a category without a preview, shows it no more.
		CategoryDataContainer bare = new CategoryDataContainer();
		bare.category_name = "Bare";
		bare.files = "1";
		bare.preview = "";
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.new CategoryAdapter(new ArrayList<>(List.of(bare)));
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
		ImageView icon = holder.itemView.findViewById(R.id.iv_drawer_icon);
		Drawable before = new ColorDrawable(0xffff0000);
		icon.setImageDrawable(before);
		adapter.bindViewHolder(holder, 0);
		// Any different drawable object passes; no particular image is required.
		assertNotSame(before, icon.getDrawable());
		// The sub list must match the server's children of parent 1 sorted by name, ignoring case.
		row(rv, R.id.drawer_title, "Funny").performClick();
		SubChooseCategoryFragment sub = (SubChooseCategoryFragment) shown("SubChooseCategoryFragment");
		assertEquals(rows(byName(children("1")), "[", "]"), texts(sub.getView().findViewById(R.id.choose_category_list),
				R.id.text_category_name, R.id.text_file_count));
		host.activity.onBackPressed();
		host.idle(300);
		row(rv, R.id.drawer_title, "Movies").performClick();
		// Movies opens HomeFragment with the ten files the server gives for category 3, in the
		// server's order.
		assertFiles((HomeFragment) shown("HomeFragment"), "files_data.php?data=0&category=3", 10);
	}

	@Test
	public void rankedTabsShowTheirRowsPageAndOpenDetail() throws Exception {
		host.launch();
		// Each tab, scrolled down to its end as a user would, holds its list's pages in the server's order.
		List<String> recent = null;
		// Tabs 1 to 7; tab 0 is the category list.
		for (int i = 1; i < 8; i++) {
			RecyclerView rv = tab(i).getView().findViewById(R.id.file_list);
			List<String> expected = new ArrayList<>();
			// Fetches pages of 20 until one comes back short: for 45 rows pages 0, 1 and 2 give
			// 20, 20 and 5, and the loop stops as 45 is not 60. A list of exactly 40 would fetch
			// one more empty page.
			for (int page = 0; expected.size() == page * 20; page++) expected.addAll(names(get(PATHS[i] + ".php?data=" + page)));
			List<Integer> counts = new ArrayList<>();
			assertEquals(PATHS[i], expected, scrollDown(rv, expected.size(), counts));
			if (i == 1) { // Latest Update grows to 40 rows, then 45 as it nears its end
				recent = expected;
				// Removes the first 20, the page shown before scrolling, leaving the counts
				// reached while scrolling.
				counts.remove(Integer.valueOf(20));
				assertEquals(List.of(40, 45), counts);
			}
		}
		// After the last page (5 rows) reaching the end again asks once more and gets nothing: no rows are added.
		RecyclerView latest = tab(1).getView().findViewById(R.id.file_list);
		host.idle(1000);
		// Scrolls the whole list again; the titles must be the same as before.
		assertEquals(recent, scrollDown(latest, 45, new ArrayList<>()));
		host.idle(1000);
		// After more idle time still 45 file rows: the empty answer added none.
		assertEquals(45, fileRows(latest));
		((LinearLayoutManager) latest.getLayoutManager()).scrollToPositionWithOffset(0, 0);
		host.idle(200);
		String first = recent.get(0);
		((View) latest.getChildAt(0)).performClick();
		HomeDetailFragment detail = (HomeDetailFragment) shown("HomeDetailFragment");
		assertTrue(host.waitFor(() -> first.equals(((TextView) detail.getView().findViewById(R.id.text_title)).getText().toString()), 10000));
	}

	/**
	 * On 40 files from today and 40 from yesterday, each ranked tab: a flick down and up before the next page arrives
	 * asks for it once; the list is told of the page with its ad slots; an empty page after the last rows shows no
	 * "empty" message over them.
	 */
	@Test
	public void rankedTabsAskEachPageOnceAndTellTheListOfItsAds() throws Exception {
		// One top-level category and 80 file lines whose fifth field takes one value for the first
		// 40 and another for the last 40; titles run from Clip 0 to Clip 79.
		List<String> lines = new ArrayList<>(List.of("C\t1\t0\t1\tAll"));
		for (int k = 0; k < 80; k++) lines.add("F\t" + (300 + k) + "\t1\tmp4\t" + (k < 40 ? 1 : 30) + "\t" + k + "\t1\t1\t10\tClip " + k);
		launchOn(lines);
		for (int i = 1; i < 8; i++) {
			View page = tab(i).getView();
			RecyclerView rv = page.findViewById(R.id.file_list);
			// Each tab first shows one page of 20 file rows.
			assertTrue(PATHS[i], host.waitFor(() -> fileRows(rv) == 20, 10000));
			RecyclerView.Adapter<?> a = rv.getAdapter();
			int before = a.getItemCount();
			List<String> told = new ArrayList<>();
			// Records every insert the adapter announces after the first page, as start+count.
			a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onItemRangeInserted(int start, int count) {
					told.add(start + "+" + count);
				}
			});
			// Two flings down and two up with no idle between them, so the repeated end-of-list
			// reach happens before the next page's answer arrives.
			for (int k = 0; k < 4; k++) rv.scrollBy(0, k % 2 == 0 ? 100000 : -100000);
			assertTrue(PATHS[i], host.waitFor(() -> fileRows(rv) >= 40, 10000));
			host.idle(500);
			assertEquals(PATHS[i], 40, fileRows(rv));
			// Exactly one insert, starting at the old item count and covering every new item, ad
			// slots included; for instance 22 items before and 44 after would record 22+22.
			assertEquals(PATHS[i], List.of(before + "+" + (a.getItemCount() - before)), told);
			rv.scrollBy(0, 100000); // today and yesterday have no third page
			host.idle(1000);
			// The empty third page must not show the message over the 40 rows already there.
			assertEquals(PATHS[i], View.GONE, page.findViewById(R.id.text_message).getVisibility());
		}
	}

	@Test
	public void categoryPanelListsCachedCategoriesAndOpensThem() throws Exception {
		host.launch();
		drawerRow("My favorite").performClick();
		Fragment favourite = shown("MyFavoriteFragment");
		// The menu icon on the favourite screen opens the right-side panel.
		favourite.getView().findViewById(R.id.iv_menu).performClick();
		host.idle(200);
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.rel_right_side).getVisibility());
		ListView panel = host.activity.findViewById(R.id.lv_right_side);
		// The panel shows "name count" without brackets.
		assertTrue(host.waitFor(() -> panel.getChildCount() == 4, 10000));
		assertEquals(rows(children("0"), "", ""), texts(panel, R.id.drawer_title, R.id.file_count));
		// Choosing a category closes the panel and opens its sub list.
		row(panel, R.id.drawer_title, "Funny").performClick();
		SubChooseCategoryFragment sub = (SubChooseCategoryFragment) shown("SubChooseCategoryFragment");
		assertEquals(View.GONE, host.activity.findViewById(R.id.rel_right_side).getVisibility());
		assertEquals(rows(byName(children("1")), "[", "]"), texts(sub.getView().findViewById(R.id.choose_category_list),
				R.id.text_category_name, R.id.text_file_count));
		// The panel reopens from the sub screen's menu, and Movies opens its file list as it does
		// from tab 0.
		sub.getView().findViewById(R.id.iv_menu).performClick();
		host.idle(200);
		row(panel, R.id.drawer_title, "Movies").performClick();
		assertFiles((HomeFragment) shown("HomeFragment"), "files_data.php?data=0&category=3", 10);
	}

	/**
	 * On a small catalog: categories without files are left out at every level, ord orders the top level whatever the
	 * answer's order, a grandchild listed before its parent still lands under it (tab 0 and the panel alike), and the
	 * ranked lists whose answer is empty show their message while the others show their rows.
	 */
	@Test
	public void categoryTreeAndEmptyListsFollowTheServerData() throws Exception {
		// Void and Hollow have no file lines; Deep names Mid as its parent but comes before it;
		// the two file lines sit in Deep and Alpha.
		launchOn(List.of("C\t9\t0\t70\tVoid", "C\t7\t0\t5\tZeta", "C\t72\t71\t0\tDeep", "C\t71\t7\t0\tMid",
				"C\t73\t7\t0\tHollow", "C\t8\t0\t60\tAlpha", "F\t201\t72\tmp4\t800\t10\t1\t1\t10\tOld clip",
				"F\t202\t8\tmp3\t900\t20\t2\t1\t10\tOlder tune"));
		for (int i = 1; i < 8; i++) {
			View page = tab(i).getView();
			RecyclerView rv = page.findViewById(R.id.file_list);
			// Tabs 2 to 5, Today to Month, get no rows for these files; Latest, Popular and Most
			// Downloaded get both.
			boolean empty = i >= 2 && i <= 5; // nothing in the last 30 days
			assertTrue(PATHS[i], host.waitFor(() -> empty ? page.findViewById(R.id.text_message).getVisibility() == View.VISIBLE
					: fileRows(rv) == 2, 10000));
			// Idles further so a late answer could still change the rows before the checks.
			host.idle(300);
			assertEquals(PATHS[i], empty ? 0 : 2, fileRows(rv));
			assertEquals(PATHS[i], empty, page.findViewById(R.id.text_message).getVisibility() == View.VISIBLE);
		}
		RecyclerView rv = tab(0).getView().findViewById(R.id.choose_category_list);
		assertTrue(host.waitFor(() -> rv.getChildCount() == 2, 10000));
		// Void is left out, and Zeta's count of 1 comes from the file two levels down in Deep.
		assertEquals(List.of("Alpha [1]", "Zeta [1]"), texts(rv, R.id.drawer_title, R.id.file_count));
		row(rv, R.id.drawer_title, "Zeta").performClick();
		// Hollow, without files, is left out of Zeta's children.
		assertEquals(List.of("Mid [1]"), subRows());
		row(subList(), R.id.text_category_name, "Mid").performClick();
		host.idle(300);
		assertEquals(List.of("Deep [1]"), subRows());
		// The same path is walked again from the panel, which must build the same tree.
		shown("SubChooseCategoryFragment").getView().findViewById(R.id.iv_menu).performClick();
		host.idle(200);
		ListView panel = host.activity.findViewById(R.id.lv_right_side);
		assertEquals(List.of("Alpha 1", "Zeta 1"), texts(panel, R.id.drawer_title, R.id.file_count));
		row(panel, R.id.drawer_title, "Zeta").performClick();
		host.idle(300);
		assertEquals(List.of("Mid [1]"), subRows());
		row(subList(), R.id.text_category_name, "Mid").performClick();
		host.idle(300);
		assertEquals(List.of("Deep [1]"), subRows());
		// Deep has no children, so its click opens the file list with its one file.
		row(subList(), R.id.text_category_name, "Deep").performClick();
		HomeFragment home = (HomeFragment) shown("HomeFragment");
		RecyclerView files = home.getView().findViewById(R.id.file_list);
		assertTrue(host.waitFor(() -> fileRows(files) == 1, 10000));
		assertEquals(List.of("Old clip"), texts(files, R.id.file_title));
	}

	ViewGroup subList() {
		// Goes through shown(), so each call waits for the sub-category fragment to be resumed
		// with a view.
		return shown("SubChooseCategoryFragment").getView().findViewById(R.id.choose_category_list);
	}

	List<String> subRows() {
		return texts(subList(), R.id.text_category_name, R.id.text_file_count);
	}

	// ---- helpers

	JSONArray get(String path) throws Exception {
		// Plain GET to the default host server, not the small one, parsed as a JSON array; the
		// stream closes after reading.
		try (InputStream in = new URL("http://127.0.0.1:" + host.server.getPort() + "/" + path).openStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The server's categories under that parent with files, highest ord first. */
	List<JSONObject> children(String parent) throws Exception {
		// Reads the full category list with an empty token, then keeps entries whose parents
		// string equals the given id and whose files count is above zero.
		JSONArray all = get("category_list_1.php?token=");
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("parents").equals(parent) && c.getInt("files") > 0) out.add(c);
		}
		// Descending by ord; a missing ord counts as 0.
		out.sort((a, b) -> b.optInt("ord") - a.optInt("ord"));
		return out;
	}

	/** Launches the app against its own stub server, which serves these catalog lines. */
	void launchOn(List<String> lines) throws Exception {
		// The temp file is removed when the JVM exits.
		File catalog = File.createTempFile("catalog", ".tsv");
		catalog.deleteOnExit();
		Files.write(catalog.toPath(), lines);
		small = ApiServer.start(0, 1, catalog, host.uploads);
		// BasicUrl is written before launch so the app's first requests go to this server.
		SecurePreferences.setPreference("BasicUrl", "http://127.0.0.1:" + small.getPort() + "/", host.app);
		host.launch();
	}

	/**
	 * Sorts in place by name, ignoring case, and returns the same list.
	 */
	static List<JSONObject> byName(List<JSONObject> list) {
		list.sort((a, b) -> a.optString("category_name").compareToIgnoreCase(b.optString("category_name")));
		return list;
	}

	/**
	 * Gives the name, a blank, then the files count between open and close; a category A with 3
	 * files and brackets gives "A [3]".
	 */
	static List<String> rows(List<JSONObject> categories, String open, String close) throws Exception {
		List<String> out = new ArrayList<>();
		for (JSONObject c : categories) out.add(c.getString("category_name") + " " + open + c.getString("files") + close);
		return out;
	}

	/** The texts of the given views in each shown row, joined by blanks. */
	static List<String> texts(ViewGroup list, int... ids) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				TextView t = list.getChildAt(i).findViewById(id);
				// Stops at the first id the row lacks, so later ids in that row are not read.
				if (t == null) break;
				sb.append(sb.length() > 0 ? " " : "").append(t.getText());
			}
			// Rows that produced no text are not added.
			if (sb.length() > 0) out.add(sb.toString());
		}
		return out;
	}

	/**
	 * Returns the first shown row whose view with that id has exactly that text: its rel_root view
	 * when it has one, else the row itself; no match throws AssertionError.
	 */
	static View row(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				View root = list.getChildAt(i).findViewById(R.id.rel_root);
				return root != null ? root : list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	View drawerRow(String title) {
		// Opens the drawer with its icon and idles first; only rows already laid out can be found.
		host.activity.findViewById(R.id.iv_drawer).performClick();
		host.idle(500);
		return row(host.activity.findViewById(R.id.left_drawer), R.id.drawer_title, title);
	}

	/** Selects the tab through its tab strip and gives its page's fragment. */
	Fragment tab(int i) {
		// The strip's first child holds one view per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) host.activity.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(i).performClick();
		host.idle(300);
		assertEquals(i, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the page
		// index.
		return host.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	Fragment shown(String tag) {
		// Waits up to 5 s for the fragment to be added, resumed and given a view, then looks it up
		// again.
		assertTrue(tag, host.waitFor(() -> {
			Fragment f = host.activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isResumed() && f.getView() != null;
		}, 5000));
		return host.activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The list shows the rows the server gives for that path. */
	void assertFiles(HomeFragment home, String path, int count) throws Exception {
		RecyclerView rv = home.getView().findViewById(R.id.file_list);
		// Waits for the adapter to hold count items; the visible titles must then match the
		// server's names index by index.
		assertTrue(host.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count, 10000));
		JSONArray expected = get(path);
		assertEquals(count, expected.length());
		List<String> shown = texts(rv, R.id.file_title);
		// An empty visible list would let the loop below pass without checking anything.
		assertFalse(shown.isEmpty());
		for (int k = 0; k < shown.size(); k++) assertEquals(expected.getJSONObject(k).getString("file_name"), shown.get(k));
	}

	/** Rows that are files, not ad slots. */
	static int fileRows(RecyclerView rv) {
		RecyclerView.Adapter<?> a = rv.getAdapter();
		int n = 0;
		// A null adapter gives 0.
		for (int i = 0; a != null && i < a.getItemCount(); i++) if (a.getItemViewType(i) != 2) n++;
		return n;
	}

	static List<String> names(JSONArray rows) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i).getString("file_name"));
		return out;
	}

	/**
	 * Scrolls from the top down, two rows a step as a user would, until the list holds that many file rows and its end
	 * shows (bounded); gives the titles of the file rows in order and notes each new file row count.
	 */
	List<String> scrollDown(RecyclerView rv, int rows, List<Integer> counts) {
		LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
		TreeMap<Integer, String> seen = new TreeMap<>();
		lm.scrollToPositionWithOffset(0, 0);
		// Bounded at 30 s of wall time, so a list that never grows still ends the loop.
		long end = System.currentTimeMillis() + 30000;
		// first holds the first visible position from the step before; -1 on the first pass
		// prevents an early stop.
		for (int first = -1; System.currentTimeMillis() < end; first = lm.findFirstVisibleItemPosition()) {
			host.idle(60);
			int n = fileRows(rv), last = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount() - 1;
			// Adds n only when it differs from the last noted count, so each new file row count is
			// noted once, in order.
			if (counts.isEmpty() || counts.get(counts.size() - 1) != n) counts.add(n);
			for (int i = 0; i < rv.getChildCount(); i++) {
				TextView t = rv.getChildAt(i).findViewById(R.id.file_title);
				// Titles are keyed by adapter position in a TreeMap, so rows seen many times are
				// kept once and come back in list order.
				if (t != null) seen.put(rv.getChildAdapterPosition(rv.getChildAt(i)), t.getText().toString());
			}
			// Ends once enough file rows are loaded and the last step did not move the first
			// visible position, which means the list can scroll no further.
			if (n >= rows && first == lm.findFirstVisibleItemPosition()) break; // at the end
			// Moves two positions down, capped at the last item.
			lm.scrollToPositionWithOffset(Math.min(lm.findFirstVisibleItemPosition() + 2, last), 0);
		}
		return new ArrayList<>(seen.values());
	}
}
