/*
 * Checks MainActivity's rules under Robolectric: the prediction maths and its warnings, how the
 * team and weight plists are read, how the sport, league and team menus are built, and how server
 * versions decide updates. Each test sets up local files, served text or stored preferences
 * through the base class's helpers. It then drives the activity through its click handlers and
 * menus, or drives the alarm receiver, and reads back views, fields, preferences or local files.
 * Where a test edits the served version text, it does so before the activity or receiver makes its
 * request.
 */
package com.elvomex.handofgod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.elvomex.handofgod.R;
import com.elvomex.handofgod.model.Sport;
import com.elvomex.handofgod.model.SportData;
import com.elvomex.handofgod.utils.SharePref;
import com.elvomex.handofgod.widget.PinnedHeaderAdapter;
import com.elvomex.handofgod.widget.TeamListView;

import org.junit.Test;

import java.util.List;

/**
 * The rules that the jobs rest on: calculations, warnings, reading the data, menus and updates.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void slidersShiftTheRatingGapByTheirWeights() {
        MainActivity activity = start();
        // Only these two sliders move, so the expected results assume every other slider keeps its
        // starting position.
        activity.slider1.setProgress(15);
        activity.slider6.setProgress(13);

        predict("Football", "Premier League", "Arsenal", "Burnley");

        // 400 - 5 x 20 - 3 x 12.5 = 262.5
        assertEquals("75% 15% 11% $1.34 $6.75 $9.37", results(activity));
    }

    @Test
    public void tennisAndOtherSportsShowTwoPercentagesAndTwoOdds() {
        MainActivity activity = predict("Tennis", "ATP Tour", "Sinner", "Alcaraz");
        // Tennis shows two shares joined by a colon and no draw share, and each price is about 100
        // over its share: 100 / 57 ≈ 1.75 and 100 / 43 ≈ 2.33.
        assertEquals("57% : 43% $1.75 $2.33", results(activity));
        // INVISIBLE rather than GONE, so the hidden draw label still holds its space in the
        // layout.
        assertEquals(View.INVISIBLE, activity.tvDrawLabel.getVisibility());

        predict("Basketball", "NBA", "Celtics", "Lakers");
        // The assertion reads the first activity, so the basketball prediction lands in that same
        // activity: 100 / 64 ≈ 1.56 and 100 / 36 ≈ 2.78.
        assertEquals("64% : 36% $1.56 $2.78", results(activity));
    }

    @Test
    public void predictWarnsOnAnIncompleteSelectionMixedSportsAndEqualRatings() {
        MainActivity activity = start();
        // With nothing picked, the incomplete-selection check is the one that fires.
        activity.onClickPredict(null);
        assertEquals("Please complete your selection.", text(shownDialog().getContentView()));

        pickTeam(activity, true, "Football", "Premier League", "Everton");
        // Both sides are now filled, so the check reached next is the one for mixed sports.
        pickTeam(activity, false, "Tennis", "ATP Tour", "Zverev");
        activity.onClickPredict(null);
        assertEquals("You must make your selections from teams or players competing in the same sport.",
                text(shownDialog().getContentView()));

        // Only the right side changes, so Everton stays on the left; these two different teams set
        // off the equal-ratings warning.
        pickTeam(activity, false, "Football", "Premier League", "Wolves");
        activity.onClickPredict(null);
        assertEquals("Please select different teams or players.", text(shownDialog().getContentView()));
        idle();
        // The left win label still shows only its bare "%", so none of the three warnings let a
        // prediction through.
        assertEquals("%", text(activity.tvLeftTeamWin));
    }

    @Test
    public void readingTheTeamList() throws Exception {
        // The Header entry is not kept: five entries give four teams, and the first team read is
        // Reds.
        writeLocal(TEAMS, plist("<key>version</key><string>2.0</string>" + team("Football", "Cup", "Header", "<integer>1</integer>", "x.png"),
                team("Football", "Cup", "Reds", "<integer>1650</integer>", "team-red.png"),
                team("Football", "Cup", "Reals", "<real>1650.7</real>", "team_blue.png"),
                team("Football", "Cup", "Negatives", "<string>-12.9</string>", "none.png"),
                team("Football", "Cup", "Unreadables", "<string>abc</string>", "none")));
        MainActivity activity = start();

        List<Sport> teams = activity.mSportData.data;
        assertEquals("2.0", activity.mSportData.version);
        assertEquals(4, teams.size());
        assertEquals(1650, teams.get(0).getRoValue());
        // The dash in team-red.png becomes an underscore, matching Android resource names, which
        // allow no dashes.
        assertEquals("team_red.png", teams.get(0).getImageName());
        // A <real> of 1650.7 is cut to 1650, not rounded up.
        assertEquals(1650, teams.get(1).getRoValue());
        // A string "-12.9" is parsed and truncated toward zero, giving -12.
        assertEquals(-12, teams.get(2).getRoValue());
        // A string that is no number gives 0 instead of failing the whole read.
        assertEquals(0, teams.get(3).getRoValue());

        pickTeam(activity, true, "Football", "Cup", "Reds");
        pickTeam(activity, false, "Football", "Cup", "Negatives");
        assertEquals(R.drawable.team_red,
                shadowOf(((BitmapDrawable) activity.ivLeftTeam.getDrawable()).getBitmap()).getCreatedFromResId());
        // Negatives names none.png, which yields no team picture, so the right side keeps the
        // select_team placeholder.
        assertEquals(R.drawable.select_team, shadowOf(activity.ivRightTeam.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weightsAreReadAsIntegersOrRealsAndTheServersNewerFileServesTheNextPrediction() throws Exception {
        writeLocal(WEIGHTS, plist("<key>version</key><string>1.0</string>",
                "<key>slider1WeightValue</key><integer>20</integer><key>slider2WeightValue</key><real>12.5</real>"
                        + "<key>slider3WeightValue</key><string>abc</string>"));
        serve();
        served.put(VERSION, served.get(VERSION).replace("1.1", "1.0"));

        MainActivity activity = predict("Football", "Premier League", "Arsenal", "Burnley");
        // The first prediction uses the local file as it stood: an <integer> 20, a <real> 12.5,
        // and 0 for the unreadable string.
        assertEquals(20f, activity.fSlider1Weight, 0);
        assertEquals(12.5f, activity.fSlider2Weight, 0);
        assertEquals(0f, activity.fSlider3Weight, 0);
        // The stored copy has no newlines, so they are stripped from the served text before
        // comparing.
        assertEquals(served.get(WEIGHTS).replace("\n", ""), readLocal(WEIGHTS));

        predict("Football", "Premier League", "Arsenal", "Burnley");
        // The fields now hold the downloaded values, 25 and 2.5, so the file fetched during the
        // first prediction is what the second one reads.
        assertEquals(25f, activity.fSlider1Weight, 0);
        assertEquals(2.5f, activity.fSlider6Weight, 0);
    }

    @Test
    public void aTeamIsPickedFromTheChosenSportAndLeagueOnly() throws Exception {
        // Two teams are named Arsenal and a darts player sits in a Premier League, so only
        // matching both sport and league picks the 2000 rating.
        writeLocal(TEAMS, plist("<key>version</key><string>1.0</string>",
                team("Football", "Premier League", "Arsenal", "<integer>2000</integer>", "none"),
                team("Football", "Super League", "Arsenal", "<integer>1500</integer>", "none"),
                team("Darts", "Premier League", "Humphries", "<integer>1800</integer>", "none")));
        MainActivity activity = start();

        pickTeam(activity, true, "Football", "Premier League", "Arsenal");

        assertEquals(List.of("Arsenal"), items(activity.leftTeamList));
        assertEquals(2000, activity.mLeftTeam.getRoValue());
    }

    @Test
    public void menusGoSportLeagueTeamWithLetterSectionsOverSeven() {
        MainActivity activity = start();
        TeamListView list = activity.leftTeamList;
        // Before any pick, the list shows sports through a plain ArrayAdapter.
        assertTrue(list.getAdapter() instanceof ArrayAdapter);

        activity.onClickLeftMenu(null);
        pick(list, "Football");
        // Two leagues are too few for letter sections, so the plain list stays.
        assertEquals(List.of("La Liga", "Premier League"), items(list));
        pick(list, "Premier League");
        // Nine teams, more than seven, switch the list to the sectioned adapter, with a letter row
        // before each group of first letters.
        assertTrue(list.getAdapter() instanceof PinnedHeaderAdapter);
        assertEquals(List.of("A", "Arsenal", "B", "Burnley", "C", "Chelsea", "E", "Everton", "F", "Fulham",
                "L", "Liverpool", "N", "Newcastle", "T", "Tottenham", "W", "Wolves"), items(list));
        // Position 0 is the header "A", which cannot be picked; position 1 is Arsenal, which can.
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));

        // A touch at the foot of the index bar jumps to the last letters.
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the right and bottom edges keeps the touch point inside the view's
        // bounds.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, list.getHeight() - 2, 0));
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Jumping by the index must not close the menu.
        assertTrue(activity.mSlidingMenu.isMenuShowing());

        pick(list, "Wolves");
        assertEquals("Wolves", text(activity.tvLeftName));
        // NBA has few enough teams that the right list stays on a plain ArrayAdapter.
        pick(activity.rightTeamList, "Basketball", "NBA");
        assertTrue(activity.rightTeamList.getAdapter() instanceof ArrayAdapter);
    }

    @Test
    public void noUpdateIsOfferedForAnEqualServerVersion() throws Exception {
        serve();
        served.put(VERSION, served.get(VERSION).replace("1.1", "1.0"));
        MainActivity activity = start();

        // Only the version file is requested; with an equal version, no data file is fetched.
        assertEquals(List.of(VERSION), requests);
        assertNull(shownDialog());
        assertEquals("1.0", SharePref.getString(app, SharePref.KEY_VERSION, ""));
        // The stored version stays 1.0 and the 16 bundled entries are kept.
        assertEquals(16, activity.mSportData.data.size());
    }

    @Test
    public void versionsCompareAsNumbersPartByPart() throws Exception {
        // The local weights and the stored version are both 9, below the served 10; compared as
        // text, "10" sorts before "9", so the offer below shows the comparison is numeric.
        writeLocal(WEIGHTS, plist("<key>version</key><string>9</string>"));
        serve();
        served.replaceAll((name, text) -> text.replace("1.1", "10"));
        SharePref.putString(app, SharePref.KEY_VERSION, "9");

        start();
        assertEquals("New updates available - 10", dialogTitle());
        // Declining the team update still lets the next prediction refresh the weights file.
        press(DialogAction.NEGATIVE);
        predict("Football", "Premier League", "Arsenal", "Burnley");
        assertEquals(served.get(WEIGHTS).replace("\n", ""), readLocal(WEIGHTS));

        SportData cached = SharePref.getSportData(app);
        // Setting the cached version to 9 lets the alarm see the served 10 as newer.
        cached.version = "9";
        SharePref.putSportData(app, cached);
        new AlarmReceiver().onReceive(app, new Intent());
        // TRUE here and FALSE in the last test mark whether the alarm found a newer server
        // version.
        assertEquals(Boolean.TRUE, awaitRefresh());
    }

    @Test
    public void backOnTheUpdateOfferKeepsTheBundledTeams() throws Exception {
        serve();
        MainActivity activity = start();

        // Back counts as a refusal: the version stays 1.0 and the menu lists the bundled sports.
        shownDialog().onBackPressed();
        idle();

        assertNull(shownDialog());
        assertEquals("1.0", SharePref.getString(app, SharePref.KEY_VERSION, ""));
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(activity.leftTeamList));
    }

    @Test
    public void aSecondStartUsesTheCachedDataAndKeepsTheDownloadedFile() throws Exception {
        serve();
        start();
        // Accepting the offer downloads the 1.1 team file and stores version 1.1.
        press(DialogAction.POSITIVE);
        controller.pause().stop().destroy();
        // With the server stopped, the second start can use only what is stored.
        stopServer();
        // A cache holding only Cricket makes it plain which source the second start lists.
        SportData cached = new SportData();
        Sport sport = new Sport();
        sport.setSportName("Cricket");
        cached.data.add(sport);
        SharePref.putSportData(app, cached);

        MainActivity activity = start();

        assertEquals(List.of("Cricket"), items(activity.leftTeamList));
        // The downloaded file still names Aston Villa, so using the cache does not overwrite the
        // file.
        assertTrue(readLocal(TEAMS).contains("Aston Villa"));
        assertEquals("1.1", SharePref.getString(app, SharePref.KEY_VERSION, ""));
    }

    @Test
    public void alarmLeavesTheTeamFileWhenTheServersVersionIsNotNewer() throws Exception {
        // The activity starts before serve(), so only the alarm's request meets the edited team
        // version.
        start();
        serve();
        served.put(TEAMS, served.get(TEAMS).replace("1.1", "1.0"));
        String before = readLocal(TEAMS);

        new AlarmReceiver().onReceive(app, new Intent());

        assertEquals(Boolean.FALSE, awaitRefresh());
        assertEquals(before, readLocal(TEAMS));
    }
}
