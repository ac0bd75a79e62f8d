/*
 * Holds the shared state of the app tests. The served map and the requests log feed a JDK
 * HttpServer that exists only after serve, while controller tracks the MainActivity started
 * through start. The other helpers drive that activity through its menus, buttons and dialogs, and
 * idle the main looper after each step so posted work has run before a test asserts.
 */
package com.elvomex.handofgod.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvomex.handofgod.config.Constants;
import com.elvomex.handofgod.utils.SharePref;
import com.elvomex.handofgod.widget.TeamListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launches MainActivity from the manifest with its tasks run in turn, and serves the data
 * server stand-in's files (stubs/dataserver) on this machine, at the address the build sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String TEAMS = Constants.SPORT_DATA_FILE_NAME;
    static final String VERSION = Constants.SPORT_VERSION_FILE_NAME;
    static final String WEIGHTS = Constants.WEIGHT_DATA_FILE_NAME;

    final Application app = RuntimeEnvironment.getApplication();
    /** Files served by name; those not set come from stubs/dataserver. */
    final Map<String, String> served = new HashMap<>();
    /**
     * Written from the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    ActivityController<MainActivity> controller;
    private HttpServer server;

    @Before
    public void runTasksInTurn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) closes at once without waiting for open exchanges, freeing the port for the
            // next test.
            server.stop(0);
        }
    }

    void serve() throws IOException {
        for (String name : new String[] {TEAMS, VERSION, WEIGHTS}) {
            // putIfAbsent keeps any body a test set before serve, so one file can be overridden
            // while the rest come from disk.
            served.putIfAbsent(name, new String(Files.readAllBytes(Paths.get("stubs/dataserver", name)), UTF_8));
        }
        // Binds the loopback address on the port of Constants.SERVER_BASE; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constants.SERVER_BASE).getPort()), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash is the file name, so only names in served can be
            // answered.
            String name = exchange.getRequestURI().getPath().substring(1);
            requests.add(name);
            byte[] body = served.get(name).getBytes(UTF_8);
            // An empty body gives length 0, which selects chunked encoding; closing the exchange
            // ends it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    MainActivity start() {
        return start(null);
    }

    MainActivity start(Bundle savedInstanceState) {
        controller = Robolectric.buildActivity(MainActivity.class);
        // A saved Bundle goes to creation and state restore, the path a recreated activity takes.
        if (savedInstanceState == null) {
            controller.setup();
        } else {
            controller.setup(savedInstanceState);
        }
        // Idling here lets work posted during start-up, such as task results and dialogs, run
        // before the activity is returned.
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    File localFile(String name) {
        return new File(app.getFilesDir(), name);
    }

    String readLocal(String name) throws IOException {
        return new String(Files.readAllBytes(localFile(name).toPath()), UTF_8);
    }

    /** Writes a file where the app keeps its data, before a start. */
    void writeLocal(String name, String text) throws IOException {
        Files.write(localFile(name).toPath(), text.getBytes(UTF_8));
    }

    static String plist(String... dicts) {
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>");
        for (String dict : dicts) {
            builder.append("<dict>").append(dict).append("</dict>");
        }
        return builder.append("</array></plist>").toString();
    }

    /**
     * roValue is inserted raw, so the caller supplies its element, e.g. <integer>3</integer>; the
     * other fields are wrapped in string elements unescaped.
     */
    static String team(String sport, String league, String team, String roValue, String image) {
        return "<key>sportName</key><string>" + sport + "</string><key>leagueName</key><string>" + league
                + "</string><key>teamName</key><string>" + team + "</string><key>roValue</key>" + roValue
                + "<key>imageName</key><string>" + image + "</string>";
    }

    /** The rows a team menu lists. */
    static List<String> items(TeamListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** Clicks each name in turn in a team menu, as a finger would. */
    static void pick(TeamListView list, String... names) {
        // The adapter is read again for each name because a click can replace the rows with the
        // next menu level.
        for (String name : names) {
            ListAdapter adapter = list.getAdapter();
            int position = 0;
            while (!name.equals(adapter.getItem(position))) {
                position++;
            }
            // A null view still reaches the list's item click listener, with the position doubling
            // as the id.
            list.performItemClick(null, position, position);
        }
        idle();
    }

    /** Opens the left or right menu at its first level and picks a team in it. */
    static void pickTeam(MainActivity activity, boolean left, String sport, String league, String team) {
        if (left) {
            activity.onClickLeftMenu(null);
        } else {
            activity.onClickRightMenu(null);
        }
        pick(left ? activity.leftTeamList : activity.rightTeamList, sport, league, team);
    }

    /** Picks two teams of one league through the menus and predicts. */
    MainActivity predict(String sport, String league, String left, String right) {
        // The running activity is reused when a test already started one, so state set beforehand
        // carries into the prediction.
        MainActivity activity = controller == null ? start() : controller.get();
        pickTeam(activity, true, sport, league, left);
        pickTeam(activity, false, sport, league, right);
        activity.onClickPredict(null);
        idle();
        return activity;
    }

    /** The percentages and the odds on show. */
    static String results(MainActivity activity) {
        // Odds are appended only while visible, e.g. "87% 8% 5% $1.15 $12.10 $20.17" after a
        // prediction and bare percent signs before one.
        StringBuilder results = new StringBuilder(text(activity.tvLeftTeamWin) + " " + text(activity.tvDraw) + " "
                + text(activity.tvRightTeamWin));
        for (TextView odd : new TextView[] {activity.tvLeftTeamOdd, activity.tvDrawOdd, activity.tvRightTeamOdd}) {
            if (odd.getVisibility() == View.VISIBLE) {
                results.append(" ").append(text(odd));
            }
        }
        return results.toString();
    }

    /** Waits for AlarmReceiver's background refresh and returns the KEY_IS_UPDATED it recorded, or null. */
    Boolean awaitRefresh() throws InterruptedException {
        SharedPreferences prefs = app.getSharedPreferences("HandofGod", 0);
        // Polls every 50 ms up to 100 times, about 5 seconds, since the refresh runs off the test
        // thread.
        for (int i = 0; i < 100 && !prefs.contains(SharePref.KEY_IS_UPDATED); i++) {
            Thread.sleep(50);
        }
        return prefs.contains(SharePref.KEY_IS_UPDATED) ? prefs.getBoolean(SharePref.KEY_IS_UPDATED, false) : null;
    }

    static MaterialDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or non-MaterialDialog gives null, so dialogTitle and press need a dialog on
        // screen.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    static String dialogTitle() {
        return shownDialog().getTitleView().getText().toString();
    }

    static void press(DialogAction action) {
        // Idling after the click lets the work the button starts finish.
        shownDialog().getActionButton(action).performClick();
        idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }
}
