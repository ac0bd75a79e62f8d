/*
 * Covers first start, the update offer taken or declined, menu navigation, sliders and help,
 * prediction, sharing, the daily alarm refresh, recreation from parcelled state and the banner
 * slot. A test that calls serve lets the app reach the local server; without it the app sees only
 * its bundled files.
 */
package com.elvomex.handofgod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.elvomex.handofgod.model.SportData;
import com.elvomex.handofgod.utils.SharePref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * One test for each job of the app, driven as a user would.
 */
public class JobsTest extends AppTestBase {

    @Test
    public void startCopiesTheBundledDataAndBuildsBothMenus() throws Exception {
        // Nothing is served here, so start relies on the bundled copies alone.
        MainActivity activity = start();

        for (String name : new String[] {TEAMS, VERSION, WEIGHTS}) {
            assertTrue(name, localFile(name).exists());
        }
        assertEquals("1.0", SharePref.getString(app, SharePref.KEY_VERSION, ""));
        // The 16 bundled teams are both in memory and stored in preferences.
        assertEquals(16, activity.mSportData.data.size());
        assertEquals(16, SharePref.getSportData(app).data.size());
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(activity.leftTeamList));
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(activity.rightTeamList));
        // With no server reachable no update dialog is shown.
        assertNull(shownDialog());
    }

    @Test
    public void updateOfferedAndTakenBringsTheServersTeams() throws Exception {
        // The version check at start finds version 1.1 on the server, and the dialog title names
        // it.
        serve();
        MainActivity activity = start();
        assertEquals("New updates available - 1.1", dialogTitle());

        // Accepting downloads the new files and stores their version.
        press(DialogAction.POSITIVE);

        assertEquals("1.1", SharePref.getString(app, SharePref.KEY_VERSION, ""));
        // The stored team file equals the served body with its line breaks removed.
        assertEquals(served.get(TEAMS).replace("\n", ""), readLocal(TEAMS));
        assertEquals("1.1", SharePref.getSportData(app).version);
        // A team found only in the server's file now appears in the league.
        pick(activity.leftTeamList, "Football", "Premier League");
        assertTrue(items(activity.leftTeamList).contains("Aston Villa"));
    }

    @Test
    public void updateDeclinedKeepsTheBundledTeams() throws Exception {
        serve();
        MainActivity activity = start();

        // Declining leaves the bundled version and teams in place.
        press(DialogAction.NEGATIVE);

        assertEquals("1.0", SharePref.getString(app, SharePref.KEY_VERSION, ""));
        assertEquals(16, activity.mSportData.data.size());
        pick(activity.leftTeamList, "Football", "Premier League");
        // The team that only the server's file has stays absent.
        assertFalse(items(activity.leftTeamList).contains("Aston Villa"));
    }

    @Test
    public void pickingBothTeamsThroughTheMenus() {
        MainActivity activity = start();

        // Tapping a team image opens the menu; picking sport, league and team closes it and sets
        // the name.
        activity.ivLeftTeam.performClick();
        assertTrue(activity.mSlidingMenu.isMenuShowing());
        pick(activity.leftTeamList, "Football", "Premier League", "Arsenal");
        assertFalse(activity.mSlidingMenu.isMenuShowing());
        assertEquals("Arsenal", text(activity.tvLeftName));
        // With one team chosen the title keeps its default text.
        assertEquals("Hand of God", text(activity.tvLeagueName));

        activity.ivRightTeam.performClick();
        pick(activity.rightTeamList, "Football", "Premier League", "Burnley");
        assertEquals("Burnley", text(activity.tvRightName));
        // Two teams from one league put the league name in the title.
        assertEquals("Premier League", text(activity.tvLeagueName));
        pickTeam(activity, false, "Football", "La Liga", "Sevilla");
        // A team from another league restores the default title.
        assertEquals("Hand of God", text(activity.tvLeagueName));

        // The menu button opens the menu at its first level, and Back closes it before leaving.
        activity.onClickLeftMenu(null);
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(activity.leftTeamList));
        assertTrue(activity.mSlidingMenu.isMenuShowing());
        activity.onBackPressed();
        assertFalse(activity.mSlidingMenu.isMenuShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slidersFactorHelpAndScrollDown() {
        MainActivity activity = start();

        // Sliders start at 10 and their labels show signed offsets: slider1 at 13 shows 3 and -3,
        // slider6 at 6 shows 4 and -4.
        assertEquals(10, activity.slider1.getProgress());
        activity.slider1.setProgress(13);
        assertEquals("3", text(activity.tvSlider1Min));
        assertEquals("-3", text(activity.tvSlider1Max));
        activity.slider6.setProgress(6);
        assertEquals("4", text(activity.tvSlider6Min));
        assertEquals("-4", text(activity.tvSlider6Max));

        activity.onClickSliderInfo5(null);
        assertEquals("Weather/Referee: What is this?", dialogTitle());

        activity.onClickScrollDown(null);
        // Advancing the looper clock 2 seconds gives the smooth scroll time to move.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.mScrollView.getScrollY() > 0);
    }

    @Test
    public void predictShowsFootballPercentagesAndOddsThenATeamChangeResets() {
        MainActivity activity = predict("Football", "Premier League", "Arsenal", "Burnley");

        // Left win, draw and right win percentages come first, then the three odds.
        assertEquals("87% 8% 5% $1.15 $12.10 $20.17", results(activity));

        activity.slider2.setProgress(20);
        pickTeam(activity, false, "Football", "Premier League", "Chelsea");
        // A team change resets moved sliders to 10, clears the percentages to bare signs and hides
        // the odds.
        assertEquals(10, activity.slider2.getProgress());
        assertEquals("%", text(activity.tvLeftTeamWin));
        assertEquals("%", text(activity.tvDraw));
        assertEquals(View.INVISIBLE, activity.tvLeftTeamOdd.getVisibility());
    }

    @Test
    public void shareSavesTheResultAndOpensAChooser() throws Exception {
        MainActivity activity = start();

        // With storage removed, sharing warns instead of saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onClickShare(null);
        assertEquals("Warning", dialogTitle());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external directory is created so the image can be written into it.
        Environment.getExternalStorageDirectory().mkdirs();
        activity.onClickShare(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a JPEG share intent whose stream URI points at the saved, non-empty
        // file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getName().endsWith(".jpg"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void alarmRefreshReplacesTheTeamFileWhenTheServersIsNewer() throws Exception {
        // start runs before serve, so only the alarm's refresh can reach the newer data.
        start();
        serve();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // start scheduled a repeating alarm with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing sends the alarm's broadcast; the refresh records KEY_IS_UPDATED from its own
        // thread, which awaitRefresh polls for.
        alarms.fireAlarm(alarm);
        idle();

        // TRUE means the refresh found newer data, and the local team file now holds a team only
        // the server has.
        assertEquals(Boolean.TRUE, awaitRefresh());
        assertTrue(readLocal(TEAMS).contains("Aston Villa"));
    }

    @Test
    public void recreationRestoresTheTeamsFromAParcelledBundle() throws Exception {
        serve();
        // Serving the bundled version means start offers no update to interrupt the prediction.
        served.put(VERSION, served.get(VERSION).replace("1.1", "1.0"));
        MainActivity activity = predict("Football", "Premier League", "Arsenal", "Burnley");
        // Records the requests made so far, so any server check during recreation would show up.
        int checks = requests.size();

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Round-tripping through a Parcel forces the saved state through parcelling, and the class
        // loader lets the restored Bundle rebuild SportData.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(SportData.class.getClassLoader());
        controller.pause().stop().destroy();
        MainActivity recreated = start(restored);

        // An unchanged count shows recreation restored the teams from the Bundle without asking
        // the server.
        assertEquals(checks, requests.size());
        assertEquals(16, recreated.mSportData.data.size());
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(recreated.leftTeamList));
        assertEquals(List.of("Basketball", "Football", "Tennis"), items(recreated.rightTeamList));
    }

    @Test
    public void bannerSlotKeepsTheDescription() {
        MainActivity activity = predict("Tennis", "ATP Tour", "Sinner", "Alcaraz");

        // With no banner loaded, the banner view stays gone and the description keeps its slot.
        assertEquals(View.VISIBLE, activity.tvDescription.getVisibility());
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        assertFalse(activity.isBannerLoaded);
    }
}
