// Stand-in for Google Play Games services (com.google.android.gms.games.Games): the player is the first Google
// account that the device holds; each account keeps its states of the game's achievements (defined below, as the
// game's console would) in memory, changed by unlock, increment, set steps (reaching the total unlocks) and
// reveal. Status codes: 0 done, 3000 an incremental achievement is unlocked by its steps only, 3001 unknown
// achievement, 3002 not incremental, 3003 steps given to an achievement already unlocked.
package com.google.android.gms.games;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
	public static final Api<Void> API = new Api<>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	// id, name, description, type, total steps, xp, first state
	private static final Object[][] DEFINED = {
			{"first_victory", "First victory", "Win a battle", Achievement.TYPE_STANDARD, 0, 100, Achievement.STATE_REVEALED},
			{"star_collector", "Star collector", "Collect 10 stars", Achievement.TYPE_INCREMENTAL, 10, 500, Achievement.STATE_REVEALED},
			{"hidden_ace", "Hidden ace", "Win without a loss", Achievement.TYPE_STANDARD, 0, 1000, Achievement.STATE_HIDDEN}};
	private static final int UNLOCK = 0, INCREMENT = 1, SET_STEPS = 2, REVEAL = 3;
	// account name -> achievement id -> {state, current steps, last update}
	private static final Map<String, Map<String, long[]>> STATES = new HashMap<>();

	/**
	 * Returns nothing and only disconnects the client, where the library's signOut answers a
	 * PendingResult of Status.
	 */
	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}

	/**
	 * Takes the first Google account without checking that the client is connected, where the
	 * library throws IllegalStateException for an unconnected client; with no account on the
	 * device this throws ArrayIndexOutOfBoundsException.
	 */
	private static String account(GoogleApiClient client) {
		return AccountManager.get(client.getContext()).getAccountsByType("com.google")[0].name;
	}

	private static Map<String, long[]> states(GoogleApiClient client) {
		Map<String, long[]> s = STATES.get(account(client));
		if (s == null) {
			STATES.put(account(client), s = new HashMap<>());
			for (Object[] d : DEFINED) {
				s.put((String) d[0], new long[] {(Integer) d[6], 0, 0});
			}
		}
		return s;
	}

	private static synchronized Player player(GoogleApiClient client) {
		long xp = 0;
		for (Object[] d : DEFINED) {
			xp += states(client).get(d[0])[0] == Achievement.STATE_UNLOCKED ? (Integer) d[5] : 0;
		}
		String name = account(client);
		return new Player(GoogleAuthUtil.getAccountId(client.getContext(), name), name.split("@")[0], xp);
	}

	private static synchronized PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int op, int steps) {
		long[] s = states(client).get(id);
		Object[] d = null;
		for (Object[] def : DEFINED) {
			d = def[0].equals(id) ? def : d;
		}
		int code = 0;
		if (s == null) {
			code = 3001;
		} else if (op == REVEAL) {
			s[0] = s[0] == Achievement.STATE_HIDDEN ? Achievement.STATE_REVEALED : s[0];
		} else if (d[3].equals(Achievement.TYPE_INCREMENTAL) == (op == UNLOCK)) {
			code = op == UNLOCK ? 3000 : 3002;
		} else if (op == UNLOCK) {
			s[0] = Achievement.STATE_UNLOCKED;
		} else if (s[0] == Achievement.STATE_UNLOCKED) {
			code = 3003;
		} else {
			s[1] = Math.max(s[1], Math.min((Integer) d[4], op == INCREMENT ? s[1] + steps : steps));
			// Reaching the total unlocks with status 0 here, while the library answers 3003 when
			// an increment unlocks the achievement.
			s[0] = s[1] == (Integer) d[4] ? Achievement.STATE_UNLOCKED : s[0];
		}
		if (code == 0) {
			s[2] = System.currentTimeMillis();
		}
		String msg = code == 0 ? "OK" : code == 3000 ? "Incremental achievement: unlocked by its steps"
				: code == 3001 ? "Unknown achievement" : code == 3002 ? "Achievement is not incremental" : "Achievement already unlocked";
		return new PendingResult<>(new UpdateAchievementResult(new Status(code, msg), id));
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return player(client);
		}
	}

	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
			return update(client, id, UNLOCK, 0);
		}

		public static PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
			return update(client, id, INCREMENT, steps);
		}

		public static PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
			return update(client, id, SET_STEPS, steps);
		}

		public static PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
			return update(client, id, REVEAL, 0);
		}

		/**
		 * forceReload is ignored; the list is always built from the states in memory.
		 */
		public static PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
			synchronized (Games.class) {
				Player player = player(client);
				List<Achievement> list = new ArrayList<>();
				for (Object[] d : DEFINED) {
					long[] s = states(client).get(d[0]);
					list.add(new Achievement((String) d[0], (String) d[1], (String) d[2], (Integer) d[3], (int) s[0], (int) s[1],
							(Integer) d[4], (Integer) d[5], s[2], player));
				}
				return new PendingResult<>(new LoadAchievementsResult(new Status(0, "OK"), new AchievementBuffer(list)));
			}
		}
	}
}
