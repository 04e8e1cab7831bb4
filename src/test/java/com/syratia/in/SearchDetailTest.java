/*
 * Tests search, the random video button and the video detail screen against the local HTTP server
 * behind host.server. Search is covered through the top bar and through the fragment's own bar,
 * with the type spinner and paging by the data parameter. On the detail screen, the tests cover
 * the header's like, dislike, rating, share and favourite controls and its list of similar rows.
 * Expected ids and like state are fetched from the same server through serverIds and server(), so
 * many checks compare the UI with live server answers; others pin ids. Fragment state is read by
 * reflection through field, and each UI step waits through click, idle and bounded waitFor
 * polling.
 */
package com.syratia.in;

import static com.syratia.in.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syratia.in.custom.DataBaseHandler;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.fragments.CategoryListFragment;
import com.syratia.in.fragments.HomeDetailFragment;
import com.syratia.in.fragments.HomeFragment;
import com.syratia.in.fragments.RecentFragment;
import com.syratia.in.webapihelper.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

/** Jobs 4 (search), 5 (random video; its shake is in SettingsTest), 6 (video detail) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {
	/**
	 * Launched fresh in setUp and stopped in tearDown for each test.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.launch();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void topBarSearchOpensHomeFragmentWithGlobalHits() {
		View bar = host.activity.findViewById(R.id.rel_search_view);
		click(host.activity.findViewById(R.id.iv_search));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Pressing go with empty text must only show the toast; no HomeFragment is opened.
		click(host.activity.findViewById(R.id.iv_search_go));
		assertEquals("search text must not empty", ShadowToast.getTextOfLatestToast());
		assertNull(tag("HomeFragment"));

		HomeFragment home = topBarSearch("cat", 0);
		// Top-bar search for "cat" opens a HomeFragment whose rows come from the server's global
		// search, in server order.
		assertEquals(List.of("103", "101", "104"), await(() -> rows(home), List.of("103", "101", "104")));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void homeFragmentSearchFiltersByTypeAndRefreshClears() {
		// Choosing the Movies category opens a HomeFragment that lists the category's ten files.
		CategoryListFragment categories = find(CategoryListFragment.class);
		clickRow(categories.getView().findViewById(R.id.choose_category_list), "Movies");
		HomeFragment movies = tag("HomeFragment");
		List<String> all = List.of("129", "131", "132", "136", "137", "130", "133", "135", "134", "138");
		assertEquals(all, await(() -> rows(movies), all));

		View v = movies.getView();
		click(v.findViewById(R.id.iv_search));
		assertEquals(View.VISIBLE, v.findViewById(R.id.rel_search_view).getVisibility());
		((Spinner) v.findViewById(R.id.filetype)).setSelection(2); // mp4, blank text
		click(v.findViewById(R.id.iv_search_go));
		// Index 2 of the type spinner is expected to keep the six mp4 files of the ten, in the
		// same order as before.
		List<String> mp4 = List.of("129", "131", "136", "130", "134", "138");
		assertEquals(mp4, await(() -> rows(movies), mp4));

		// Refresh drops the filter and hides the search bar, bringing back all ten rows.
		click(v.findViewById(R.id.iv_refresh));
		assertEquals(all, await(() -> rows(movies), all));
		assertEquals(View.GONE, v.findViewById(R.id.rel_search_view).getVisibility());
	}

	/** Search text and type combine on the server; blank text in HomeFragment drops the text; pages follow by data. */
	@Test
	public void searchTextAndTypeCombineAndPagesFollow() {
		HomeFragment song = topBarSearch("song", 0);
		List<String> songs = List.of("120", "123", "121", "124", "137", "118");
		assertEquals(songs, await(() -> rows(song), songs));
		// Same text with spinner index 1 is expected to narrow the six hits to five, dropping 137.
		HomeFragment mp3 = topBarSearch("song", 1);
		List<String> mp3Songs = List.of("120", "123", "121", "124", "118");
		assertEquals(mp3Songs, await(() -> rows(mp3), mp3Songs));

		// The fragment's own search, blank text: type only (All Types = everything), 20 rows a page.
		View v = mp3.getView();
		RecyclerView list = v.findViewById(R.id.file_list);
		click(v.findViewById(R.id.iv_search));
		click(v.findViewById(R.id.iv_search_go));
		// Scrolls until all 45 files are loaded; the HashSet size shows that no page was appended
		// twice.
		scrollThrough(list, () -> rows(mp3).size() == 45);
		assertEquals(45, new HashSet<>(rows(mp3)).size());
		assertEquals(45, rows(mp3).size());

		click(v.findViewById(R.id.iv_search));
		((Spinner) v.findViewById(R.id.filetype)).setSelection(2);
		click(v.findViewById(R.id.iv_search_go));
		// With the type filter alone, paging stops at 24 rows, and every row shown must have the
		// mp4 extension.
		scrollThrough(list, () -> rows(mp3).size() == 24);
		assertEquals(24, new HashSet<>(rows(mp3)).size());
		List<FileDataContainer> shown = field(mp3, "arrayList_final");
		for (FileDataContainer f : shown) assertEquals("mp4", f.extension);
	}

	/** A flick down and up before the next page arrives asks for it once; typed text reaches the server as typed. */
	@Test
	public void homeFragmentAsksEachPageOnceAndSearchesAsTyped() throws Exception {
		HomeFragment home = topBarSearch("s", 0);
		View v = home.getView();
		RecyclerView list = v.findViewById(R.id.file_list);
		// Top-bar search for "s" is expected to return 31 rows.
		assertTrue(host.waitFor(() -> rows(home).size() == 31, 15000));
		// Blank text: all 45 files, 20 a page; two pages come in as the top rows show (the second asked for at row 0).
		ownSearch(v, "");
		// Blank text loads every file, 20 per page, so two pages make 40 rows before any
		// scrolling.
		assertTrue(host.waitFor(() -> rows(home).size() == 40, 15000));
		for (int i = 0; i < 4; i++) list.scrollBy(0, i % 2 == 0 ? 100000 : -100000); // past row 20 twice, in one go
		scrollThrough(list, () -> rows(home).size() >= 45);
		// Exact equality with the server's concatenated pages shows both order and that no page
		// was fetched twice despite the quick flicks.
		assertEquals(serverIds("global_search.php?data=0"), rows(home));

		// These texts hold characters such as % and & that carry meaning in a URL query; the
		// expected answers need the server to receive them as typed. An empty result must show the
		// text_message view.
		ownSearch(v, "50% off");
		assertTrue(host.waitFor(() -> v.findViewById(R.id.text_message).getVisibility() == View.VISIBLE, 15000));
		assertEquals(List.of(), rows(home));
		ownSearch(v, "good night");
		assertEquals(List.of("142"), await(() -> rows(home), List.of("142")));
		ownSearch(v, "night & day");
		assertTrue(host.waitFor(() -> v.findViewById(R.id.text_message).getVisibility() == View.VISIBLE, 15000));
	}

	/** Two columns: ads span the grid; every row and ad added is announced to the list; a tapped similar row opens
	 *  on top and the detail below keeps its own file. */
	@Test
	@Config(qualifiers = "large")
	public void tabletDetailListsSimilarRowsAndKeepsItsFile() throws Exception {
		HomeDetailFragment d = openLatestRow0();
		RecyclerView list = d.getView().findViewById(R.id.file_detail_list);
		RecyclerView.Adapter<?> adapter = list.getAdapter();
		// One-element array so the anonymous observer can update it; onChanged resets it to the
		// real count, and inserts add their size. Matching getItemCount at the end shows that
		// every addition was announced.
		int[] announced = {adapter.getItemCount()};
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				announced[0] = adapter.getItemCount();
			}

			@Override
			public void onItemRangeInserted(int start, int count) {
				announced[0] += count;
			}
		});
		for (int i = 0; i < 4; i++) list.scrollBy(0, i % 2 == 0 ? 100000 : -100000); // the next page is asked for once
		List<String> similar = serverIds("similar_data.php?data=0&file_id=142");
		assertEquals(similar, similarRows(d, 142));
		assertEquals(adapter.getItemCount(), announced[0]);

		// Position 0 is the header, so adapter position 2 holds the second similar row,
		// similar.get(1).
		list.scrollToPosition(2);
		host.idle(100);
		click(list.findViewHolderForAdapterPosition(2).itemView);
		// The tapped row opens a new detail fragment under the same tag, while the detail below
		// still holds file 142 and its similar list.
		assertEquals(similar.get(1), ((FileDataContainer) field(tag("HomeDetailFragment"), "data_final")).id);
		assertEquals("142", ((FileDataContainer) field(d, "data_final")).id);
		assertEquals(similar, similarRows(d, 142));
	}

	@Test
	public void randomButtonOpensThenReloadsDetail() throws Exception {
		// The random button opens a detail for a server file; pressing it again must reload that
		// same fragment rather than add a second one.
		random();
		HomeDetailFragment detail = tag("HomeDetailFragment");
		assertShowsServerFile(detail);

		random();
		assertSame(detail, tag("HomeDetailFragment"));
		int details = 0;
		for (Fragment f : fm().getFragments()) if (f instanceof HomeDetailFragment) details++;
		assertEquals(1, details);
		assertShowsServerFile(detail);
	}

	@Test
	public void detailShowsFileAndTogglesLikeRatingShareFavourite() throws Exception {
		// Row 0 of the recent list is file 142, and these header values are pinned for that file
		// on the test server.
		HomeDetailFragment d = openLatestRow0();
		View h = header(d);
		assertEquals("Good night status", text(h, R.id.text_title));
		assertEquals("Category : Status", text(h, R.id.text_category));
		assertEquals("Hits : 2949", text(h, R.id.text_hits));
		assertEquals("Size of file : 34 kB", text(h, R.id.text_sizeof));
		assertTrue(host.waitFor(() -> ((ImageView) header(d).findViewById(R.id.iv_thumbnail)).getDrawable() != null, 10000));
		assertEquals(serverIds("similar_data.php?data=0&file_id=142"), similarRows(d, 142));
		// Arguments are status, likes, dislikes and rating; status 0 means neither, 1 liked and 2
		// disliked, as the icon checks in assertLike show.
		assertLike(d, 0, 106, 47, 0);

		click(header(d).findViewById(R.id.ll_like));
		assertLike(d, 1, 107, 47, 0);
		click(header(d).findViewById(R.id.ll_dislike));
		// Switching from like to dislike moves the vote: likes drop back to 106 and dislikes rise
		// from 47 to 48.
		assertLike(d, 2, 106, 48, 0);

		rate(d, 4f); // 4 stars = 8 (>= 5) also counts as a like
		assertEquals("Thank you for Rating.", ShadowToast.getTextOfLatestToast());
		assertLike(d, 1, 107, 47, 8);
		// A second rating is refused with a toast and changes nothing on the server or in the
		// header.
		rate(d, 1f);
		assertEquals("You have already voted.", ShadowToast.getTextOfLatestToast().trim());
		assertLike(d, 1, 107, 47, 8);

		click(header(d).findViewById(R.id.iv_share));
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the app name line followed by the file URL on the test server.
		assertEquals("Share Using " + host.activity.getString(R.string.app_name) + "\n" + base() + "files/142.mp4",
				send.getStringExtra(Intent.EXTRA_TEXT));

		DataBaseHandler db = new DataBaseHandler(host.app);
		// Favourite toggles a row in the local database and swaps the star drawable; pressing it
		// twice leaves no stored file.
		click(header(d).findViewById(R.id.iv_favorite));
		assertTrue(db.isFile("142"));
		assertEquals(List.of("142"), ids(db.getAllFiles()));
		assertEquals(R.drawable.like, res(header(d), R.id.iv_favorite));
		click(header(d).findViewById(R.id.iv_favorite));
		assertTrue(!db.isFile("142") && db.getAllFiles().isEmpty());
		assertEquals(R.drawable.unlike, res(header(d), R.id.iv_favorite));
	}

	/** like/dislike toggles, the rating's like side effect, its once-only rule and its withdrawal, as the server keeps them. */
	@Test
	public void likeDislikeAndRatingRules() throws Exception {
		HomeDetailFragment d = openLatestRow0();
		assertLike(d, 0, 106, 47, 0);
		click(header(d).findViewById(R.id.ll_like));
		assertLike(d, 1, 107, 47, 0);
		click(header(d).findViewById(R.id.ll_like)); // like twice un-likes
		assertLike(d, 0, 106, 47, 0);
		click(header(d).findViewById(R.id.ll_dislike));
		assertLike(d, 2, 106, 48, 0);
		click(header(d).findViewById(R.id.ll_dislike));
		assertLike(d, 0, 106, 47, 0);

		// The rating is stored doubled, so 2 stars is kept as 4.
		rate(d, 2f); // 2 stars = 4 (< 5) counts as a dislike
		assertEquals("Thank you for Rating.", ShadowToast.getTextOfLatestToast());
		assertLike(d, 2, 106, 48, 4);
		click(header(d).findViewById(R.id.ll_like)); // dislike -> like keeps the rating
		assertLike(d, 1, 107, 47, 4);
		rate(d, 5f);
		assertEquals("You have already voted.", ShadowToast.getTextOfLatestToast().trim());
		click(header(d).findViewById(R.id.ll_like)); // leaving "liked" withdraws the rating ...
		assertLike(d, 0, 106, 47, 0);
		rate(d, 3f); // ... so a new one counts
		assertEquals("Thank you for Rating.", ShadowToast.getTextOfLatestToast());
		assertLike(d, 1, 107, 47, 6);

		// A new detail screen for the file gets the state back from like_get.php. A similar-rows page that is handed
		// over as back is pressed sets up its ads after the screen is gone, which must not fail.
		assertTrue(d.getView().findViewById(R.id.iv_back).performClick());
		// Hands over a similar-rows response after back was pressed; the idle must pass without an
		// exception once the screen is gone.
		d.setResponse(Constant.SimilarFile, new ArrayList<>(List.of((FileDataContainer) field(d, "data_final"))));
		host.idle(300);
		assertNull(tag("HomeDetailFragment"));
		HomeDetailFragment again = openLatestRow0();
		// A new detail for the file restores liked status and rating 6 from the server; the bar
		// shows 3 stars, half the stored value.
		assertLike(again, 1, 107, 47, 6);
		assertEquals(3f, ((RatingBar) header(again).findViewById(R.id.ratingbar)).getRating(), 0f);
	}

	// ---- helpers ----

	HomeFragment topBarSearch(String text, int type) {
		// Spinner index 0 is All Types; the returned HomeFragment is looked up by tag after the go
		// click.
		click(host.activity.findViewById(R.id.iv_search));
		((EditText) host.activity.findViewById(R.id.et_search)).setText(text);
		((Spinner) host.activity.findViewById(R.id.filetype)).setSelection(type);
		click(host.activity.findViewById(R.id.iv_search_go));
		return tag("HomeFragment");
	}

	/**
	 * Uses the fragment's own search bar and leaves its type spinner as it was.
	 */
	void ownSearch(View v, String text) {
		click(v.findViewById(R.id.iv_search));
		((EditText) v.findViewById(R.id.et_search)).setText(text);
		click(v.findViewById(R.id.iv_search_go));
	}

	HomeDetailFragment openLatestRow0() throws Exception {
		RecyclerView list = find(RecentFragment.class).getView().findViewById(R.id.file_list);
		assertTrue(host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 15000));
		click(list.findViewHolderForAdapterPosition(0).itemView);
		HomeDetailFragment d = tag("HomeDetailFragment");
		// Guards the pinned values used by the callers, which all assume that the newest file is
		// 142.
		assertEquals("142", ((FileDataContainer) field(d, "data_final")).id);
		return d;
	}

	/** The detail shows the file it holds (a server file): its title, its like counts and its similar rows. */
	void assertShowsServerFile(HomeDetailFragment d) throws Exception {
		FileDataContainer f = field(d, "data_final");
		// A file's URL is expected to be the server base plus files/<id>.<extension>.
		assertEquals(base() + "files/" + f.id + "." + f.extension, f.url);
		JSONObject likes = server(f.id);
		assertTrue(host.waitFor(() -> text(header(d), R.id.text_title).equals(f.file_name)
				&& text(header(d), R.id.text_like_count).equals("" + likes.optInt("total_like")), 15000));
		assertEquals(f.file_name, text(d.getView(), R.id.text_title));
		assertEquals(serverIds("similar_data.php?data=0&file_id=" + f.id), similarRows(d, Integer.parseInt(f.id)));
	}

	/** Presses the random button and waits until random_data.php has answered (its "Loading..." is gone). */
	void random() {
		click(host.activity.findViewById(R.id.iv_random));
		// The newest dialog after the click is taken as the loading dialog; the wait ends once it
		// closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(host.waitFor(() -> !loading.isShowing(), 15000));
	}

	void rate(HomeDetailFragment d, float stars) {
		((RatingBar) header(d).findViewById(R.id.ratingbar)).setRating(stars);
		host.idle(300);
	}

	/** Waits until the server holds the like state and rating, then checks the header and the server's counts. */
	void assertLike(HomeDetailFragment d, int status, int likes, int dislikes, int rating) throws Exception {
		String id = ((FileDataContainer) field(d, "data_final")).id;
		// The wait's result is ignored: after the bound the assertions below report the actual
		// values.
		host.waitFor(() -> {
			JSONObject s = server(id);
			return s.optInt("status") == status && s.optInt("rating") == rating
					&& text(header(d), R.id.text_like_count).equals("" + likes);
		}, 10000);
		host.idle(300);
		JSONObject s = server(id);
		assertEquals(Arrays.asList(status, likes, dislikes, rating),
				Arrays.asList(s.getInt("status"), s.getInt("total_like"), s.getInt("total_unlike"), s.getInt("rating")));
		View h = header(d);
		assertEquals(likes + "/" + dislikes, text(h, R.id.text_like_count) + "/" + text(h, R.id.text_dislike_count));
		// Liked shows the filled like icon; any other status shows the plain one. The dislike icon
		// follows status 2 the same way.
		assertEquals(status == 1 ? R.drawable.liked_icon : R.drawable.delike_icon, res(h, R.id.iv_like));
		assertEquals(status == 2 ? R.drawable.unlike_icon : R.drawable.deunlike_icon, res(h, R.id.iv_dislike));
	}

	/** Scrolls through the similar rows (which asks for the next pages) until they are the server's, then reads them. */
	List<String> similarRows(HomeDetailFragment d, int id) throws Exception {
		List<String> want = serverIds("similar_data.php?data=0&file_id=" + id);
		// Compares only file rows, since ids skips other entries, and stops as soon as they equal
		// the server's pages.
		scrollThrough(d.getView().findViewById(R.id.file_detail_list), () -> ids(field(d, "arr_list_final_object")).equals(want));
		return ids(field(d, "arr_list_final_object"));
	}

	/** Brings every row into view in turn, as a user scrolling down does, until done holds (bounded). */
	void scrollThrough(RecyclerView list, Supplier<Boolean> done) {
		long end = System.currentTimeMillis() + 30000;
		// The index climbs by one but is capped at the current last row; as pages arrive, the
		// count grows and the cap moves. For example, with 20 rows loaded the index stops at 19
		// until more arrive, and everything is bounded by 30 seconds.
		for (int i = 0; !done.get() && System.currentTimeMillis() < end; i = Math.min(i + 1, list.getAdapter().getItemCount() - 1)) {
			list.scrollToPosition(i);
			host.idle(30);
		}
		host.idle(500); // a stray extra page would show up here
		// Returns to the top so later reads of position 0, such as header, find a bound view.
		list.scrollToPosition(0);
		host.idle(100);
	}

	List<String> await(Supplier<List<String>> rows, List<String> want) {
		// Returns the rows as they stand even if want never arrived, so assertEquals shows the
		// difference.
		host.waitFor(() -> rows.get().equals(want), 15000);
		host.idle(500);
		return rows.get();
	}

	List<String> serverIds(String firstPage) throws Exception {
		List<String> out = new ArrayList<>();
		// Fetches pages data=0, 1, 2, and so on until the server returns an empty array,
		// collecting ids in order. For example, similar_data.php?data=0&file_id=142 becomes
		// data=1&file_id=142 on the second pass.
		for (int page = 0; ; page++) {
			JSONArray a = new JSONArray(get(firstPage.replace("data=0", "data=" + page)));
			if (a.length() == 0) return out;
			for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString("id"));
		}
	}

	JSONObject server(String id) {
		// Like state is kept per file and per device, so the query uses this device's ANDROID_ID.
		String device = Settings.Secure.getString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			return new JSONObject(get("like_get.php?file_id=" + id + "&device_id=" + device));
		} catch (Exception e) {
			// Rethrown unchecked so that lambdas passed to waitFor can call server().
			throw new AssertionError(e);
		}
	}

	String get(String path) throws Exception {
		try (InputStream in = new URL(base() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	String base() {
		// The test server listens on loopback at the port AppHost reports.
		return "http://127.0.0.1:" + host.server.getPort() + "/";
	}

	void click(View v) {
		// Fails when no click listener handled the click, then gives the app 300 ms to react.
		assertTrue(v.performClick());
		host.idle(300);
	}

	void clickRow(RecyclerView list, String text) {
		// Waits for a laid-out row with the text to appear, because category rows load
		// asynchronously.
		assertTrue(host.waitFor(() -> row(list, text) != null, 15000));
		click(row(list, text));
	}

	static View row(RecyclerView list, String text) {
		// Returns the first visible child containing a TextView whose text equals text exactly, or
		// null.
		for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
		return null;
	}

	/**
	 * Walks the view tree depth first, matching whole text only.
	 */
	static boolean hasText(View v, String text) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	View header(HomeDetailFragment d) {
		RecyclerView list = d.getView().findViewById(R.id.file_detail_list);
		// The header is adapter position 0; if it has been scrolled out of view, scroll back first
		// so its view holder exists.
		if (list.findViewHolderForAdapterPosition(0) == null) {
			list.scrollToPosition(0);
			host.idle(100);
		}
		return list.findViewHolderForAdapterPosition(0).itemView;
	}

	static int res(View root, int id) {
		// Uses the Robolectric shadow to recover the resource id from which the drawable was
		// created.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	android.support.v4.app.FragmentManager fm() {
		return host.activity.getSupportFragmentManager();
	}

	@SuppressWarnings("unchecked")
	<T> T tag(String tag) {
		return (T) fm().findFragmentByTag(tag);
	}

	<T> T find(Class<T> type) {
		// Returns the first attached fragment of the type, or null if there is none.
		for (Fragment f : fm().getFragments()) if (type.isInstance(f)) return type.cast(f);
		return null;
	}

	static List<String> rows(HomeFragment f) {
		return ids(field(f, "arrayList_final"));
	}

	/**
	 * Entries that are not FileDataContainer are skipped, so only file rows are compared.
	 */
	static List<String> ids(List<?> rows) {
		List<String> out = new ArrayList<>();
		for (Object o : rows) if (o instanceof FileDataContainer) out.add(((FileDataContainer) o).id);
		return out;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, so the field must be
			// declared there and not in a superclass.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
