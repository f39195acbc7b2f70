/*
 * Robolectric tests that drive the wallpaper theme screens from the main screen's theme button
 * against a WallpaperServer started for each test. They cover the theme list and previews, the
 * detail pager and full-screen view, archive download with progress, pause, resume and failure,
 * applying a theme, and unzipping. Screens are chained as the app launches them: helpers read the
 * next started Intent and build that activity from it. Background work runs on ExecutorManager's
 * executors while UI callbacks wait on the paused main looper, so drain() and until() alternate
 * between the two until a condition holds. The wallpaper singletons and static task maps are reset
 * by reflection before and after every test, since otherwise they would carry one test's
 * Application and state into the next.
 */
package com.bravimex.weathergo.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weathergo.DetailActivityMain;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.StandIn;
import com.bravimex.weathergo.wallpaper.cache.BitmapMemoryCache;
import com.bravimex.weathergo.wallpaper.dao.WallpaperDbManager;
import com.bravimex.weathergo.wallpaper.download.ExecutorManager;
import com.bravimex.weathergo.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weathergo.wallpaper.storage.WallpaperDatabase;
import com.bravimex.weathergo.wallpaper.storage.WallpaperPrefs;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeActivity;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeDetailActivity;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeShowActivity;
import com.bravimex.weathergo.wallpaper.util.WallpaperZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.wallpaper.WallpaperServer;

