/*
 * Runs a single-screen match predictor: the user picks a team from each of two slide-out lists,
 * sets six weighted sliders and gets win, draw and price figures from a rating-difference formula.
 * On a fresh start the bundled plist files are copied into internal storage. CheckUpdateTask then
 * compares versions with a server and hands off to ProcessDataTask, GetLocalData or the preference
 * cache, and every one of those paths ends in processDone, which builds the menus from the shared
 * mSportData. Each prediction runs ProcessWeightData, which loads slider weights into the
 * activity's fields and may refresh the weight file before one of three calculation methods writes
 * the results to the views. One mProcessDialog field is shared by every task, and banner
 * visibility depends on flags set by the ad callbacks and by the first finished prediction.
 */
package com.elvomex.handofgod.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Strings;
import com.elvomex.handofgod.R;
import com.elvomex.handofgod.config.Constants;
import com.elvomex.handofgod.helpers.NetworkHelper;
import com.elvomex.handofgod.helpers.OSHelper;
import com.elvomex.handofgod.helpers.ScreenHelper;
import com.elvomex.handofgod.iface.OnSelectTeamListener;
import com.elvomex.handofgod.model.Sport;
import com.elvomex.handofgod.model.SportData;
import com.elvomex.handofgod.utils.FileUtils;
import com.elvomex.handofgod.utils.Logger;
import com.elvomex.handofgod.utils.SharePref;
import com.elvomex.handofgod.utils.Utils;
import com.elvomex.handofgod.widget.TeamListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MainActivity extends ActionBarActivity implements OnSelectTeamListener {
    /**
     * Codes passed to ProcessWeightData to choose the calculation in its onPostExecute.
     * onClickPredict picks them from the left team's sport name, and any name other than the exact
     * strings Football and Tennis gets DEFAULT.
     */
    private static final int FOOTBALL = 0;
    private static final int TENNIS = 1;
    private static final int DEFAULT = 2;
    /**
     * Assigned only in processDone, once the team data is ready. It holds the left list as its
     * primary menu and the right list as its secondary menu.
     */
    SlidingMenu mSlidingMenu;
    TeamListView leftTeamList;
    TeamListView rightTeamList;
    ScrollView mScrollView;
    LinearLayout lrtMain;
    RelativeLayout rltMain;
    LinearLayout lrtParent;
    ImageView ivLeftTeam;
    ImageView ivRightTeam;
    /**
     * Each slider runs from 0 to 20 with 10 as the neutral point. The calculations use progress
     * minus 10, so a slider contributes an offset from -10 to 10.
     */
    SeekBar slider1;
    SeekBar slider2;
    SeekBar slider3;
    SeekBar slider4;
    SeekBar slider5;
    SeekBar slider6;
    /**
     * Filled by ProcessWeightData from the weight plist before each calculation, then multiplied
     * by the matching slider's offset. A field starts at 0 and keeps its last value when its key
     * is absent from the file.
     */
    float fSlider1Weight;
    float fSlider2Weight;
    float fSlider3Weight;
    float fSlider4Weight;
    float fSlider5Weight;
    float fSlider6Weight;
    TextView tvLeagueName;
    TextView tvLeftName;
    TextView tvRightName;
    TextView tvLeftTeamOdd;
    TextView tvRightTeamOdd;
    TextView tvDrawOdd;
    TextView tvLeftTeamWin;
    TextView tvRightTeamWin;
    TextView tvDrawLabel;
    TextView tvDraw;
    TextView tvColon;
    TextView tvColon1;
    TextView tvSlider1Min;
    TextView tvSlider1Max;
    TextView tvSlider2Min;
    TextView tvSlider2Max;
    TextView tvSlider3Min;
    TextView tvSlider3Max;
    TextView tvSlider4Min;
    TextView tvSlider4Max;
    TextView tvSlider5Min;
    TextView tvSlider5Max;
    TextView tvSlider6Min;
    TextView tvSlider6Max;
    TextView tvDescription;
    /**
     * Every calculation treats the left pick as the home side and the right pick as the away side.
     * Both stay null until chosen and are not written to the saved instance state.
     */
    Sport mLeftTeam = null;
    Sport mRightTeam = null;
    /**
     * Shared by all four tasks. Each onPreExecute replaces it, each onPostExecute dismisses and
     * clears it, and onDestroy dismisses whichever dialog is still showing.
     */
    ProgressDialog mProcessDialog;
    AdView mAdView;
    /**
     * Set by the ad callbacks and read when a prediction finishes, so a banner that loaded before
     * the first prediction can still be shown at that point.
     */
    boolean isBannerLoaded = false;
    /**
     * Stays false until the first prediction completes. Until then the ad callbacks only record a
     * load, and the description text keeps its place.
     */
    boolean canShowBanner = false;
    /**
     * True while results are on screen. The next team pick clears it and resets the sliders and
     * percentages.
     */
    boolean isPredictDone = false;
    /**
     * The team list that both menus use. The loading tasks write it on their background thread,
     * and onSaveInstanceState puts it in the bundle.
     */
    SportData mSportData;

    /**
     * Only the team list is kept, under the key SportData. onCreate reads it back from that same
     * key and then skips the update check. Selected teams and results are not stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SportData", mSportData);
    }

    /**
     * Builds the screen in a fixed order: it starts the banner request, copies the three bundled
     * data files, wires up the views and sliders, and then either restores the data or starts the
     * update check. A failed copy finishes the activity before any slider or team image is looked
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvLeftTeamOdd = (TextView) findViewById(R.id.tvLeftTeamOdd);
        tvRightTeamOdd = (TextView) findViewById(R.id.tvRightTeamOdd);
        tvDrawOdd = (TextView) findViewById(R.id.tvDrawOdd);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        lrtMain = (LinearLayout) findViewById(R.id.lrtMain);
        rltMain = (RelativeLayout) findViewById(R.id.rltMain);
        lrtParent = (LinearLayout) findViewById(R.id.lrtParent);
        // The banner request starts at once, but the view stays hidden. The listener below decides
        // when the banner may replace the description text.
        mAdView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.GONE);
        tvDescription.setVisibility(View.VISIBLE);
        // Closing, failing or leaving the app hides the banner and marks it not loaded. Opening or
        // loading marks it loaded, but shows it only after a prediction has set canShowBanner.
        mAdView.setAdListener(new AdListener() {
            // After the ad closes, the description text comes back and the loaded flag is cleared.
            // A later prediction then shows no banner until another load arrives.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                tvDescription.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                isBannerLoaded = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                tvDescription.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                isBannerLoaded = false;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                tvDescription.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                isBannerLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Before the first prediction the banner stays hidden even though it has loaded.
                // ProcessWeightData's onPostExecute shows it later by checking isBannerLoaded.
                if (canShowBanner) {
                    tvDescription.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }
                isBannerLoaded = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (canShowBanner) {
                    tvDescription.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }
                isBannerLoaded = true;
            }
        });
        // The sport data file must copy first, then the version file. If either copy fails, a
        // toast appears and the activity finishes, and the return keeps every later step from
        // running.
        if (FileUtils.copyFileFromAssetToInternalStorage(this, Constants.SPORT_DATA_FILE_NAME, Constants.SPORT_DATA_FILE_NAME)) {
            if (!FileUtils.copyFileFromAssetToInternalStorage(this, Constants.SPORT_VERSION_FILE_NAME, Constants.SPORT_VERSION_FILE_NAME)) {
                Toast.makeText(this, "Sorry. Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            Toast.makeText(this, "Sorry. Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // ProcessWeightData reads the weight file on every prediction, so a failed copy of it also
        // ends the activity.
        if (!FileUtils.copyFileFromAssetToInternalStorage(this, Constants.WEIGHT_DATA_FILE_NAME, Constants.WEIGHT_DATA_FILE_NAME)) {
            Toast.makeText(this, "Sorry. Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        tvLeagueName = (TextView) findViewById(R.id.tvLeagueName);
        tvLeftName = (TextView) findViewById(R.id.tvLeftTeamName);
        tvRightName = (TextView) findViewById(R.id.tvRightTeamName);

        tvLeftTeamWin = (TextView) findViewById(R.id.tvLeftTeamWin);
        tvRightTeamWin = (TextView) findViewById(R.id.tvRightTeamWin);
        tvDraw = (TextView) findViewById(R.id.tvDraw);
        tvDrawLabel = (TextView) findViewById(R.id.tvDrawLabel);
        tvColon = (TextView) findViewById(R.id.tvColon);
        tvColon1 = (TextView) findViewById(R.id.tvColon1);
        tvSlider1Min = (TextView) findViewById(R.id.tvSlider1Min);
        tvSlider1Max = (TextView) findViewById(R.id.tvSlider1Max);
        tvSlider2Min = (TextView) findViewById(R.id.tvSlider2Min);
        tvSlider2Max = (TextView) findViewById(R.id.tvSlider2Max);
        tvSlider3Min = (TextView) findViewById(R.id.tvSlider3Min);
        tvSlider3Max = (TextView) findViewById(R.id.tvSlider3Max);
        tvSlider4Min = (TextView) findViewById(R.id.tvSlider4Min);
        tvSlider4Max = (TextView) findViewById(R.id.tvSlider4Max);
        tvSlider5Min = (TextView) findViewById(R.id.tvSlider5Min);
        tvSlider5Max = (TextView) findViewById(R.id.tvSlider5Max);
        tvSlider6Min = (TextView) findViewById(R.id.tvSlider6Min);
        tvSlider6Max = (TextView) findViewById(R.id.tvSlider6Max);
        ivLeftTeam = (ImageView) findViewById(R.id.ivLeftTeam);
        // Scales the image height once, after the first layout, to 104/152 of the height set in
        // its layout params. For example, 152 px becomes 104 px and 228 px becomes 156 px. Setting
        // the params triggers another layout, so the listener removes itself to avoid shrinking
        // the image again.
        ivLeftTeam.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivLeftTeam.getLayoutParams();
                param.height = (int) ((param.height / 152f) * 104f);
                ivLeftTeam.setLayoutParams(param);
                ivLeftTeam.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Applies the same one-time 104/152 height scaling as the left team image.
        ivRightTeam = (ImageView) findViewById(R.id.ivRightTeam);
        ivRightTeam.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivRightTeam.getLayoutParams();
                param.height = (int) ((param.height / 152f) * 104f);
                ivRightTeam.setLayoutParams(param);
                ivRightTeam.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The range is 0 to 20 and starts at the neutral 10, the same position resetValues returns
        // it to.
        slider1 = (SeekBar) findViewById(R.id.slider1);
        slider1.setMax(20);
        slider1.setProgress(10);
        slider1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // delta runs from -10 to 10. The positive branch shows delta on Min and -delta on
                // Max, and the other branch shows -delta and delta. Both leave Min non-negative
                // and Max non-positive, so progress 13 and progress 7 both show 3 and -3, and
                // progress 10 shows 0 and 0.
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider1Min.setText(String.valueOf(delta));
                    tvSlider1Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider1Min.setText(String.valueOf(delta * -1));
                    tvSlider1Max.setText(String.valueOf(delta));
                }
            }
        });
        // Uses the same range and label rule as slider1; its offset is multiplied by
        // fSlider2Weight.
        slider2 = (SeekBar) findViewById(R.id.slider2);
        slider2.setMax(20);
        slider2.setProgress(10);
        slider2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider2Min.setText(String.valueOf(delta));
                    tvSlider2Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider2Min.setText(String.valueOf(delta * -1));
                    tvSlider2Max.setText(String.valueOf(delta));
                }

            }
        });
        // Uses the same range and label rule as slider1; its offset is multiplied by
        // fSlider3Weight.
        slider3 = (SeekBar) findViewById(R.id.slider3);
        slider3.setMax(20);
        slider3.setProgress(10);
        slider3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider3Min.setText(String.valueOf(delta));
                    tvSlider3Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider3Min.setText(String.valueOf(delta * -1));
                    tvSlider3Max.setText(String.valueOf(delta));
                }
            }
        });
        // Uses the same range and label rule as slider1; its offset is multiplied by
        // fSlider4Weight.
        slider4 = (SeekBar) findViewById(R.id.slider4);
        slider4.setMax(20);
        slider4.setProgress(10);
        slider4.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider4Min.setText(String.valueOf(delta));
                    tvSlider4Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider4Min.setText(String.valueOf(delta * -1));
                    tvSlider4Max.setText(String.valueOf(delta));
                }
            }
        });
        // Uses the same range and label rule as slider1; its offset is multiplied by
        // fSlider5Weight.
        slider5 = (SeekBar) findViewById(R.id.slider5);
        slider5.setMax(20);
        slider5.setProgress(10);
        slider5.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider5Min.setText(String.valueOf(delta));
                    tvSlider5Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider5Min.setText(String.valueOf(delta * -1));
                    tvSlider5Max.setText(String.valueOf(delta));
                }
            }
        });
        // Uses the same range and label rule as slider1; its offset is multiplied by
        // fSlider6Weight.
        slider6 = (SeekBar) findViewById(R.id.slider6);
        slider6.setMax(20);
        slider6.setProgress(10);
        slider6.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int delta = progress - 10;
                if (delta > 0) {
                    tvSlider6Min.setText(String.valueOf(delta));
                    tvSlider6Max.setText(String.valueOf(delta * -1));
                } else {
                    tvSlider6Min.setText(String.valueOf(delta * -1));
                    tvSlider6Max.setText(String.valueOf(delta));
                }
            }
        });
        // A saved bundle skips the network check and builds the menus straight from the restored
        // SportData. A fresh start runs CheckUpdateTask, whose chain of tasks ends in processDone.
        if (savedInstanceState != null) {
            mSportData = savedInstanceState.getParcelable("SportData");
            processDone();
        } else {
            new CheckUpdateTask(this).execute();
        }
    }

    /**
     * Called by the left list with the picked team, and closes the menu. The league name shows
     * only when a right pick exists and has the same league; otherwise the app name shows. The old
     * prices are hidden because they belonged to the previous pair.
     */
    @Override
    public void onLeftTeamSelected(Sport sport) {
        mSlidingMenu.toggle(true);
        if (sport != null) {
            if (mRightTeam != null) {
                // The league comparison is exact and case-sensitive.
                if (sport.getLeagueName().equals(mRightTeam.getLeagueName())) {
                    tvLeagueName.setText(sport.getLeagueName());
                } else {
                    tvLeagueName.setText(R.string.app_name);
                }
            } else {
                tvLeagueName.setText(R.string.app_name);
            }
            mLeftTeam = sport;
            Logger.d("Selected Left Team : " + sport.toString());
            tvLeftName.setText(sport.getTeamName());
            tvLeftTeamOdd.setVisibility(View.INVISIBLE);
            tvRightTeamOdd.setVisibility(View.INVISIBLE);
            tvDrawOdd.setVisibility(View.INVISIBLE);
            // Loads the team image by its resource-style name. The loaders have already turned
            // hyphens in imageName into underscores.
            Utils.setImage(this, sport.getImageName(), ivLeftTeam);
        }
        // This runs even when sport is null, so closing the menu without a pick still clears a
        // shown result.
        if (isPredictDone) {
            resetValues();
            isPredictDone = false;
        }
    }

    /**
     * Returns the result area to its unpredicted state. Setting progress to 10 fires each slider
     * listener, which puts the Min and Max labels back to 0. The draw label and colons are made
     * visible again because the tennis and default calculations hide them.
     */
    private void resetValues() {
        slider1.setProgress(10);
        slider2.setProgress(10);
        slider3.setProgress(10);
        slider4.setProgress(10);
        slider5.setProgress(10);
        slider6.setProgress(10);

        tvLeftTeamWin.setText("%");
        tvRightTeamWin.setText("%");
        tvDrawLabel.setVisibility(View.VISIBLE);
        tvColon.setVisibility(View.VISIBLE);
        tvDraw.setText("%");
        tvColon1.setVisibility(View.VISIBLE);

    }

    /**
     * Mirrors onLeftTeamSelected for the right pick, which every calculation treats as the away
     * side. The league check compares the new pick with the left pick.
     */
    @Override
    public void onRightTeamSelected(Sport sport) {
        mSlidingMenu.toggle(true);
        if (sport != null) {
            if (mLeftTeam != null) {
                if (sport.getLeagueName().equals(mLeftTeam.getLeagueName())) {
                    tvLeagueName.setText(sport.getLeagueName());
                } else {
                    tvLeagueName.setText(R.string.app_name);
                }
            } else {
                tvLeagueName.setText(R.string.app_name);
            }
            mRightTeam = sport;
            Logger.d("Selected Right Team : " + sport.toString());
            tvRightName.setText(sport.getTeamName());
            tvLeftTeamOdd.setVisibility(View.INVISIBLE);
            tvRightTeamOdd.setVisibility(View.INVISIBLE);
            tvDrawOdd.setVisibility(View.INVISIBLE);
            Utils.setImage(this, sport.getImageName(), ivRightTeam);
        }
        if (isPredictDone) {
            resetValues();
            isPredictDone = false;
        }
    }

    /**
     * Back first closes an open team menu. Only when no menu is showing does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (this.mSlidingMenu.isMenuShowing()) {
            this.mSlidingMenu.toggle(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses a progress dialog that is still showing so it does not outlive its window, and
     * destroys the banner. Both fields are checked for null because onCreate can finish early and
     * the tasks clear the dialog field when they are done.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }

        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * Builds both team menus from mSportData on the main thread, so it must run after one of the
     * loading paths has set that field. Each list gets its side flag and this activity as its
     * selection listener. The same header view instance is handed to both lists.
     */
    private void processDone() {
        // Each side inflates its own list from the same layout, so the two lists keep separate
        // scroll and reset state.
        leftTeamList = (TeamListView) LayoutInflater.from(this).inflate(R.layout.sport_list, null);
        rightTeamList = (TeamListView) LayoutInflater.from(this).inflate(R.layout.sport_list, null);
        leftTeamList.setData(TeamListView.LEFT_TEAM, this, mSportData);
        rightTeamList.setData(TeamListView.RIGHT_TEAM, this, mSportData);
        View pinnedHeaderView = LayoutInflater.from(this).inflate(R.layout.sport_section, leftTeamList, false);
        leftTeamList.setPinnedHeaderView(pinnedHeaderView.findViewById(R.id.tvSportSection));
        rightTeamList.setPinnedHeaderView(pinnedHeaderView.findViewById(R.id.tvSportSection));
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

        mSlidingMenu.setMenu(leftTeamList);
        mSlidingMenu.setSecondaryMenu(rightTeamList);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // TOUCHMODE_NONE stops swipes on the content from opening the menus; only the buttons and
        // the toggle calls open or close them.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // SLIDING_CONTENT attaches the menu to the content area rather than to the whole window.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    /**
     * Opens the left list in its current state, whereas onClickLeftMenu resets the list first.
     */
    public void onClickLeftTeam(View v) {
        mSlidingMenu.showMenu(true);
    }

    public void onClickRightTeam(View v) {
        mSlidingMenu.showSecondaryMenu(true);
    }

    /**
     * The six info handlers only show a dialog explaining one slider; none of them changes any
     * state.
     */
    public void onClickSliderInfo1(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Home Ground Advantage: What is this?")
                .content("Slide left or right for home team advantage. Maximum advantage = 10. No advantage = 0.")
                .positiveText("OK").show();

    }

    public void onClickSliderInfo2(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Full Strength: What is this?")
                .content("Squad depth, injuries, international duty, suspensions, missing players. Slide in the direction of the team with the advantage.")
                .positiveText("OK").show();
    }

    public void onClickSliderInfo3(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Current Form: What is this?")
                .content("How well has the team or sports person been performing recently? Who has more momentum?")
                .positiveText("OK").show();
    }

    public void onClickSliderInfo4(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Scheduling: What is this?")
                .content("Travel, scheduling and midweek fixtures close to one another can have an adverse impact on team and player performance. Please slide in the direction of the team with the advantage.")
                .positiveText("OK").show();
    }

    public void onClickSliderInfo5(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Weather/Referee: What is this?")
                .content("Temperature, precipitation, wind, and visibility can greatly impact a sport's result. Please slide in the direction of team with the advantage.")
                .positiveText("OK").show();
    }

    public void onClickSliderInfo6(View v) {
        new MaterialDialog.Builder(MainActivity.this).title("Other Factors: What is this?")
                .content("Mental Edge: Who has more motivation? Who wants it more? Who's feeling lucky?")
                .positiveText("OK").show();
    }

    /**
     * Checks the pair before doing any work: both sides must be picked, share a sport name and
     * have different roValue values. Equal roValue counts as the same pick, so two teams with
     * identical ratings are also turned away. It then scrolls to the top and starts
     * ProcessWeightData with a calculation code.
     */
    public void onClickPredict(View v) {
        if (mLeftTeam == null || mRightTeam == null) {
            new MaterialDialog.Builder(MainActivity.this).title("Warning").content("Please complete your selection.")
                    .positiveText("OK").show();
            return;
        }
        // Mixed sports are refused because the calculation is chosen from the left team's sport
        // alone.
        if (!mLeftTeam.getSportName().equals(mRightTeam.getSportName())) {
            new MaterialDialog.Builder(MainActivity.this).title("Warning")
                    .content("You must make your selections from teams or players competing in the same sport.")
                    .positiveText("OK").show();
            return;
        }
        if (mLeftTeam.getRoValue() == mRightTeam.getRoValue()) {
            new MaterialDialog.Builder(MainActivity.this).title("Warning")
                    .content("Please select different teams or players.").positiveText("OK").show();
            return;
        }
        // Posting queues the scroll behind any pending work on the view instead of running it
        // inside this click.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        });
        // Only the exact names Football and Tennis get their own calculation; every other sport
        // name goes to defaultCalculation.
        if (mLeftTeam.getSportName().equals("Football")) {
            new ProcessWeightData(this, FOOTBALL).execute();
        } else if (mLeftTeam.getSportName().equals("Tennis")) {
            new ProcessWeightData(this, TENNIS).execute();
        } else {
            new ProcessWeightData(this, DEFAULT).execute();
        }
    }

    /**
     * Three-way prediction. Each slider offset times its weight is summed and subtracted from the
     * home-minus-away rating gap, so moving a slider above 10 lowers the home chance. The adjusted
     * gap goes through a logistic curve on a 400-point scale, and squared terms of that result
     * make room for a draw. The steps below trace a home rating of 1600 against an away rating of
     * 1500 with every slider at 10.
     */
    private void footballCalculation() {
        int slider1HomeValue = slider1.getProgress() - 10;
        int slider2HomeValue = slider2.getProgress() - 10;
        int slider3HomeValue = slider3.getProgress() - 10;
        int slider4HomeValue = slider4.getProgress() - 10;
        int slider5HomeValue = slider5.getProgress() - 10;
        int slider6HomeValue = slider6.getProgress() - 10;
        Logger.d("Slider1 Weight : " + fSlider1Weight);
        Logger.d("Slider2 Weight : " + fSlider2Weight);
        Logger.d("Slider3 Weight : " + fSlider3Weight);
        Logger.d("Slider4 Weight : " + fSlider4Weight);
        Logger.d("Slider5 Weight : " + fSlider5Weight);
        Logger.d("Slider6 Weight : " + fSlider6Weight);
        // With slider1 at 15 and an example weight of 20, this term is 100. That would cancel a
        // 100-point rating lead and give an even eloPredictionHomeTeam of 0.5.
        float slider1HomeValueWithWeight = slider1HomeValue * fSlider1Weight;
        float slider2HomeValueWithWeight = slider2HomeValue * fSlider2Weight;
        float slider3HomeValueWithWeight = slider3HomeValue * fSlider3Weight;
        float slider4HomeValueWithWeight = slider4HomeValue * fSlider4Weight;
        float slider5HomeValueWithWeight = slider5HomeValue * fSlider5Weight;
        float slider6HomeValueWithWeight = slider6HomeValue * fSlider6Weight;
        float sliderTotalHomeValue = slider1HomeValueWithWeight + slider2HomeValueWithWeight
                + slider3HomeValueWithWeight + slider4HomeValueWithWeight + slider5HomeValueWithWeight
                + slider6HomeValueWithWeight;

        double roValueHomeTeam = mLeftTeam.getRoValue();
        double roValueAwayTeam = mRightTeam.getRoValue();
        // dr is positive when the left team is rated higher; in the trace it is 100.
        double dr = (roValueHomeTeam - roValueAwayTeam);
        double drValue = dr - sliderTotalHomeValue;
        // A drValue of 100 gives 1 / (10^-0.25 + 1), about 0.6401 for home and 0.3599 for away. A
        // drValue of 0 gives 0.5 for each side, and large negative values push the home value
        // toward 0.
        double eloPredictionHomeTeam = 1d / (Math.pow(10, (-1d * (drValue / 400d))) + 1);
        double eloPredictionAwayTeam = 1 - eloPredictionHomeTeam;

        // Squaring each side's chance leaves room for a draw: 0.6401² ≈ 0.4097 and 0.3599² ≈
        // 0.1295, so the draw share here is about 0.4608.
        double malachiHomeTeamWinChance = eloPredictionHomeTeam * eloPredictionHomeTeam;
        double malachiAwayTeamWinChance = eloPredictionAwayTeam * eloPredictionAwayTeam;
        double malachiDrawChance = 1 - malachiHomeTeamWinChance - malachiAwayTeamWinChance;

        // Each shown win chance is the average of the plain and squared chances, as a percent.
        // Home is (0.6401 + 0.4097) / 2 × 100 ≈ 52.49, away ≈ 24.47, and the draw takes the rest,
        // ≈ 23.04. Rounded, these show as 52%, 24% and 23%, which need not add up to 100.
        double malaczynskiHomeTeamWinChance = (eloPredictionHomeTeam + malachiHomeTeamWinChance) / 2d * 100d;
        double malaczynskiAwayTeamWinChance = (eloPredictionAwayTeam + malachiAwayTeamWinChance) / 2d * 100d;
        double malaczynskiDrawChance = 100d - malaczynskiHomeTeamWinChance - malaczynskiAwayTeamWinChance;

        // Each price is 100 divided by the percent, about 1.91, 4.09 and 4.34 in the trace. The
        // $%.2f format uses the device's default locale for the decimal sign.
        double homeTeamOddsValue = 100d / malaczynskiHomeTeamWinChance;
        double awayTeamOddsValue = 100d / malaczynskiAwayTeamWinChance;
        double drawOddsValue = 100d / malaczynskiDrawChance;

        // Restores the draw row that tennisCalculation and defaultCalculation hide.
        tvDrawLabel.setVisibility(View.VISIBLE);
        tvColon.setVisibility(View.VISIBLE);
        tvDraw.setVisibility(View.VISIBLE);
        tvColon1.setVisibility(View.VISIBLE);

        // Math.round on a double returns a long, which matches the %d conversion.
        tvLeftTeamWin.setText(String.format("%d%%", Math.round(malaczynskiHomeTeamWinChance)));
        tvRightTeamWin.setText(String.format("%d%%", Math.round(malaczynskiAwayTeamWinChance)));
        tvDraw.setText(String.format("%d%%", Math.round(malaczynskiDrawChance)));

        // A price of 0 hides its label instead of printing $0.00.
        if (homeTeamOddsValue == 0) {
            tvLeftTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvLeftTeamOdd.setVisibility(View.VISIBLE);
            tvLeftTeamOdd.setText(String.format("$%.2f", homeTeamOddsValue));
        }

        if (awayTeamOddsValue == 0) {
            tvRightTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvRightTeamOdd.setVisibility(View.VISIBLE);
            tvRightTeamOdd.setText(String.format("$%.2f", awayTeamOddsValue));
        }

        if (drawOddsValue == 0) {
            tvDrawOdd.setVisibility(View.INVISIBLE);
        } else {
            tvDrawOdd.setVisibility(View.VISIBLE);
            tvDrawOdd.setText(String.format("$%.2f", drawOddsValue));
        }
    }

    /**
     * Two-way prediction with no draw. It uses the same weighted slider sum and logistic curve as
     * footballCalculation, but each side's percent is the plain curve value. A 100-point home lead
     * with every slider at 10 gives 64% and 36%, priced at $1.56 and $2.78.
     */
    private void tennisCalculation() {
        int slider1HomeValue = slider1.getProgress() - 10;
        int slider2HomeValue = slider2.getProgress() - 10;
        int slider3HomeValue = slider3.getProgress() - 10;
        int slider4HomeValue = slider4.getProgress() - 10;
        int slider5HomeValue = slider5.getProgress() - 10;
        int slider6HomeValue = slider6.getProgress() - 10;
        float slider1HomeValueWithWeight = slider1HomeValue * fSlider1Weight;
        float slider2HomeValueWithWeight = slider2HomeValue * fSlider2Weight;
        float slider3HomeValueWithWeight = slider3HomeValue * fSlider3Weight;
        float slider4HomeValueWithWeight = slider4HomeValue * fSlider4Weight;
        float slider5HomeValueWithWeight = slider5HomeValue * fSlider5Weight;
        float slider6HomeValueWithWeight = slider6HomeValue * fSlider6Weight;
        float sliderTotalHomeValue = slider1HomeValueWithWeight + slider2HomeValueWithWeight
                + slider3HomeValueWithWeight + slider4HomeValueWithWeight + slider5HomeValueWithWeight
                + slider6HomeValueWithWeight;
        double roValueHomeTeam = mLeftTeam.getRoValue();
        double roValueAwayTeam = mRightTeam.getRoValue();
        double dr = (roValueHomeTeam - roValueAwayTeam);
        double drValue = dr - sliderTotalHomeValue;

        double eloPredictionHomeTeam = 1d / (Math.pow(10, (-1d * (drValue / 400d))) + 1);
        double eloPredictionAwayTeam = 1 - eloPredictionHomeTeam;
        double malaczynskiHomeTeamWinChance = eloPredictionHomeTeam * 100d;
        double malaczynskiAwayTeamWinChance = eloPredictionAwayTeam * 100d;
        // Held at 0 so the draw price label is hidden below.
        double drawOddsValue = 0;
        double homeTeamOddsValue = 100d / malaczynskiHomeTeamWinChance;
        double awayTeamOddsValue = 100d / malaczynskiAwayTeamWinChance;
        // Hides the draw label and colons and puts a colon where the draw value was, so the row
        // reads as home : away.
        tvDrawLabel.setVisibility(View.INVISIBLE);
        tvColon.setVisibility(View.INVISIBLE);
        tvDraw.setText(":");
        tvColon1.setVisibility(View.INVISIBLE);
        tvLeftTeamWin.setText(String.format("%d%%", Math.round(malaczynskiHomeTeamWinChance)));
        tvRightTeamWin.setText(String.format("%d%%", Math.round(malaczynskiAwayTeamWinChance)));
        if (homeTeamOddsValue == 0) {
            tvLeftTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvLeftTeamOdd.setVisibility(View.VISIBLE);
            tvLeftTeamOdd.setText(String.format("$%.2f", homeTeamOddsValue));
        }

        if (awayTeamOddsValue == 0) {
            tvRightTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvRightTeamOdd.setVisibility(View.VISIBLE);
            tvRightTeamOdd.setText(String.format("$%.2f", awayTeamOddsValue));
        }

        if (drawOddsValue == 0) {
            tvDrawOdd.setVisibility(View.INVISIBLE);
        } else {
            tvDrawOdd.setVisibility(View.VISIBLE);
            tvDrawOdd.setText(String.format("$%.2f", drawOddsValue));
        }

    }

    /**
     * Used for every sport other than Football and Tennis. It computes and displays the same
     * two-way result as tennisCalculation, step for step, with the draw row hidden.
     */
    private void defaultCalculation() {
        int slider1HomeValue = slider1.getProgress() - 10;
        int slider2HomeValue = slider2.getProgress() - 10;
        int slider3HomeValue = slider3.getProgress() - 10;
        int slider4HomeValue = slider4.getProgress() - 10;
        int slider5HomeValue = slider5.getProgress() - 10;
        int slider6HomeValue = slider6.getProgress() - 10;
        float slider1HomeValueWithWeight = slider1HomeValue * fSlider1Weight;
        float slider2HomeValueWithWeight = slider2HomeValue * fSlider2Weight;
        float slider3HomeValueWithWeight = slider3HomeValue * fSlider3Weight;
        float slider4HomeValueWithWeight = slider4HomeValue * fSlider4Weight;
        float slider5HomeValueWithWeight = slider5HomeValue * fSlider5Weight;
        float slider6HomeValueWithWeight = slider6HomeValue * fSlider6Weight;
        float sliderTotalHomeValue = slider1HomeValueWithWeight + slider2HomeValueWithWeight
                + slider3HomeValueWithWeight + slider4HomeValueWithWeight + slider5HomeValueWithWeight
                + slider6HomeValueWithWeight;

        double roValueHomeTeam = mLeftTeam.getRoValue();
        double roValueAwayTeam = mRightTeam.getRoValue();
        double dr = (roValueHomeTeam - roValueAwayTeam);
        double drValue = dr - sliderTotalHomeValue;
        double eloPredictionHomeTeam = 1d / (Math.pow(10, (-1d * (drValue / 400d))) + 1);
        double eloPredictionAwayTeam = 1 - eloPredictionHomeTeam;
        double malaczynskiHomeTeamWinChance = eloPredictionHomeTeam * 100d;
        double malaczynskiAwayTeamWinChance = eloPredictionAwayTeam * 100d;
        double drawOddsValue = 0;
        double homeTeamOddsValue = 100d / malaczynskiHomeTeamWinChance;
        double awayTeamOddsValue = 100d / malaczynskiAwayTeamWinChance;
        tvDrawLabel.setVisibility(View.INVISIBLE);
        tvColon.setVisibility(View.INVISIBLE);
        tvDraw.setText(":");
        tvColon1.setVisibility(View.INVISIBLE);
        tvLeftTeamWin.setText(String.format("%d%%", Math.round(malaczynskiHomeTeamWinChance)));
        tvRightTeamWin.setText(String.format("%d%%", Math.round(malaczynskiAwayTeamWinChance)));
        if (homeTeamOddsValue == 0) {
            tvLeftTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvLeftTeamOdd.setVisibility(View.VISIBLE);
            tvLeftTeamOdd.setText(String.format("$%.2f", homeTeamOddsValue));
        }

        if (awayTeamOddsValue == 0) {
            tvRightTeamOdd.setVisibility(View.INVISIBLE);
        } else {
            tvRightTeamOdd.setVisibility(View.VISIBLE);
            tvRightTeamOdd.setText(String.format("$%.2f", awayTeamOddsValue));
        }

        if (drawOddsValue == 0) {
            tvDrawOdd.setVisibility(View.INVISIBLE);
        } else {
            tvDrawOdd.setVisibility(View.VISIBLE);
            tvDrawOdd.setText(String.format("$%.2f", drawOddsValue));
        }
    }

    /**
     * Scrolls to the bottom after any pending work on the view, and does nothing if the scroll
     * view was never looked up.
     */
    public void onClickScrollDown(View v) {
        if (mScrollView != null) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Resets the left list through resetMenu before opening it, unlike onClickLeftTeam;
     * onClickRightMenu does the same for the right list.
     */
    public void onClickLeftMenu(View v) {
        leftTeamList.resetMenu();
        mSlidingMenu.showMenu(true);
    }

    public void onClickRightMenu(View v) {
        rightTeamList.resetMenu();
        mSlidingMenu.showSecondaryMenu(true);
    }

    /**
     * Holds the path of the last image written by onClickShare. Each share creates a new file
     * named after the current time in milliseconds.
     */
    private String mScreenShot = "";

    /**
     * Saves a JPEG of the upper part of the screen with a logo added, then offers it to sharing
     * apps. External storage must be available because the file goes in the root of that storage.
     */
    public void onClickShare(View v) {
        if (!OSHelper.isExternalStorageAvailable()) {
            new MaterialDialog.Builder(MainActivity.this).title("Warning")
                    .content("No SD Card available. Please try again after you insert your card.").positiveText("OK")
                    .show();
            return;
        }
        mScreenShot = Environment.getExternalStorageDirectory().toString() + File.separator + String.valueOf(System.currentTimeMillis())
                + ".jpg";
        // Crops the root view's drawing cache from just below the status bar down to the top of
        // rltMain, across the full device width. With a 72 px status bar and rltMain at y 1100,
        // the crop starts at 72 and is 1028 px tall. rltMain must sit below the status bar for the
        // height to be positive.
        View v1 = lrtMain.getRootView();
        v1.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        rltMain.getLocationInWindow(location);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache(), 0, ScreenHelper.getStatusBarHeight(this),
                ScreenHelper.getDeviceScreenWidth(this), location[1] - ScreenHelper.getStatusBarHeight(this));
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_iad);
        Bitmap shareBitmap = Utils.combineLogo(this, bitmap, logoBitmap);
        // Turned off once the bitmap has been cut, so the cache is not kept afterwards.
        v1.setDrawingCacheEnabled(false);
        OutputStream fout = null;
        File file = new File(mScreenShot);
        try {
            fout = new FileOutputStream(file);
            // JPEG quality 90 out of 100.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new MaterialDialog.Builder(MainActivity.this).title("").content("Something went wrong. Please try again.")
                    .positiveText("OK").show();
            return;
        } catch (IOException e) {
            new MaterialDialog.Builder(MainActivity.this).title("").content("Something went wrong. Please try again.")
                    .positiveText("OK").show();
            return;
        }
        // Shares the file by a file URI through a chooser, with the JPEG type, a caption and read
        // permission on the URI.
        Uri screenshotUri = Uri.fromFile(file);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "My football prediction :) Sharing from the Hand of god App");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Prediction stored in Gallery. Click to share"));
    }

    /**
     * Returns true without adding any items, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The settings id is consumed with no action; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before every prediction. In the background it reads the slider weights from the local
     * weight plist into the activity's fields, and when online it fetches the server copy and
     * saves it if its version is higher. Back on the main thread it runs the calculation chosen by
     * Calc_Sport and unlocks the banner.
     */
    class ProcessWeightData extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        int Calc_Sport;

        public ProcessWeightData(Context context, int calc) {
            mContext = context;
            Calc_Sport = calc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
            mProcessDialog = ProgressDialog.show(mContext, "", "Calculating...");
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
            mProcessDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String currentVersion = "";
            // Reads the copy that onCreate placed in internal storage.
            StringBuilder builder = FileUtils.readFile(getFilesDir().getPath() + File.separator + Constants.WEIGHT_DATA_FILE_NAME, "utf-8");
            String plistData = builder.toString();
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(plistData);
            // The handler holds the parsed tree, which is read back through the parser's handler.
            PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
            Array root = (Array) actualPList.getRootElement();

            // The root is an array of dictionaries, and keys are matched without regard to case.
            // Any dictionary may carry any key, and a later occurrence overwrites an earlier one.
            for (int i = 0; i < root.size(); i++) {
                Dict dict = (Dict) root.get(i);
                Map<String, PListObject> map = dict.getConfigMap();
                for (Entry<String, PListObject> entry : map.entrySet()) {
                    String key = entry.getKey();
                    if (key.equalsIgnoreCase("version")) {
                        currentVersion = entry.getValue().toString();
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider1WeightValue")) {
                        fSlider1Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider2WeightValue")) {
                        fSlider2Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider3WeightValue")) {
                        fSlider3Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider4WeightValue")) {
                        fSlider4Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider5WeightValue")) {
                        fSlider5Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                    if (key.equalsIgnoreCase("slider6WeightValue")) {
                        fSlider6Weight = Utils.getWeightValue(entry.getValue());
                        continue;
                    }
                }
            }

            Logger.d("Current Version : " + currentVersion);

            // Network errors are caught and ignored, so an offline or failed fetch still returns
            // true and the calculation uses the local weights.
            if (NetworkHelper.isConnectedToInternet(mContext)) {
                BufferedReader reader = null;
                try {
                    URL url = new URL(Constants.SERVER_WEIGHT);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    // Read the stream
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // Lines are joined without their line breaks, so the text that may be saved is
                    // a single line.
                    plistData = "";
                    String data;
                    while ((data = reader.readLine()) != null) {
                        plistData += data;
                    }
                    // The parser and handler from the local read are reused for the server text.
                    parser.setHandler(handler);
                    parser.parse(plistData);
                    actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                    String newVersion = "";
                    root = (Array) actualPList.getRootElement();
                    for (int i = 0; i < root.size(); i++) {
                        Dict dict = (Dict) root.get(i);
                        Map<String, PListObject> map = dict.getConfigMap();
                        Iterator<Entry<String, PListObject>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Entry<String, PListObject> entry = it.next();
                            String key = entry.getKey();
                            // Only the first version key in each dictionary is used. For a
                            // dictionary without one, newVersion keeps the value from the previous
                            // dictionary.
                            if (key.equalsIgnoreCase("version")) {
                                newVersion = entry.getValue().toString();
                                Logger.d("New Version : " + newVersion);
                                break;
                            }
                        }
                        // Versions are compared part by part as numbers. A newer remote
                        // file replaces the local one, but the weights used for this prediction
                        // were already read from the old file above. The new weights only take
                        // effect on the next prediction.
                        if (Utils.compareVersions(newVersion, currentVersion) > 0) {
                            FileUtils.writeFile(getFilesDir().getPath() + File.separator + Constants.WEIGHT_DATA_FILE_NAME, plistData);
                        }
                    }
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.d("No Internet connection");
            }
            return true;
        }

        /**
         * Runs on the main thread after doInBackground has returned, so the weight fields set
         * there are ready for the calculation.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            // An unknown code leaves the result views unchanged.
            switch (Calc_Sport) {
            case FOOTBALL:
                footballCalculation();
                break;
            case TENNIS:
                tennisCalculation();
                break;
            case DEFAULT:
                defaultCalculation();
                break;
            default:
                break;
            }
            // The first finished prediction allows the banner. If an ad has already loaded it
            // replaces the description now; after this, the ad callbacks show it directly.
            canShowBanner = true;
            isPredictDone = true;
            if (isBannerLoaded) {
                mAdView.setVisibility(View.VISIBLE);
                tvDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds mSportData from the local sport data file without any network step, caches it in
     * preferences, and then builds the menus. It runs when no update is taken and no cached data
     * exists.
     */
    class GetLocalData extends AsyncTask<Void, Void, Void> {
        Context mContext;

        public GetLocalData(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = ProgressDialog.show(mContext, "", "Processing data...");
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
            mProcessDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuilder builder = FileUtils.readFile(getFilesDir().getPath() + File.separator + Constants.SPORT_DATA_FILE_NAME, "utf-8");
            String plistData = builder.toString();
            // A fresh SportData replaces whatever the field held before; this assignment happens
            // on the background thread.
            mSportData = new SportData();
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(plistData);
            PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
            Array root = (Array) actualPList.getRootElement();

            // Each dictionary becomes one Sport unless it holds a version key. Such a dictionary
            // only sets mSportData.version and is left out of the list, even if it also has team
            // keys.
            for (int i = 0; i < root.size(); i++) {
                Dict dict = (Dict) root.get(i);
                Map<String, PListObject> map = dict.getConfigMap();
                Sport sport = new Sport();
                boolean isVersion = false;
                for (Entry<String, PListObject> entry : map.entrySet()) {
                    String key = entry.getKey();
                    if (key.equalsIgnoreCase("version")) {
                        mSportData.version = entry.getValue().toString();
                        isVersion = true;
                        continue;
                    }
                    if (key.equalsIgnoreCase("sportName")) {
                        sport.setSportName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("teamName")) {
                        sport.setTeamName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("leagueName")) {
                        sport.setLeagueName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("imageName")) {
                        // Hyphens become underscores because Android resource names cannot contain
                        // hyphens; for example, a-b becomes a_b.
                        sport.setImageName(entry.getValue().toString().replace("-", "_"));
                        continue;
                    }
                    // roValue is parsed as an integer first, then as a float truncated toward
                    // zero, so 1523.7 becomes 1523. Text that is neither is logged and leaves the
                    // Sport's default value.
                    if (key.equalsIgnoreCase("roValue")) {
                        try {
                            sport.setRoValue(Integer.parseInt(entry.getValue().toString()));
                        } catch (Exception e) {
                            try {
                                sport.setRoValue((int) Float.parseFloat(entry.getValue().toString()));
                            } catch (Exception e1) {
                                Logger.e("Error parsing roValue : " + entry.getValue().toString());
                            }
                        }
                    }
                }
                if (!isVersion) {
                    mSportData.data.add(sport);
                }
            }
            // Cached so that later starts can skip parsing when no update is taken.
            SharePref.putSportData(mContext, mSportData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            processDone();
        }

    }

    /**
     * The first step after a fresh start. It finds the current sport data version, asks the server
     * for its version and reports whether the server's is higher. onPostExecute then offers the
     * update or loads data from the cache or the local file, and each path ends in processDone.
     */
    class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mNewVersion;

        public CheckUpdateTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = ProgressDialog.show(mContext, "", "Checking update...");
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
            mProcessDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.d("Start Checking Update...");
            boolean isUpdated = false;
            // The stored preference takes precedence. The version file is read only when the
            // preference is empty, and the first version key found there is saved back so later
            // runs skip the file.
            String currentVersion = SharePref.getString(mContext, SharePref.KEY_VERSION, "");
            if (Strings.isNullOrEmpty(currentVersion)) {
                StringBuilder builder = FileUtils.readFile(getFilesDir().getPath() + File.separator + Constants.SPORT_VERSION_FILE_NAME, "utf-8");
                if (builder != null) {
                    String plistData = builder.toString();
                    PListXMLParser parser = new PListXMLParser();
                    PListXMLHandler handler = new PListXMLHandler();
                    parser.setHandler(handler);
                    parser.parse(plistData);
                    PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                    Array root = (Array) actualPList.getRootElement();
                    for (int i = 0; i < root.size(); i++) {
                        Dict dict = (Dict) root.get(i);
                        Map<String, PListObject> map = dict.getConfigMap();
                        boolean isVersion = false;
                        for (Entry<String, PListObject> entry : map.entrySet()) {
                            String key = entry.getKey();
                            if (key.equalsIgnoreCase("version")) {
                                currentVersion = entry.getValue().toString();
                                Logger.d("Current Version : " + currentVersion);
                                SharePref.putString(mContext, SharePref.KEY_VERSION, currentVersion);
                                isVersion = true;
                                break;
                            }
                        }
                        // Stops at the first dictionary that holds a version key.
                        if (isVersion) {
                            break;
                        }
                    }
                } else {
                    // When the file cannot be read, the current version becomes 0.0 and the server
                    // check compares against that.
                    currentVersion = "0.0";
                }
            }
            // When offline this returns false at once, so startup goes straight to cached or local
            // data.
            if (NetworkHelper.isConnectedToInternet(mContext)) {
                BufferedReader reader = null;
                try {
                    URL url = new URL(Constants.SERVER_VERSION);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    // Read the stream
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String plistData = "";
                    String data;
                    while ((data = reader.readLine()) != null) {
                        plistData += data;
                    }

                    PListXMLParser parser = new PListXMLParser();
                    PListXMLHandler handler = new PListXMLHandler();
                    parser.setHandler(handler);
                    parser.parse(plistData);
                    PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                    Array root = (Array) actualPList.getRootElement();
                    // Every dictionary is checked, so a later one with a higher version can
                    // replace mNewVersion.
                    for (int i = 0; i < root.size(); i++) {
                        Dict dict = (Dict) root.get(i);
                        Map<String, PListObject> map = dict.getConfigMap();
                        Iterator<Entry<String, PListObject>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Entry<String, PListObject> entry = it.next();
                            String key = entry.getKey();
                            if (key.equalsIgnoreCase("version")) {
                                String newVersion = entry.getValue().toString();
                                Logger.d("Current Version : " + currentVersion);
                                Logger.d("New Version : " + newVersion);
                                // An update is reported only when both versions are non-empty and
                                // the remote one is higher, part by part as numbers. An equal or
                                // lower remote version keeps the cached data.
                                if (!Strings.isNullOrEmpty(currentVersion) && !Strings.isNullOrEmpty(newVersion)) {

                                    if (Utils.compareVersions(newVersion, currentVersion) > 0) {
                                        isUpdated = true;
                                        mNewVersion = newVersion;
                                    } else {
                                        Logger.d("PList already up to date");
                                    }
                                }
                                break;
                            }
                        }
                    }

                } catch (MalformedURLException e) {
                    // On a network error the result so far is returned, which is false unless a
                    // higher version was already found.
                    return isUpdated;
                } catch (IOException e) {
                    return isUpdated;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.d("No Internet connection");
                return false;
            }
            return isUpdated;
        }

        /**
         * When an update exists, a dialog offers it: OK downloads through ProcessDataTask, and
         * Cancel uses cached data or parses the local file. Without an update the same fallback
         * runs directly. Either way processDone ends the chain.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (aBoolean) {
                new MaterialDialog.Builder(mContext).title("New updates available - " + mNewVersion)
                        .content("Do you want to update sport data?").positiveText("OK").negativeText("Cancel")
                        .callback(new ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The activity context is passed on so the next task can show its
                                // own progress dialog.
                                new ProcessDataTask(mContext).execute();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                if (SharePref.getSportData(mContext) == null) {
                                    new GetLocalData(mContext).execute();
                                } else {
                                    mSportData = SharePref.getSportData(mContext);
                                    processDone();
                                }
                            }

                        }).cancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or a tap outside keeps the current data, as Cancel does.
                                onPostExecute(false);
                            }
                        }).show();
            } else {
                // The SportData cached in preferences is preferred; GetLocalData parses the file
                // only when nothing is stored.
                if (SharePref.getSportData(mContext) == null) {
                    new GetLocalData(mContext).execute();
                } else {
                    mSportData = SharePref.getSportData(mContext);
                    processDone();
                }
            }
        }

    }

    /**
     * Downloads the full team plist and saves it over the local file when it carries a version. It
     * then parses the local file into mSportData and caches it. If the download fails the previous
     * local file is parsed, so the user still gets data, and the task returns true in every case.
     */
    class ProcessDataTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        boolean isUpdated;

        public ProcessDataTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = ProgressDialog.show(mContext, "", "Be patient this could take up to 2 mins");
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
            mProcessDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.d("Start Processing...");
            if (NetworkHelper.isConnectedToInternet(mContext)) {
                BufferedReader reader = null;
                try {
                    // Lines are joined without their line breaks, and this joined text is what
                    // gets written to disk.
                    URL url = new URL(Constants.SERVER_PLIST);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    // Read the stream
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String plistData = "";
                    String data;
                    while ((data = reader.readLine()) != null) {
                        plistData += data;
                    }

                    PListXMLParser parser = new PListXMLParser();
                    PListXMLHandler handler = new PListXMLHandler();
                    parser.setHandler(handler);
                    parser.parse(plistData);
                    PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                    Array root = (Array) actualPList.getRootElement();
                    for (int i = 0; i < root.size(); i++) {
                        Dict dict = (Dict) root.get(i);
                        Map<String, PListObject> map = dict.getConfigMap();
                        boolean isVersion = false;
                        Iterator<Entry<String, PListObject>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Entry<String, PListObject> entry = it.next();
                            String key = entry.getKey();
                            // Only the first dictionary that carries a version triggers the write,
                            // and its value is what the preference stores.
                            if (key.equalsIgnoreCase("version")) {
                                String newVersion = entry.getValue().toString();
                                Logger.d("New Sport Data Version : " + newVersion);
                                isVersion = true;
                                // The downloaded text replaces the local team file. Parsing below
                                // then reads it back from disk. The version preference, which the
                                // next CheckUpdateTask compares against, is written only once the
                                // file is.
                                if (FileUtils.writeFile(getFilesDir().getPath() + File.separator + Constants.SPORT_DATA_FILE_NAME, plistData)) {
                                    SharePref.putString(mContext, SharePref.KEY_VERSION, newVersion);
                                    Logger.d("PList updated");
                                } else {
                                    Logger.d("PList already up to date");
                                }
                            }
                            if (isVersion) {
                                break;
                            }
                        }
                        // The first version entry ends the scan
                        if (isVersion) {
                            break;
                        }
                    }

                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.d("No Internet connection");
            }
            Logger.d("Processing local data start");
            // Reads back whichever file is now on disk, new or old, using the same parse rules as
            // GetLocalData.
            StringBuilder builder = FileUtils.readFile(getFilesDir().getPath() + File.separator + Constants.SPORT_DATA_FILE_NAME, "utf-8");
            String plistData = builder.toString();
            mSportData = new SportData();
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(plistData);
            PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
            Array root = (Array) actualPList.getRootElement();

            for (int i = 0; i < root.size(); i++) {
                Dict dict = (Dict) root.get(i);
                Map<String, PListObject> map = dict.getConfigMap();
                Sport sport = new Sport();
                boolean isVersion = false;
                for (Entry<String, PListObject> entry : map.entrySet()) {
                    String key = entry.getKey();
                    if (key.equalsIgnoreCase("version")) {
                        mSportData.version = entry.getValue().toString();
                        isVersion = true;
                        continue;
                    }
                    if (key.equalsIgnoreCase("sportName")) {
                        sport.setSportName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("teamName")) {
                        sport.setTeamName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("leagueName")) {
                        sport.setLeagueName(entry.getValue().toString());
                        continue;
                    }
                    if (key.equalsIgnoreCase("imageName")) {
                        sport.setImageName(entry.getValue().toString().replace("-", "_"));
                        continue;
                    }
                    if (key.equalsIgnoreCase("roValue")) {
                        try {
                            sport.setRoValue(Integer.parseInt(entry.getValue().toString()));
                        } catch (Exception e) {
                            try {
                                sport.setRoValue((int) Float.parseFloat(entry.getValue().toString()));
                            } catch (Exception e1) {
                                Logger.e("Error parsing roValue : " + entry.getValue().toString());
                            }
                        }
                    }
                }
                if (!isVersion) {
                    mSportData.data.add(sport);
                }
            }
            Logger.d("Processing local data end");
            // Replaces the cached data so the next start's fallback path finds this list.
            SharePref.putSportData(mContext, mSportData);
            return true;
        }

        /**
         * Builds the menus from the refreshed data on the main thread once the dialog is gone.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            processDone();
        }

    }
}
