/*
 * Shows a three-step drill-down list (sports, then the leagues of the chosen sport, then that
 * league's teams) and passes the matching Sport records of a picked team to the listener. setData
 * must be called before use: it creates the index bar, stores the team side, listener and data,
 * makes this view its own click handler and shows the sports through resetMenu. mLevel tells
 * onItemClick which step a click belongs to. mListItems is the one list every adapter here is
 * built on, and it is cleared and refilled at each step. Long lists get letter sections, a pinned
 * header and an index bar; short ones get a plain ArrayAdapter.
 */
package com.elvomex.handofgod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elvomex.handofgod.R;
import com.elvomex.handofgod.config.Constants;
import com.elvomex.handofgod.iface.OnSelectTeamListener;
import com.elvomex.handofgod.model.Sport;
import com.elvomex.handofgod.model.SportData;
import com.elvomex.handofgod.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TeamListView extends PinnedHeaderListView implements
        AdapterView.OnItemClickListener {

    /**
     * Index in mListItems of each section-letter row, in order; only setListItemsAndPos fills it,
     * and it goes to the sectioned adapter and the index bar.
     */
    ArrayList<Integer> mListSelectionPos = new ArrayList<Integer>();
    /**
     * Rows of the current step; every adapter set here is given this same list object, which is
     * cleared and refilled rather than replaced.
     */
    ArrayList<String> mListItems = new ArrayList<String>();
    /**
     * LEFT_TEAM or another index; picks which listener callback a team selection goes to.
     */
    private int mTeam;
    OnSelectTeamListener mListener;
    SportData mSportData;
    /**
     * 1 = sports, 2 = leagues, 3 = teams; decides how onItemClick reads the clicked row.
     */
    private int mLevel;
    /**
     * Built on the first resetMenu that has data and kept for every later call.
     */
    private ArrayList<String> mSportNames;
    private ArrayList<String> mLeagueNames;
    private ArrayList<String> mTeamNames;
    /**
     * Kept so the league and team steps can match records on the earlier choices as well as on
     * their own name.
     */
    private String mSelectedSport;
    private String mSelectedLeague;
    public static final int LEFT_TEAM = 0;
    public static final int RIGHT_TEAM = 1;

    IndexBarView indexBarView;


    public TeamListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TeamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamListView(Context context, int teamIndex, OnSelectTeamListener listener, SportData data) {
        super(context);
    }

    /**
     * The index bar is inflated before resetMenu runs because the sectioned branch of resetMenu
     * hands it data; in the other order that branch would find indexBarView null.
     */
    public void setData(int teamIndex, OnSelectTeamListener listener, SportData data) {
        indexBarView = (IndexBarView)LayoutInflater.from(getContext()).inflate(
                R.layout.index_bar_view, this, false);
        mTeam = teamIndex;
        mListener = listener;
        mSportData = data;
        setOnItemClickListener(this);
        resetMenu();
    }

    public void resetMenu() {
        // Always returns to the sports step, which is how a caller gets back to the top after a
        // selection.
        mLevel = 1;
        // With no data nothing is rebuilt and the current adapter stays in place.
        if (mSportData != null) {
            if (mSportNames == null) {
                // A HashSet removes sport names repeated across records, which loses their order;
                // the sort below restores it.
                Set<String> sportNames = new HashSet<String>();
                for (int i = 0; i < mSportData.data.size(); i++) {
                    sportNames.add(mSportData.data.get(i).getSportName());
                }
                mSportNames = new ArrayList<String>(sportNames);
            }
            // Natural String order is case-sensitive, so names starting in lowercase sort after
            // all uppercase ones.
            Collections.sort(mSportNames);
            // Only lists longer than LIST_THRESHOLD get letter sections, a pinned header and the
            // index bar.
            if (mSportNames.size() > Constants.LIST_THRESHOLD) {
                setListItemsAndPos(mSportNames);
                PinnedHeaderAdapter adapter = new PinnedHeaderAdapter(
                        this.getContext(), mListItems, mListSelectionPos);
                this.setAdapter(adapter);
                View pinnedHeaderView = LayoutInflater.from(getContext())
                        .inflate(R.layout.sport_section, this, false);
                setPinnedHeaderView(pinnedHeaderView.findViewById(R.id.tvSportSection));
                indexBarView.setData(this, mListItems, mListSelectionPos);
                setIndexBarView(indexBarView);
                setOnScrollListener(adapter);
            } else {
                mListItems.clear();
                mListItems.addAll(mSportNames);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getContext(), R.layout.sport_item, R.id.tvSportName,
                        mListItems);
                setAdapter(adapter);
            }
        }
    }

    /**
     * Rebuilds mListItems with a one-letter section row before the first name of each new initial
     * and records where those rows sit; e.g. Apple, Avocado, Banana gives A, Apple, Avocado, B,
     * Banana with positions 0 and 3. Input must be sorted for each letter to appear only once.
     */
    private
    void setListItemsAndPos(ArrayList<String> names) {
        mListItems.clear();
        mListSelectionPos.clear();
        String prev_section = "";
        for (String current_item : names) {
            // The first character, uppercased in the default locale; an empty name makes substring
            // throw.
            String current_section = current_item.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!prev_section.equals(current_section)) {
                mListItems.add(current_section);
                mListItems.add(current_item);
                // With sorted input this finds the header just added, two rows before the end.
                mListSelectionPos.add(mListItems.indexOf(current_section));
                prev_section = current_section;
            } else {
                mListItems.add(current_item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes mListItems, so in a sectioned list it can also point at a
        // section-letter row.
        if (mLevel == 1) {//sport
            final String selectedSport = mListItems.get(position);
            mSelectedSport = selectedSport;
            // Every record of the chosen sport; their league names are deduplicated and sorted for
            // the next step.
            Collection<Sport> filtered = CollectionUtils.filter(
                    mSportData.data, new CollectionUtils.Predicate<Sport>() {
                        @Override
                        public boolean apply(Sport type) {
                            return type.getSportName().equals(selectedSport);
                        }
                    });
            Set<String> filteredLeague = new HashSet<String>();
            for (Sport sport : filtered) {
                filteredLeague.add(sport.getLeagueName());
            }
            // After the first click the league list is refilled in place.
            if (mLeagueNames == null) {
                mLeagueNames = new ArrayList<String>(filteredLeague);
            } else {
                mLeagueNames.clear();
                mLeagueNames.addAll(filteredLeague);
            }
            // League lists never get sections, whatever their length.
            mLevel = 2;
            Collections.sort(mLeagueNames);
            mListItems.clear();
            mListItems.addAll(mLeagueNames);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.sport_item, R.id.tvSportName,
                    mListItems);
            setAdapter(adapter);
        } else if (mLevel == 2) {//league
            final String selectedLeague = mListItems.get(position);
            mSelectedLeague = selectedLeague;
            Collection<Sport> filtered = CollectionUtils.filter(
                    mSportData.data, new CollectionUtils.Predicate<Sport>() {
                        @Override
                        public boolean apply(Sport type) {
                            // The same league name can occur under several sports, so the sport
                            // chosen earlier must match too.
                            return type.getLeagueName().equals(selectedLeague)
                                    && type.getSportName().equals(mSelectedSport);
                        }
                    });
            Set<String> filteredTeam = new HashSet<String>();
            for (Sport sport : filtered) {
                filteredTeam.add(sport.getTeamName());
            }
            if (mTeamNames == null) {
                mTeamNames = new ArrayList<String>(filteredTeam);
            } else {
                mTeamNames.clear();
                mTeamNames.addAll(filteredTeam);
            }
            mLevel = 3;
            Collections.sort(mTeamNames);
            // Same threshold rule as the sports step, but the sectioned adapter gets an extra true
            // argument and the plain list uses a different row layout.
            if (mTeamNames.size() > Constants.LIST_THRESHOLD) {
                setListItemsAndPos(mTeamNames);
                PinnedHeaderAdapter adapter = new PinnedHeaderAdapter(
                        this.getContext(), mListItems, mListSelectionPos, true);
                this.setAdapter(adapter);
                View pinnedHeaderView = LayoutInflater.from(getContext())
                        .inflate(R.layout.sport_section, this, false);
                setPinnedHeaderView(pinnedHeaderView.findViewById(R.id.tvSportSection));
                indexBarView.setData(this, mListItems, mListSelectionPos);
                setIndexBarView(indexBarView);
                setOnScrollListener(adapter);
            } else {
                mListItems.clear();
                mListItems.addAll(mTeamNames);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getContext(), R.layout.sport_item_without_arrow, R.id.tvSportName,
                        mListItems);
                setAdapter(adapter);
            }
        } else { // team
            // mLevel stays 3 here, so later clicks keep selecting teams until resetMenu is called.
            final String selectedTeam = mListItems.get(position);
            Collection<Sport> filtered = CollectionUtils.filter(
                    mSportData.data, new CollectionUtils.Predicate<Sport>() {
                        @Override
                        public boolean apply(Sport type) {
                            // All three names must match, because a team name alone may occur in
                            // other leagues or sports.
                            return type.getTeamName().equals(selectedTeam)
                                    && type.getLeagueName().equals(mSelectedLeague)
                                    && type.getSportName().equals(mSelectedSport);
                        }
                    });
            // The listener fires once for every record with this team name in the chosen sport and
            // league, so it may be called several times.
            for (Sport sport : filtered) {
                // LEFT_TEAM goes to the left callback; any other team index goes to the right.
                if (mTeam == LEFT_TEAM) {
                    mListener.onLeftTeamSelected(sport);
                } else {
                    mListener.onRightTeamSelected(sport);
                }
            }
        }
    }
}