/** Wallpaper themes against the stand-in wallpaper server, from the main screen's theme button. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Path of theme 3's archive on the server; its images sit beside it as 1.png and 2.png, and
     * the app saves and unpacks it under files/wallpaper/aurora.
     */
    private static final String ZIP = "/weather-wallpaper/aurora/aurora.zip";
    private Application app;
    private WallpaperServer server;
    /**
     * Set by openMain() and reused by openGrid() and backToMain(), so one main screen receives the
     * Intent that returns to it.
     */
    private ActivityController<DetailActivityMain> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WallpaperServer.start();
        // Clears anything an earlier test left in the wallpaper singletons before this test's
        // first call to them.
        reset();
        // Fills the theme cache ahead of the main screen; the first test shows the server request
        // is still due afterwards, so the server's themes are fetched when the main screen opens.
        cache().requestThemes();
        drain();
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");
    }

    /** The wallpaper singletons outlive a test's application: dropped, they start afresh as in a new process. */
    @After
    public void reset() {
        // Ends any held response first, so download threads blocked on it can finish and drain()
        // does not wait behind them.
        server.release();
        drain();
        // Nulling each static instance makes the next getInstance() build a fresh object bound to
        // the current Application.
        for (Class<?> c : new Class<?>[]{WallpaperDatabase.class, WallpaperDbManager.class,
                WallpaperThemeDataCache.class, WallpaperImageLoader.class, WallpaperPackageManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(BitmapMemoryCache.class, "cache", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(WallpaperImageLoader.class, "loadingTasks")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(WallpaperPackageManager.class, "downloadTasks")).clear();
    }

    @Test
    public void mainScreenStoresServerThemesWhenDue() {
        assertTrue(WallpaperPrefs.isRequestDue(app));
        openMain();

        // Theme 0 is the default theme; 3, 5 and 8 come from the server.
        assertEquals(List.of(0, 3, 5, 8), ids());
        // A server theme not yet downloaded has status 2, which the detail button shows as
        // Download.
        assertEquals(2, theme(3).getStatus());
        assertEquals(List.of("1.png", "2.png"), theme(3).getImages());
        assertFalse(WallpaperPrefs.isRequestDue(app));
    }

    @Test
    public void themeButtonOpensGridOfDefaultAndServerThemesWithPreviews() {
        RecyclerView grid = openGrid().findViewById(R.id.wallpaper_layout);

        assertEquals(4, grid.getAdapter().getItemCount());
        // Waits for all four rows to be bound and for the last row's preview bitmap, since
        // previews load on the image executor.
        until(() -> grid.getChildCount() == 4 && hasBitmap(grid.getChildAt(3).findViewById(R.id.wallpaper_grid_img)));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.wallpaper_theme_name)).getText().toString());
            // Row 0 is the default theme, whose preview is not required to be a bitmap; every
            // server theme's preview must be one.
            assertTrue(i == 0 || hasBitmap(grid.getChildAt(i).findViewById(R.id.wallpaper_grid_img)));
        }
        // The grid puts the default first and then the server themes in reverse order of their
        // ids: 8, 5, 3.
        assertEquals(List.of("Default", "Theme 8", "Theme 5", "Theme 3"), titles);
    }

    @Test
    public void themeShowsItsImagesAndFullScreenReturnsToPosition() {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        ViewPager pager = detail.findViewById(R.id.wallpaper_detail_viewpager);
        assertEquals("Theme 3", detail.getActionBar().getTitle());
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = detail.findViewById(R.id.wallpaper_detail_img);
        until(() -> hasBitmap(first));

        // Tapping the first page starts the full-screen activity for a result; the show activity
        // is then built by hand from that captured Intent.
        first.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        WallpaperThemeShowActivity show = Robolectric.buildActivity(WallpaperThemeShowActivity.class,
                forResult.intent).setup().get();
        ViewPager showPager = show.findViewById(R.id.wallpaper_show_viewpager);
        showPager.setCurrentItem(1);
        show.onBackPressed();
        // The result goes back with null data, so nothing in the show screen's result Intent
        // carries the page, yet the pager must still end on page 1.
        shadowOf(detail).receiveResult(forResult.intent, shadowOf(show).getResultCode(), null);
        assertEquals(1, pager.getCurrentItem());

        // The default theme also has two images and starts out applied, so its button reads
        // Applied.
        WallpaperThemeDetailActivity defaults = openDetail(openGrid(), 0);
        assertEquals(2, ((ViewPager) defaults.findViewById(R.id.wallpaper_detail_viewpager)).getAdapter().getCount());
        assertEquals("Applied", button(defaults));
    }

    @Test
    public void imageStillDownloadingReachesEachScreenAskingForIt() {
        // Holds the first image's response after 1000 bytes, so both detail screens ask for it
        // while it is still downloading.
        server.holdAfter("/weather-wallpaper/aurora/1.png", 1000);
        WallpaperThemeDetailActivity first = openDetail(openGrid(), 3);
        // The second screen is built straight from an Intent carrying extra id 3.
        Intent again = new Intent(app, WallpaperThemeDetailActivity.class).putExtra("id", 3);
        WallpaperThemeDetailActivity second = Robolectric.buildActivity(WallpaperThemeDetailActivity.class, again)
                .setup().get();
        server.release();

        // Both screens must get the bitmap once the one held download is released.
        until(() -> hasBitmap(first.findViewById(R.id.wallpaper_detail_img))
                && hasBitmap(second.findViewById(R.id.wallpaper_detail_img)));
    }

    @Test
    public void downloadShowsProgressAndEndsOnApply() throws Exception {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        assertEquals("Download", button(detail));
        // Stalls the archive after 100,000 bytes so the download can be seen midway.
        server.holdAfter(ZIP, 100_000);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        // While held, the downloaded size passes 90,000 and the button shows a percentage; status
        // 3 is asserted in this in-progress state.
        until(() -> theme(3).getZipDownloadSize() > 90_000 && button(detail).endsWith("%"));
        assertEquals(3, theme(3).getStatus());
        assertTrue(((ProgressBar) detail.findViewById(R.id.wallpaper_process_bar)).getProgress() > 0);
        server.release();

        // Once released, the archive finishes and is unpacked, the button turns to Apply and the
        // status to 7.
        until(() -> button(detail).equals("Apply"));
        assertEquals(7, theme(3).getStatus());
        assertInstalled();
    }

    @Test
    public void pausedDownloadResumesWithRangeToWholeFile() throws Exception {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        server.holdAfter(ZIP, 100_000);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        until(() -> theme(3).getZipDownloadSize() > 90_000);
        // A second tap during the download pauses it, leaving status 4.
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        until(() -> button(detail).equals("Paused, tap to resume"));
        server.release();
        assertEquals(4, theme(3).getStatus());

        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        until(() -> button(detail).equals("Apply"));
        // The resume must go out as an open-ended Range request and be answered 206; the request
        // log is printed if it is not.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.matches(
                ZIP + " bytes=\\d+- -> 206")));
        assertInstalled();
    }

    @Test
    public void wholeFileAnswerToResumeIsWrittenFromStart() throws Exception {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        byte[] zip = server.file(ZIP);
        File partial = new File(app.getFilesDir(), "wallpaper/aurora/aurora.zip");
        partial.getParentFile().mkdirs();
        // Leaves the first 5000 bytes of the real archive as a partial download where the app
        // keeps it.
        Files.write(partial.toPath(), Arrays.copyOf(zip, 5000));
        // The server answers the next ranged request with the whole file and status 200.
        server.ignoreRangeNext(ZIP);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();

        until(() -> button(detail).equals("Apply"));
        // The asserted offset, 3976, is 1024 below the 5000 bytes in the partial file.
        assertTrue(server.requests().toString(), server.requests().contains(ZIP + " bytes=3976- -> 200"));
        // A size equal to the whole archive shows that the 200 body was written from the start
        // rather than after the partial bytes.
        assertEquals(zip.length, theme(3).getZipSize());
        assertInstalled();
    }

    @Test
    public void cancelBeforeTheDownloadRunsHolds() throws Exception {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        ExecutorService queued = Executors.newSingleThreadExecutor();
        CompletableFuture<Void> busy = new CompletableFuture<>();
        queued.execute(busy::join);
        // A single-thread executor kept busy by a task blocked on busy replaces cachedExecutor, so
        // the download queued by the first tap cannot start before the second tap.
        ReflectionHelpers.setField(ExecutorManager.getInstance(), "cachedExecutor", queued);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        // The second tap comes while the download is still queued, so the cancel must hold when
        // that task finally runs.
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        busy.complete(null);
        queued.shutdown();
        // Releases the blocker and waits until the queued download task has run to its end.
        assertTrue(queued.awaitTermination(10, TimeUnit.SECONDS));
        // Clears the field so the shut-down executor is not used again.
        ReflectionHelpers.setField(ExecutorManager.getInstance(), "cachedExecutor", null);
        drain();

        // The queued task, run after the cancel, must leave the theme paused at status 4 rather
        // than download it.
        assertEquals("Paused, tap to resume", button(detail));
        assertEquals(4, theme(3).getStatus());
    }

    @Test
    public void failedDownloadShowsResumeState() {
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        // The next archive request fails with HTTP 500.
        server.failNext(ZIP, 500);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();

        until(() -> button(detail).equals("Paused, tap to resume"));
        // A failed download shows the same resume text as a pause but keeps its own status, 5.
        assertEquals(5, theme(3).getStatus());
    }

    @Test
    public void appliedThemeIsMainBackgroundAndDefaultBringsAppBackgroundBack() {
        openMain();
        // The background before any theme is applied, kept for comparison once the default theme
        // is restored.
        Drawable appBackground = background();
        WallpaperThemeDetailActivity detail = openDetail(openGrid(), 3);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        // The first tap downloads; the tap below, on Apply, applies the theme and starts the main
        // screen again.
        until(() -> button(detail).equals("Apply"));

        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        backToMain();
        // Applying theme 3 moves it to 8 and moves the previously applied default back to 7.
        assertEquals(8, theme(3).getStatus());
        assertEquals(7, theme(0).getStatus());
        BitmapDrawable themed = (BitmapDrawable) background();
        // The main background is now the theme's 180 by 320 bitmap.
        assertEquals(180, themed.getBitmap().getWidth());
        assertEquals(320, themed.getBitmap().getHeight());
        // Statuses are read again through a new cache and must have been kept.
        reloadThemes();
        assertEquals(8, theme(3).getStatus());
        assertEquals(7, theme(0).getStatus());

        WallpaperThemeDetailActivity defaults = openDetail(openGrid(), 0);
        assertEquals("Apply", button(defaults));
        defaults.findViewById(R.id.wallpaper_detail_btn).performClick();
        backToMain();
        // The same ConstantState shows the main screen is back on its original background
        // drawable.
        assertSame(appBackground.getConstantState(), background().getConstantState());
        assertEquals(7, theme(3).getStatus());
    }

    @Test
    public void quickSecondSelectionDemotesTheFirst() {
        openMain();
        CompletableFuture<Void> busy = new CompletableFuture<>();
        // busy::join blocks a package-executor task, so the two apply taps below queue behind it.
        ExecutorManager.getInstance().getPackageExecutor().execute(busy::join);
        for (int id : new int[]{3, 5}) {
            // Marking both themes downloaded makes their detail buttons read Apply without a
            // download.
            theme(id).setStatus(7);
            Intent intent = new Intent(app, WallpaperThemeDetailActivity.class).putExtra("id", id);
            Robolectric.buildActivity(WallpaperThemeDetailActivity.class, intent).setup().get()
                    .findViewById(R.id.wallpaper_detail_btn).performClick();
        }
        busy.complete(null);

        reloadThemes();
        assertEquals(7, theme(3).getStatus());
        // Only the later selection, theme 5, ends applied; theme 3 is demoted to 7.
        assertEquals(8, theme(5).getStatus());
    }

    @Test
    public void detailButtonFollowsThemeStatus() {
        openMain();
        // Indexed by status, with null where the button is hidden; slots 0, 3 and 6 are not used.
        // For example, status 4 expects expected[4], Paused, tap to resume.
        String[] expected = {null, "Download", "Download", null, "Paused, tap to resume",
                "Paused, tap to resume", null, "Apply", "Applied"};
        for (int status : new int[]{1, 2, 4, 5, 7, 8}) {
            theme(5).setStatus(status);
            Intent intent = new Intent(app, WallpaperThemeDetailActivity.class).putExtra("id", 5);
            assertEquals(expected[status], button(Robolectric.buildActivity(WallpaperThemeDetailActivity.class,
                    intent).setup().get()));
        }
    }

    @Test
    public void unzipKeepsPathsAndRefusesBrokenFiles() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "t.zip");
        // Each entry's content is its own name, so extracted bytes can be checked against the
        // path.
        writeZip(zip, "a/1.png", "2.png");
        assertTrue(WallpaperZipUtils.unzip(zip.getPath(), new File(dir, "out").getPath()));
        // The subdirectory a/ from the entry name is recreated under out.
        assertArrayEquals("a/1.png".getBytes(), Files.readAllBytes(new File(dir, "out/a/1.png").toPath()));
        assertTrue(new File(dir, "out/2.png").isFile());

        writeZip(zip, "1.png", "2.png");
        byte[] whole = Files.readAllBytes(zip.toPath());
        // Cutting the archive to half its length must make unzip return false.
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertFalse(WallpaperZipUtils.unzip(zip.getPath(), new File(dir, "out").getPath()));
    }

    private void writeZip(File file, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
    }

    private void assertInstalled() throws Exception {
        // A finished install deletes the archive and leaves each image byte-identical to the
        // server's copy.
        File dir = new File(app.getFilesDir(), "wallpaper/aurora");
        assertFalse(new File(dir, "aurora.zip").exists());
        for (String name : new String[]{"1.png", "2.png"}) {
            assertArrayEquals(server.file("/weather-wallpaper/aurora/" + name), Files.readAllBytes(new File(dir, name).toPath()));
        }
    }

    private void openMain() {
        main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        // Waits until the default theme and the three server themes are in the cache.
        until(() -> cache().getThemes().size() == 4);
    }

    private WallpaperThemeActivity openGrid() {
        // Later calls reuse the same main screen rather than opening another.
        if (main == null) {
            openMain();
        }
        main.get().findViewById(R.id.iv_btn_theme).performClick();
        return (WallpaperThemeActivity) start(WallpaperThemeActivity.class);
    }

    private WallpaperThemeDetailActivity openDetail(WallpaperThemeActivity grid, int id) {
        RecyclerView list = grid.findViewById(R.id.wallpaper_layout);
        // The row is found by the theme's index in cache().getThemes(), so that list must be in
        // the grid's row order when this runs.
        int position = ids().indexOf(id);
        // Waits for the row to exist and, for server themes, for its preview bitmap before tapping
        // the preview.
        until(() -> list.getChildCount() > position && (id == 0
                || hasBitmap(list.getChildAt(position).findViewById(R.id.wallpaper_grid_img))));
        list.getChildAt(position).findViewById(R.id.wallpaper_grid_img).performClick();
        return (WallpaperThemeDetailActivity) start(WallpaperThemeDetailActivity.class);
    }

    private Activity start(Class<? extends Activity> expected) {
        // Takes the next Intent the app started, checks that it targets the expected activity, and
        // builds that activity from it through setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private void backToMain() {
        // Drains first so the apply work has posted its start of the main screen.
        drain();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), intent.getComponent().getClassName());
        // Delivers the Intent to the main screen that is already open, through onNewIntent,
        // instead of creating a new one.
        main.newIntent(intent);
        idle();
    }

    /** What the main screen shows: the fading background on the effect view, else the one under it. */
    private Drawable background() {
        Drawable fading = main.get().findViewById(R.id.effect_view).getBackground();
        return fading != null ? fading : main.get().findViewById(R.id.main_background).getBackground();
    }

    private void reloadThemes() {
        // Dropping the instance makes cache() build a new cache, so requestThemes() must bring
        // back the statuses that were stored.
        ReflectionHelpers.setStaticField(WallpaperThemeDataCache.class, "instance", null);
        cache().requestThemes();
        drain();
    }

    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    private String button(Activity detail) {
        TextView button = detail.findViewById(R.id.wallpaper_detail_btn);
        // null when the button is hidden, so tests can tell a hidden button from any text.
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    private WallpaperThemeDataCache cache() {
        return WallpaperThemeDataCache.getInstance(app);
    }

    private WallpaperThemeData theme(int id) {
        return cache().getThemeById(id);
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (WallpaperThemeData theme : cache().getThemes()) ids.add(theme.getThemeId());
        return ids;
    }

    /** Waits for the wallpaper executors' queued work, then runs the main thread's. */
    private static void drain() {
        ExecutorManager executors = ExecutorManager.getInstance();
        // Three rounds follow chained hand-offs: executor work that posts to the main thread,
        // which in turn queues more executor work, is caught by the next round.
        for (int round = 0; round < 3; round++) {
            for (ExecutorService executor : new ExecutorService[]{executors.getTaskExecutor(),
                    executors.getPackageExecutor(), executors.getImageExecutor()}) {
                // Joining an empty task waits until the executor reaches it, so work queued
                // earlier has at least started, and on a single-thread executor has finished.
                CompletableFuture.runAsync(() -> { }, executor).join();
            }
            // Then runs the main-thread callbacks that the executor work posted.
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass drains, so background work and its main-thread callbacks advance between
            // checks, for up to 10 seconds at 20 ms intervals.
            drain();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }
}
