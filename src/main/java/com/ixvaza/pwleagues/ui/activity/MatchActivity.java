/*
 * Shows one match of a competition, identified by the match id and competition extras in the
 * launching intent. It first fills the team names, status and score from the local content
 * provider, then starts a RestAsyncTaskLoader of Type.MATCH whose result fills the score, goal
 * scorers, narration, team statistics and lineup. A ViewFlipper holds four children (narration,
 * statistics, lineup, player), switched by three radio buttons or by picking a player in the
 * lineup view. While the loaded match status is below 7, a Handler re-runs the refresh every two
 * minutes. The pending refresh is removed in onPause, onStop and onDestroy, and the shown child
 * index is kept across recreation.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.IconMarginSpan;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.Goal;
import com.ixvaza.pwleagues.data.model.Live;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.pwleagues.data.model.MatchTeamStats;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.StyleableSpannableStringBuilder;
import com.ixvaza.pwleagues.widget.PWLLineUpView;
import com.ixvaza.pwleagues.widget.PWLStatsBarView;
import com.ixvaza.pwleagues.widget.PWLTeamFlagView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own loader callback for MATCH_LOADER, as the lineup view's player listener, and as a
 * click listener whose every click shares the screen.
 */
public class MatchActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<ModelResult>, View.OnClickListener,
		PWLLineUpView.PlayerSelectedListener {

	/**
	 * Id of the single loader; onCreateLoader and onLoadFinished act only on this id.
	 */
	private static final int MATCH_LOADER = 98;

	/**
	 * Bundle key for the index of the displayed ViewFlipper child.
	 */
	private static final String MATCH_TAB_TAG = "match_tab_tag";

	/**
	 * These values go straight to ViewFlipper.setDisplayedChild, so the layout's children must be
	 * in this order: narration, statistics, lineup, player.
	 */
	private static final int MATCH_TAB_NARRATION = 0;
	private static final int MATCH_TAB_ESTATISTICS = 1;
	private static final int MATCH_TAB_LINEUP = 2;
	private static final int MATCH_TAB_PLAYER = 3;

	/**
	 * Null until the first successful load. updatePlayerStats dereferences it, which works because
	 * the lineup is only filled in updateMatchStats after this field is set.
	 */
	private Match mMatch;

	/**
	 * True only while initialize runs the first refresh; onRefresh passes it as the last argument
	 * of loadAsync.
	 */
	private boolean isInit;

	/**
	 * Short names come only from the local cursor row; if no row matches they stay null, and
	 * lineup and player flag get null names.
	 */
	private String matchId;
	private String localShortName;
	private String visitorShortName;

	private RadioButton radioNarration;
	private RadioButton radioStatistics;
	private RadioButton radioLineup;
	private RadioGroup radioGroup;

	private ViewFlipper viewFlipper;
	private PWLLineUpView lineUpView;
	
	/**
	 * Created in onCreate before anything posts to it; every lifecycle method below assumes it is
	 * non-null.
	 */
	Handler mHandler;

	/**
	 * Re-arms itself after each run, giving a refresh every 120000 ms (2 * 60 * 1000) until the
	 * callbacks are removed.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("Handlers", "TEMPORIZADOR LANZADO");
			doRefresh();
			// Posted without removing first; a later useHandler call, from a finished load with
			// status below 7, collapses this back to one pending run.
			mHandler.postDelayed(mRunnable, 2 *60 * 1000);
		}

	};
	
	public void useHandler() {
		// Replaces the pending refresh, so the runnable's own re-post and a load's do not pile up.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 2 *60 * 1000);		 
	}

	@Override
	protected String getAnalyticsUrl() {
		return "Match";
	}

	@Override
	protected String getShareGAType() {
		return "share_match";
	}

	@Override
	protected boolean onRefresh() {
		// Starts or restarts the match loader through PWLLoaderHelper with this activity as
		// callbacks, returning the helper's boolean result unchanged.
		return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(), this,
				MATCH_LOADER, null, isInit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);

		// Must exist before initialize, because a finished load can call useHandler.
		mHandler = new Handler();
		
		String competition = null;

		if (getIntent() != null) {
			matchId = getIntent().getStringExtra("match_extra_id");
			competition = getIntent().getStringExtra("competition_extra");
		}

		// Both extras are required; with either missing the activity logs and closes without
		// touching any view.
		if (matchId != null && competition != null) {
			setCompetition(competition);
			initialize(savedInstanceState);

		} else {
			Log.e(TAG,
					"onCreate Error getting MATCH_EXTRA_ID from intent");
			finish();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On the first resume mMatch is still null, so nothing is posted here; the timer is then
		// started by setupRemoteData once the match loads. Matches with status 7 or more are not
		// polled.
		if(mHandler != null && mMatch != null && mMatch.status < 7) {
			mHandler.postDelayed(mRunnable, 2 *60 * 1000);
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each of onPause, onStop and onDestroy drops the pending refresh so no reload runs while
		// the screen is not in the foreground.
		mHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Null when initialize never ran, which happens after the missing-extra path in onCreate.
		if (viewFlipper != null) {
			savedInstanceState.putInt(MATCH_TAB_TAG,
					viewFlipper.getDisplayedChild());
		}

	}

	/**
	 * Order matters: local data and the flipper are set up before the first remote load, and
	 * lineUpView is looked up right after it.
	 */
	private void initialize(Bundle savedInstanceState) {

		PWLUriHelper mUriHelper = new PWLUriHelper();
		ContentResolver cr = getContentResolver();

		// Selects the cached match by both id and competition; only the first matching row is
		// used.
		Cursor cursor = cr.query(mUriHelper.buildMatchsUri(), null,
				"match_id=? AND competition=?", new String[] {
						matchId, getCompetition() }, null);

		if (cursor != null && cursor.moveToFirst()) {
			setupLocalData(cursor);
		}
		// Closed whether or not a row was found, so the cursor never outlives this method.
		if (cursor != null) {
			cursor.close();
		}

		initializeViewFlipper(savedInstanceState);

		// Trigger the first remote load of the match
		isInit = true;
		doRefresh();
		// Reset at once, so later refreshes from the timer or the base class run with isInit
		// false.
		isInit = false;

		// Looked up after the refresh is started; updateMatchStats uses this field when a load
		// finishes.
		lineUpView = (PWLLineUpView) findViewById(R.id.lineupView);
		lineUpView.setCompetition(getCompetition());
		lineUpView.setOnPlayerSelectedListener(this);

	}

	private void initializeViewFlipper(Bundle savedInstanceState) {

		radioNarration = (RadioButton) findViewById(R.id.radio0);
		radioStatistics = (RadioButton) findViewById(R.id.radio1);
		radioLineup = (RadioButton) findViewById(R.id.radio2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		radioNarration.setOnClickListener(radioButtonListener);
		radioStatistics.setOnClickListener(radioButtonListener);
		radioLineup.setOnClickListener(radioButtonListener);

		// Only a recreated activity restores a tab; a fresh start keeps the flipper's default
		// child.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(MATCH_TAB_TAG)) {
			int state = savedInstanceState.getInt(MATCH_TAB_TAG);

			// No puede haber un tab de player
			if (state == MATCH_TAB_PLAYER) {
				// The player child is only filled by onPlayerSelected from a loaded match, which
				// the new instance does not have yet, so the lineup is shown instead.
				state = MATCH_TAB_LINEUP;
			}

			showTab(state);
		}

	}

	private void showTab(int tab) {
		viewFlipper.setDisplayedChild(tab);
	}

	/**
	 * Maps each radio id to its flipper child; ids other than radio0, radio1 and radio2 are
	 * ignored.
	 */
	private View.OnClickListener radioButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.radio0) {
				showTab(MATCH_TAB_NARRATION);
			} else if (id == R.id.radio1) {
				showTab(MATCH_TAB_ESTATISTICS);
			} else if (id == R.id.radio2) {
				showTab(MATCH_TAB_LINEUP);
				// Explicitly re-checks the lineup button, since onPlayerSelected clears the whole
				// group when it switches to the player child.
				radioGroup.check(R.id.radio2);
			}
		}

	};

	@Override
	public void onPlayerSelected(int playerPos, boolean isLocal) {

		// No radio button stays checked while the player child, which has no button, is showing.
		radioGroup.clearCheck();
		showTab(MATCH_TAB_PLAYER);

		// playerPos indexes the players list of the chosen team in mMatch; see updatePlayerStats.
		updatePlayerStats(playerPos, isLocal);

	}

	/**
	 * Expects the cursor to be positioned on a row. The match_status column indexes
	 * R.array.match_status with no range check, and the score reads as local then visitor, e.g.
	 * goals 2 and 1 give "2 - 1".
	 */
	private void setupLocalData(Cursor cursor) {
		localShortName = cursor.getString(cursor
				.getColumnIndex("local_shortname"));
		visitorShortName = cursor.getString(cursor
				.getColumnIndex("visitor_shortname"));

		((TextView) findViewById(R.id.match_team_local)).setText(localShortName);
		((TextView) findViewById(R.id.match_team_visitor))
				.setText(visitorShortName);

		((TextView) findViewById(R.id.match_local_name))
				.setText(localShortName);
		((TextView) findViewById(R.id.match_visitor_name))
				.setText(visitorShortName);

		((TextView) findViewById(R.id.match_status)).setText(getResources()
				.getStringArray(R.array.match_status)[cursor.getInt(cursor
				.getColumnIndex("match_status"))]);
		((TextView) findViewById(R.id.match_goals))
				.setText(new StringBuilder().append(
						cursor.getString(cursor
								.getColumnIndex("goals_local")))
						.append(" - ")
						.append(cursor
								.getString(cursor
										.getColumnIndex("goals_visitor")))
						.toString());

	}

	/**
	 * Stores the match for later player lookups, then redraws score, goals, stats and narration
	 * from it; each call replaces what the previous load showed.
	 */
	private void setupRemoteData(Match match) {
		mMatch = match;

		// Only statuses 0 to 9 index the status array; any other value leaves the previous status
		// text on screen.
		if(mMatch.status < 10 && mMatch.status >= 0) {
			((TextView) findViewById(R.id.match_status)).setText(getResources()
					.getStringArray(R.array.match_status)[mMatch.status]);
		}

		((TextView) findViewById(R.id.match_goals))
				.setText(new StringBuilder()
						.append(mMatch.goalsLocal).append(" - ")
						.append(mMatch.goalsVisitor).toString());

		// Local and visitor goals go into separate layouts, chosen by the boolean flag.
		inflateGoals(match.matchStatsLocal.goalEvents, true);
		inflateGoals(match.matchStatsVisitor.goalEvents, false);

		updateMatchStats(match.matchStatsLocal, match.matchStatsVisitor);

		inflateNarration(match.narration);
		
		// Each successful load of an unfinished match (status below 7) restarts the two-minute
		// countdown; finished matches stop being refreshed once the pending run fires.
		if(mMatch.status < 7) {
			useHandler();
		}

	}

	/**
	 * Builds one TextView holding every narration line, each with an icon and an indented body,
	 * replacing any earlier narration view.
	 */
	private void inflateNarration(List<Live> narrations) {
		LinearLayout linearLive = (LinearLayout) findViewById(R.id.linear_match_live);
		linearLive.removeAllViews();

		SpannableStringBuilder ssb = new SpannableStringBuilder();

		int len = narrations.size();
		int posImage = 0;

		// Position in this array must match the index given to each key in listImages below, since
		// the two are paired only by order.
		Bitmap[] imagesList = {
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_comparative_goals),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_match_shot),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_match_thunder),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_red_card),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_yellow_card),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_final),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_end),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_end),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_start),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_match_thunder),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_substitution),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_silbato),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_silbato),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_corner),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_other),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_red_card) };

		// Keys get indices 0 to 15 in put order, matching the 16 bitmaps; for example "penalty
		// won" is the tenth put, index 9, which picks ic_match_thunder.
		Map<String, Integer> listImages = new HashMap<String, Integer>();

		listImages.put("goal", posImage);
		listImages.put("attempt saved", ++posImage);
		listImages.put("penalty", ++posImage);
		listImages.put("red card", ++posImage);
		listImages.put("yellow card", ++posImage);
		listImages.put("end 14", ++posImage);
		listImages.put("end 1", ++posImage);
		listImages.put("end 2", ++posImage);
		listImages.put("start", ++posImage);
		listImages.put("penalty won", ++posImage);
		listImages.put("substitution", ++posImage);
		listImages.put("free kick won", ++posImage);
		listImages.put("free kick lost", ++posImage);
		listImages.put("corner", ++posImage);
		listImages.put("other", ++posImage);
		listImages.put("secondyellow card", ++posImage);

		// Left margin in pixels for the narration text: 28 for low density, 38 for medium and
		// unknown densities, 52 for high, and 72 for tv, xhigh and xxhigh.
		int margen = 28;

		// We take the actual density to add a better margin
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			margen = 28;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			margen = 38;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			margen = 52;
			break;
		case DisplayMetrics.DENSITY_TV:
			margen = 72;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			margen = 72;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			margen = 72;
			break;
		default:
			margen = 38;
			break;
		}

		int comienzo = 0;
		int current = 0;

		// Walks the list from last to first, so entries appear in reverse of list order.
		for (int z = len - 1; z >= 0; z--) {
			Live line = narrations.get(z);

			// Each entry is newline, space, time, newline, text, newline; the space at offset 1 is
			// the character the icon span is attached to.
			ssb.append("\n " + line.time + "\n" + line.narration + "\n");

			// comienzo marks where this entry starts and current where it ends. For example, the
			// first entry "\n 12'\nGoal\n" gives comienzo 0 and current 11.
			comienzo = current;
			current = ssb.length();

			// An iconType missing from the map, including null, falls back to the "other" icon at
			// index 14.
			Integer iconIndex = listImages.get(line.iconType);
			if (iconIndex == null) {
				iconIndex = listImages.get("other");
			}

			// Indents from the time text (offset 2) to the end of the entry, leaving room for the
			// icon.
			ssb.setSpan(new LeadingMarginSpan.Standard(margen), comienzo + 2,
					current, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Covers only the single space character, so the icon is drawn once per entry with a
			// 10 pixel pad.
			ssb.setSpan(new IconMarginSpan(imagesList[iconIndex], 10), comienzo + 1,
					comienzo + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		TextView tx = new TextView(this);
		tx.setText(ssb);

		linearLive.addView(tx);
	}

	/**
	 * Lists every goal as minutes, an apostrophe and the scorer's name in the team's goals layout,
	 * clearing earlier entries first; an empty list leaves the layout empty.
	 */
	private void inflateGoals(List<Goal> listGoals, boolean isLocal) {

		LinearLayout linearGoals = (LinearLayout) findViewById(isLocal ? R.id.match_linear_goals_local
				: R.id.match_linear_goals_visitor);
		linearGoals.removeAllViews();

		TextView goalNumber;

		int len = listGoals.size();
		for (int z = 0; z < len; z++) {
			Goal goal = listGoals.get(z);

			goalNumber = new TextView(this);
			goalNumber.setTextAppearance(this, R.style.Pwl_TextView_Small);

			goalNumber.setText(new StringBuilder().append(goal.minutes)
					.append("' ").append(goal.name).toString());
			linearGoals.addView(goalNumber);
		}
	}

	/**
	 * Text rows show local then visitor values colored per team. Bar rows parse the string fields
	 * with Integer.parseInt, so each must hold integer text or a NumberFormatException is thrown.
	 * Ends by handing players and formations to the lineup view.
	 */
	private void updateMatchStats(MatchTeamStats matchStatsLocal,
			MatchTeamStats matchStatsVisitor) {

		// Fresh span objects per call; the same two are reused across each row within this call.
		CharacterStyle localStyle = new ForegroundColorSpan(getResources().getColor(
				R.color.pwl_almostgreen));
		CharacterStyle visitorStyle = new ForegroundColorSpan(getResources().getColor(
				R.color.pwl_match_gray));

		// Posesion del balon
		((TextView) findViewById(R.id.match_possesion))
				.setText(new StyleableSpannableStringBuilder().appendWithStyle(
						localStyle, matchStatsLocal.posession).appendText(" - ")
						.appendWithStyle(visitorStyle, matchStatsVisitor.posession));

		// Goles
		((TextView) findViewById(R.id.match_stats_goals))
				.setText(new StyleableSpannableStringBuilder().appendWithStyle(
						localStyle, matchStatsLocal.goals).appendText(" - ")
						.appendWithStyle(visitorStyle, matchStatsVisitor.goals));

		// Tarjetas amarillas
		((TextView) findViewById(R.id.match_yellow_card))
				.setText(new StyleableSpannableStringBuilder().appendWithStyle(
						localStyle, matchStatsLocal.yellowCard).appendText(" - ")
						.appendWithStyle(visitorStyle, matchStatsVisitor.yellowCard));

		// Tarjetas rojas
		((TextView) findViewById(R.id.match_red_card))
				.setText(new StyleableSpannableStringBuilder().appendWithStyle(
						localStyle, matchStatsLocal.redCard).appendText(" - ")
						.appendWithStyle(visitorStyle, matchStatsVisitor.redCard));

		// Intentos a porteria / Total
		PWLStatsBarView stats = (PWLStatsBarView) findViewById(R.id.match_statistics_shots_target);
		// Bars take the local count as the first value and the visitor count as the second.
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.shots));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.shots));

		// Jugadas de ataque / Total
		stats = (PWLStatsBarView) findViewById(R.id.match_statistics_attack_moves);
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.attackGames));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.attackGames));

		// Intervenciones
		stats = (PWLStatsBarView) findViewById(R.id.match_statistics_saves);
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.saves));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.saves));

		// Corners
		stats = (PWLStatsBarView) findViewById(R.id.match_statistics_corners);
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.corners));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.corners));

		// Ganancias de palon
		stats = (PWLStatsBarView) findViewById(R.id.match_statistics_offsides);
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.offsides));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.offsides));

		// Faltas
		stats = (PWLStatsBarView) findViewById(R.id.match_statistics_fouls);
		stats.setFirstValue(Integer.parseInt(matchStatsLocal.fouls));
		stats.setSecondValue(Integer.parseInt(matchStatsVisitor.fouls));

		// La Linea
		lineUpView.setLocal(matchStatsLocal.players,
				matchStatsLocal.teamFormation, localShortName);
		// Short names here come from the local cursor, not from the loaded match.
		lineUpView.setVisitor(matchStatsVisitor.players,
				matchStatsVisitor.teamFormation, visitorShortName);

	}

	/**
	 * Requires mMatch loaded and position valid for that team's players list. Each bar shows the
	 * player's count against the team total taken from the same MatchTeamStats.
	 */
	private void updatePlayerStats(int position, boolean isLocal) {

		// Chooses which team's totals and player list to read from.
		MatchTeamStats matchStatsTeam = isLocal ? mMatch.matchStatsLocal
				: mMatch.matchStatsVisitor;
		MatchPlayerStats playerStats = matchStatsTeam.players.get(position);

		((TextView) findViewById(R.id.match_player_name))
				.setText(playerStats.name);

		((PWLTeamFlagView) findViewById(R.id.match_player_flag))
				.setTeamFlag(isLocal ? localShortName : visitorShortName,
						getCompetition());

		((TextView) findViewById(R.id.match_player_time))
				.setText(new StringBuilder().append(playerStats.min)
						.append(" - ").append("100").toString());
		((TextView) findViewById(R.id.match_player_goals))
				.setText(new StringBuilder().append(playerStats.goals)
						.append(" - ").append(matchStatsTeam.goals).toString());
		((TextView) findViewById(R.id.match_player_yellow_card))
				.setText(new StringBuilder().append(playerStats.yellowCard)
						.append(" - ").append(matchStatsTeam.yellowCard)
						.toString());
		((TextView) findViewById(R.id.match_player_red_card))
				.setText(new StringBuilder().append(playerStats.redCard)
						.append(" - ").append(matchStatsTeam.redCard)
						.toString());

		// A playerPosition of 0 shows the goals-against and saves bars and hides shots and
		// assists; any other value does the reverse. The same views are reused, so each branch
		// must reset all four visibilities.
		if (playerStats.playerPosition == 0) {
			// Goles encajados/total
			PWLStatsBarView stat = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_goals);
			stat.setVisibility(View.VISIBLE);
			stat.setFirstValue(Integer.parseInt(playerStats.goalsAgainst));
			stat.setTotal(Integer.parseInt(matchStatsTeam.goalsAgainst));

			// Salvadas/Total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_saves);
			stat.setVisibility(View.VISIBLE);
			stat.setFirstValue(Integer.parseInt(playerStats.saves));
			stat.setTotal(Integer.parseInt(matchStatsTeam.saves));

			// Tiros a puerta/Total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_shots_target);
			stat.setVisibility(View.GONE);

			// Asistencias/Total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_assists);
			stat.setVisibility(View.GONE);

		} else {

			// Tiros a puerta/Total
			PWLStatsBarView stat = (PWLStatsBarView) findViewById(R.id.match_player_shots_target);
			stat.setVisibility(View.VISIBLE);
			stat.setFirstValue(Integer.parseInt(playerStats.shots));
			stat.setTotal(Integer.parseInt(matchStatsTeam.shots));

			// Asistencias/Total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_assists);
			stat.setVisibility(View.VISIBLE);
			stat.setFirstValue(Integer.parseInt(playerStats.assists));
			stat.setTotal(Integer.parseInt(matchStatsTeam.assists));

			// Goles encajados/total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_goals);
			stat.setVisibility(View.GONE);

			// Salvadas/Total
			stat = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_saves);
			stat.setVisibility(View.GONE);
		}

		// Pases / Total
		PWLStatsBarView stat = (PWLStatsBarView) findViewById(R.id.match_player_passes);
		// The bars from here on are shown for every player, whatever the position; all fields go
		// through Integer.parseInt.
		stat.setFirstValue(Integer.parseInt(playerStats.passes));
		stat.setTotal(Integer.parseInt(matchStatsTeam.passes));

		// Malas entregas / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_incomplete_passes);
		stat.setFirstValue(Integer.parseInt(playerStats.badPasses));
		stat.setTotal(Integer.parseInt(matchStatsTeam.badPasses));

		// Recuperaciones / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_ball_recoveries);
		stat.setFirstValue(Integer.parseInt(playerStats.ballRecoveries));
		stat.setTotal(Integer.parseInt(matchStatsTeam.ballRecoveries));

		// Perdidas palon / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_ball_lost);
		stat.setFirstValue(Integer.parseInt(playerStats.ballLost));
		stat.setTotal(Integer.parseInt(matchStatsTeam.ballLost));

		// Faltas / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_fouls);
		stat.setFirstValue(Integer.parseInt(playerStats.fouls));
		stat.setTotal(Integer.parseInt(matchStatsTeam.fouls));

		// Faltas recibidas / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_fouled);
		stat.setFirstValue(Integer.parseInt(playerStats.fouled));
		stat.setTotal(Integer.parseInt(matchStatsTeam.fouled));

		// Regates / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_dribblings);
		stat.setFirstValue(Integer.parseInt(playerStats.dribblings));
		stat.setTotal(Integer.parseInt(matchStatsTeam.dribblings));

		// Gancia palon / Total
		stat = (PWLStatsBarView) findViewById(R.id.match_player_offsides);
		stat.setFirstValue(Integer.parseInt(playerStats.offsides));
		stat.setTotal(Integer.parseInt(matchStatsTeam.offsides));

	}

	@Override
	protected int getScreenIdIndex() {
		return -1;
	}

	/**
	 * Only MATCH_LOADER is handled, built with the current competition and matchId; any other id
	 * returns null.
	 */
	@Override
	public Loader<ModelResult> onCreateLoader(int loaderId, Bundle args) {
		RestAsyncTaskLoader loader = null;
		switch (loaderId) {

		case MATCH_LOADER:
			loader = new RestAsyncTaskLoader(this, Type.MATCH,
					getCompetition(), matchId);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		switch (loader.getId()) {

		case MATCH_LOADER:
			// Clears the loading state first, so it ends even when the result is null or failed.
			setIsLoading(false);
			// Only a non-null result with a true status is cast to Match and shown; failures are
			// only logged and the screen keeps what it had.
			if (result != null && result.getStatus()) {
				setupRemoteData((Match) result);
			} else {
				Log.e(TAG,
						"onLoadFinished result status Error, message : "
								+ (result != null ? result.getErrorMessage() : null));
			}
			break;
		}

	}

	/**
	 * Nothing to release: the activity keeps no reference to the loader's data beyond mMatch.
	 */
	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {
	}

	/**
	 * Every click delivered to the activity itself, whatever the view, triggers onShare.
	 */
	@Override
	public void onClick(View v) {
		onShare();
	}
}
