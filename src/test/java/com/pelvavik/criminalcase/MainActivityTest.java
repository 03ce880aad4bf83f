/*
 * Runs MainActivity under Robolectric with a MockWebServer as its gifts backend and checks the
 * loading view, the grid, the drawer, the ads and the links. Each gifts request takes one reply
 * from the replies queue, and the server thread waits until the test queues one. So a test queues
 * the reply it wants and then launches or taps refresh. awaitReply and frames move the main looper
 * forward and draw the window until loading ends. Ad calls are checked by counting lines under the
 * "Ads" log tag.
 */
package com.pelvavik.criminalcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Launches MainActivity against a MockWebServer as the gifts backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds one reply for each non-image request, in the order the requests arrive; take() blocks
     * the server thread while the queue is empty.
     */
    private final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    private MainActivity activity;

    /**
     * Runs before each test, so every activity the test builds reads the server address from the
     * "gifts.url" system property; giftsFillTwoColumnGrid checks by path that the gifts request
     * reaches this server.
     */
    @Before
    public void pointAtServer() throws Exception {
        // Images get an empty reply; gifts requests wait for the test's next reply.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Image fetches get an empty reply at once, so they never use up a queued gifts
                // reply.
                return request.getPath().endsWith(".png") ? new MockResponse() : replies.take();
            }
        });
        server.start();
        System.setProperty("gifts.url", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a JSON array of count gifts. For i = 1 it gives img <server>/1.png, rewarded "<b>1
     * Energy</b>", clicked 8 and link "gift1"; count 0 gives "[]".
     */
    private MockResponse gifts(int count) {
        String json = "";
        for (int i = 0; i < count; i++) {
            json += (i == 0 ? "" : ",") + String.format("{\"img\":\"%s\",\"rewarded\":\"<b>%d Energy</b>\",\"clicked\":%d,\"link\":\"gift%d\"}",
                    server.url(i + ".png"), i, i + 7, i);
        }
        return new MockResponse().setBody("[" + json + "]");
    }

    /**
     * The reply is queued before setup, so the first gifts request gets it at once.
     */
    private void launch(MockResponse reply) throws Exception {
        replies.add(reply);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitReply();
    }

    /** Runs the main looper and draws frames, as a device would, until the loading view hides. */
    private void awaitReply() throws Exception {
        // Polls at most 200 times, sleeping 25 ms each time, and stops as soon as the loading view
        // is no longer VISIBLE; the frames() after the loop lets the work that follows the load
        // run.
        for (int i = 0; i < 200 && visibility(R.id.ll_loading) == View.VISIBLE; i++) {
            Thread.sleep(25);
            frames();
        }
        frames();
    }

    private void frames() {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor size; each frames() call moves the main looper 100 ms
        // forward and draws, ten times over, about one simulated second in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
    }

    /**
     * Counts the interstitial show calls logged so far in this test, matched by the exact message
     * with its ad unit id.
     */
    private long shows() {
        return ShadowLog.getLogsForTag("Ads").stream()
                .filter(item -> item.msg.equals("InterstitialAd.show ca-app-pub-0000000000000000/0000000000")).count();
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.rv_gifts);
    }

    /**
     * A holder exists only for a position laid out in the grid, so callers draw frames first.
     */
    private View cell(int position) {
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps a drawer item as a finger does: on the item's view, found by its title. */
    private void choose(String title, int id) {
        // Takes the parent of the first view whose text matches the title and taps it. Then it
        // checks that the drawer closed and that the item was not left checked.
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        ArrayList<View> found = new ArrayList<>();
        navigationView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        frames();
        assertFalse(drawerOpen());
        assertFalse(navigationView.getMenu().findItem(id).isChecked());
    }

    @Test
    public void launchShowsGiftPanelAndLoadingThenOpensDrawerWithAds() throws Exception {
        // Built without a queued reply, so the loading view can be seen while the gifts request
        // waits; an empty array then ends the loading.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.ll_loading));
        assertEquals(View.VISIBLE, visibility(R.id.menu1));
        assertEquals(View.INVISIBLE, visibility(R.id.menu2));
        replies.add(gifts(0));
        awaitReply();
        assertEquals(View.INVISIBLE, visibility(R.id.ll_loading));
        assertTrue(drawerOpen());
        // The banner's load is the first ad call logged, and the interstitial is shown once at
        // launch.
        assertEquals("AdView.loadAd", ShadowLog.getLogsForTag("Ads").get(0).msg);
        assertEquals(1, shows());
    }

    @Test
    public void giftsFillTwoColumnGrid() throws Exception {
        launch(gifts(2));
        assertEquals("/criminalcase/domparser/bonus/bonus.php", server.takeRequest().getPath());
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals(1, grid().getItemDecorationCount());
        assertEquals("1 Energy", ((TextView) cell(1).findViewById(R.id.tv_gift)).getText().toString());
        assertEquals("Clicks 8", ((TextView) cell(1).findViewById(R.id.tv_clicked_count)).getText().toString());
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith(".png"));
    }

    @Test
    public void refreshReloadsSameAdapterAndRequestsAd() throws Exception {
        // The first load fills the grid with one gift; after refresh the same adapter object must
        // hold three, and a second interstitial show is logged.
        launch(gifts(1));
        RecyclerView.Adapter adapter = grid().getAdapter();
        replies.add(gifts(3));
        click(R.id.btn_reflesh);
        awaitReply();
        assertSame(adapter, grid().getAdapter());
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, shows());
    }

    @Test
    public void tappingGiftOpensItsLinkOrToastsWhenNothingCan() throws Exception {
        launch(gifts(2));
        cell(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link field "gift1" is added to the end of a fixed base URL.
        assertEquals("https://gameskip.com/criminal-case/link/gift1", intent.getDataString());
        // From here on, starting an activity that nothing resolves fails, so tapping cell 0 shows
        // the broken-link toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        cell(0).performClick();
        assertEquals("Link is broken :( ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSwitchesPanelsAndOpensContact() throws Exception {
        launch(gifts(0));
        choose("How to", R.id.nav_howto);
        assertEquals(View.INVISIBLE, visibility(R.id.menu1));
        assertEquals(View.VISIBLE, visibility(R.id.menu2));
        click(R.id.btn_navigation);
        frames();
        assertTrue(drawerOpen());
        choose("Home", R.id.nav_home);
        assertEquals(View.VISIBLE, visibility(R.id.menu1));
        assertEquals(View.INVISIBLE, visibility(R.id.menu2));
        // Three shows have been logged by now: the one at launch plus the ones from the drawer
        // choices.
        assertEquals(3, shows());
        choose("Contact", R.id.nav_contact);
        assertEquals("http://contact-site.example/criminalcase", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesOpenDrawerThenFinishes() throws Exception {
        launch(gifts(0));
        activity.onBackPressed();
        frames();
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorReplyLeavesGridEmptyAndFailedCallToasts() throws Exception {
        // A 500 reply still ends loading but adds no gifts; the dropped connection that follows
        // must show the failure toast.
        launch(new MockResponse().setResponseCode(500));
        assertEquals(0, grid().getAdapter().getItemCount());
        replies.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        click(R.id.btn_reflesh);
        awaitReply();
        assertEquals(View.INVISIBLE, visibility(R.id.ll_loading));
        assertEquals("Somethings went wrong !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spacingSplitsGapsEvenlyWithAndWithoutEdges() throws Exception {
        launch(gifts(3));
        // With spanCount 2 and spacing 10, column 0 gets left 10 − 0 = 10 and right 1·10/2 = 5,
        // and only positions 0 and 1 get top 10.
        assertEquals(new Rect(10, 10, 5, 10), offsets(true, 0));
        assertEquals(new Rect(5, 10, 10, 10), offsets(true, 1));
        assertEquals(new Rect(10, 0, 5, 10), offsets(true, 2));
        // Without edges, column 0 gets left 0 and right 10 − 5 = 5, column 1 gets left 5 and right
        // 10 − 10 = 0, and only position 2 gets top 10.
        assertEquals(new Rect(0, 0, 5, 0), offsets(false, 0));
        assertEquals(new Rect(5, 0, 0, 0), offsets(false, 1));
        assertEquals(new Rect(0, 10, 5, 0), offsets(false, 2));
    }

    private Rect offsets(boolean includeEdge, int position) {
        // The Rect starts at all zeros, so any side that getItemOffsets does not set stays 0.
        Rect rect = new Rect();
        // A real laid-out cell is passed so that getChildAdapterPosition returns its position; no
        // State is passed.
        new GridSpacingItemDecoration(2, 10, includeEdge).getItemOffsets(rect, cell(position), grid(), null);
        return rect;
    }
}
