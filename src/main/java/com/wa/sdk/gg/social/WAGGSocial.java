/*
 * Exposes the SDK's social features for Google Play Games. Every method except onActivityResult
 * hands its arguments to the shared WAGoogleGameService instance and returns that call's result,
 * so this class keeps no state of its own and callbacks are answered by the service. Sign-in must
 * succeed through signInGame before the achievement calls can act for a player; isGameSignedIn
 * reports that state from the same service.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

public class WAGGSocial extends WAISocial {
    @Override
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
        WAGoogleGameService.getInstance().signIn(activity, callback);
    }

    @Override
    public void signOutGame() {
        WAGoogleGameService.getInstance().signOut();
    }

    @Override
    public void unlockAchievement(String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAGoogleGameService.getInstance().unlockAchievement(achievementId, callback);
    }

    @Override
    public void increaseAchievement(String achievementId, int step, WACallback<WAUpdateAchievementResult> callback) {
        WAGoogleGameService.getInstance().increaseAchievement(achievementId, step, callback);
    }

    /**
     * Returns the service's int result unchanged, so callers read the same status codes the
     * service produces.
     */
    @Override
    public int displayAchievement(Activity activity) {
        return WAGoogleGameService.getInstance().displayAchievement(activity);
    }

    /**
     * Same as the one-argument form, but the outcome also reaches the callback.
     */
    @Override
    public int displayAchievement(Activity activity, WACallback<WAResult> callback) {
        return WAGoogleGameService.getInstance().displayAchievement(activity, callback);
    }

    @Override
    public boolean isGameSignedIn() {
        return WAGoogleGameService.getInstance().isSignedIn();
    }

    @Override
    public void setStepsAchievement(String achievementId, int steps, WACallback<WAUpdateAchievementResult> callback) {
        WAGoogleGameService.getInstance().setStepsAchievement(achievementId, steps, callback);
    }

    @Override
    public void revealAchievement(String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAGoogleGameService.getInstance().revealAchievement(achievementId, callback);
    }

    @Override
    public void loadAchievements(boolean isForceReload, WACallback<WALoadAchievementResult> callback) {
        WAGoogleGameService.getInstance().loadAchievements(isForceReload, callback);
    }

    /**
     * Always returns false, so no activity result is claimed as handled here.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
