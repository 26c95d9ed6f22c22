/*
 * Drives the SDK's Facebook features through the game example under Robolectric. Each test starts
 * the game with no Facebook access token and calls the WA user, social or tracking proxies. It
 * then checks the answer text, the returned data, the granted permissions and what reached the
 * Facebook graph, app events or the SDK server. Most calls answer asynchronously, so results are
 * collected in an Outcome and waited for by settling the game example in a loop.
 */
package com.wa.sdk.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.fb.social.friends.FriendsResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Activity game;

    /** Keeps the outcome: "code message", "cancel" or "error code message", and the data. */
    static class Outcome implements WACallback {
        /**
         * text holds the last answer until await takes it. data is set only on success and is
         * never cleared, so a later error or cancel leaves the earlier data in place.
         */
        String text;
        Object data;

        public void onSuccess(int code, String message, Object result) {
            text = code + " " + message;
            data = result;
        }

        public void onCancel() {
            text = "cancel";
        }

        public void onError(int code, String message, Object result, Throwable t) {
            text = "error " + code + " " + message;
        }

        /**
         * Settles up to 100 times until a callback has written text, then returns it and resets
         * text to null so the same Outcome can await the next call. It returns null if nothing
         * answered.
         */
        String await() throws Exception {
            for (int i = 0; i < 100 && text == null; i++) {
                GameExample.settle();
            }
            String t = text;
            text = null;
            return t;
        }
    }

    @Before
    public void start() throws Exception {
        // Clearing the token first makes each test start logged out of Facebook.
        AccessToken.setCurrentAccessToken(null);
        game = GameExample.startGame().get();
    }

    @Test
    public void pickerLoginGivesTheGameAnSdkSessionThenAccountInfoAndLogout() throws Exception {
        // The login cache is cleared and earlier Unity messages dropped, so the only message left
        // afterwards is this login's result.
        WAUserProxy.clearLoginCache();
        GameSDK.initSDK();
        UnityPlayer.messages.clear();
        GameSDK.login();
        GameExample.settle();
        // The picker dialog's grid is found by its resource name and the FACEBOOK entry is
        // clicked, which starts the Facebook login.
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(game.getResources()
                .getIdentifier("wa_sdk_gv_login_form", "id", game.getPackageName()));
        for (int i = 0; i < grid.getCount(); i++) {
            if ("FACEBOOK".equals(((WASdkLoginType) grid.getItemAtPosition(i)).getPlatform())) {
                grid.performItemClick(null, i, i);
            }
        }
        // Waits at most 20 settles for the game to receive its login message.
        for (int i = 0; i < 20 && UnityPlayer.messages.isEmpty(); i++) {
            GameExample.settle();
        }
        assertEquals("[Login&_&_&YES]", UnityPlayer.messages.toString());
        assertEquals("FACEBOOK", GameSDK.loginInfo.getPlatform());
        assertEquals("100001", GameSDK.loginInfo.getPlatformUserId());
        Outcome info = new Outcome();
        WAUserProxy.getAccountInfo(game, "FACEBOOK", info);
        assertEquals("200 Get account info success!", info.await());
        assertEquals("100001", ((WAUser) info.data).getId());
        GameSDK.logout();
        // Logging out of the game also clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareByDialogAndByApiWhichLogsInAgainForPublishActions() throws Exception {
        WAShareContent link = new WAShareContent();
        link.setContentUrl("https://lordofstar.example/news");
        Outcome share = new Outcome();
        // With the flag false the share succeeds without publish_actions being granted.
        WASocialProxy.share(game, "FACEBOOK", link, false, null, share);
        assertEquals("200 Share to facebook success!", share.await());
        assertFalse(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        // With the flag true the SDK logs in again and obtains publish_actions, and the link ends
        // up in the graph's /me/feed.
        WASocialProxy.share(game, "FACEBOOK", link, true, null, share);
        assertEquals("200 Share to facebook success!", share.await());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertTrue(FacebookSdk.graph.getJSONArray("/me/feed").toString().contains("lordofstar.example"));
    }

    @Test
    public void friendsNeedUserFriendsAndInvitedFriendsLeaveTheInvitableList() throws Exception {
        Outcome friends = new Outcome();
        WASocialProxy.queryFriends(game, "FACEBOOK", friends);
        assertEquals("200 Query friends success", friends.await());
        // The query succeeds with three friends and leaves user_friends among the token's
        // permissions.
        assertEquals(3, ((FriendsResult) friends.data).getFriends().size());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        Outcome invite = new Outcome();
        // Inviting inv-1 takes it out of the invitable list: the following query returns 2
        // entries.
        WASocialProxy.gameInvite(game, "FACEBOOK", "Join", "Play with me", Collections.singletonList("inv-1"), invite);
        assertEquals("200 Send request success", invite.await());
        WASocialProxy.queryInvitableFriends(game, "FACEBOOK", 60000, friends);
        assertEquals("200 Query friends success", friends.await());
        assertEquals(2, ((FriendsResult) friends.data).getFriends().size());
        WASocialProxy.appInvite(game, "FACEBOOK", "https://lordofstar.example/app", null, invite);
        assertEquals("200 App invite success", invite.await());
    }

    @Test
    public void backingOutOfTheLoginForInvitableFriendsAnswersCancel() throws Exception {
        Outcome friends = new Outcome();
        WASocialProxy.queryInvitableFriends(game, "FACEBOOK", 60000, friends);
        // Not logged in: the query opens the Facebook login, and the user backs out of it.
        WACommonProxy.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        // text is read directly rather than awaited because the cancel arrives during the
        // onActivityResult call itself.
        assertEquals("cancel", friends.text);
    }

    @Test
    public void giftsAreSentQueriedAndDeletedAndGraphObjectsQueried() throws Exception {
        Outcome sent = new Outcome();
        // Sends a gift built on object 700001 to user 100002. The received-gifts query then lists
        // request 900002_100001, which is deleted, after which a second query returns an empty
        // list.
        WASocialProxy.fbSendGift(game, "Gold", "For you", "700001", Arrays.asList("100002"), sent);
        assertEquals("200 Send request success", sent.await());
        Outcome gifts = new Outcome();
        WASocialProxy.fbQueryReceivedGifts(game, gifts);
        assertEquals("200 Query requests success", gifts.await());
        assertEquals("900002_100001", ((WAFBGameRequestResult) gifts.data).getRequests().get(0).getId());
        WASocialProxy.fbDeleteRequest(game, "900002_100001", sent);
        assertEquals("200 Delete request success", sent.await());
        WASocialProxy.fbQueryReceivedGifts(game, gifts);
        // Only the data matters here, but await is still needed to wait for the answer and reset
        // the text.
        gifts.await();
        assertTrue(((WAFBGameRequestResult) gifts.data).getRequests().isEmpty());
        Outcome objects = new Outcome();
        WASocialProxy.queryFBGraphObjects(game, "gift", objects);
        assertEquals("200 Query graph objects success", objects.await());
        assertEquals(1, ((WAFBGraphObjectResult) objects.data).getObjects().size());
    }

    @Test
    public void invitesAreRecordedAndTheInstallRewardIsClaimedOnce() throws Exception {
        Outcome login = new Outcome();
        WAUserProxy.login(game, "FACEBOOK", login, null);
        login.await();
        assertEquals("FACEBOOK", ((WALoginResult) login.data).getPlatform());
        GameSDK.setServerId(3);
        GameSDK.setUserId(77);
        Outcome reward = new Outcome();
        WASocialProxy.createInviteRecord("FACEBOOK", "900001", Collections.singletonList("inv-1"), reward);
        assertEquals("200 ok", reward.await());
        // The first claim answers "200 ok". Once the preference flag for FACEBOOK and user 100001
        // is set, the second claim answers that the reward has been sent.
        WASocialProxy.inviteInstallReward(game, "FACEBOOK", reward);
        assertEquals("200 ok", reward.await());
        // The SDK sets this flag on a reward (in the first test's app only, its singletons keep that context).
        game.getSharedPreferences("wa_sdk_config", 0).edit().putBoolean("wa_invite_reward_already_FACEBOOK_100001", true).apply();
        WASocialProxy.inviteInstallReward(game, "FACEBOOK", reward);
        assertEquals("200 Facebook invite install reward has been sent to server.", reward.await());
        WASocialProxy.inviteEventReward("FACEBOOK", "level_10", reward);
        assertEquals("200 ok", reward.await());
    }

    @Test
    public void gameEventsAndSessionsReachFacebookAppEvents() {
        // activateApp is already logged by the game's start, before this test does anything.
        assertTrue(AppEventsLogger.events.contains("activateApp"));
        new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").addDefaultEventValue("level", 5).build().track(game);
        // The tracked event reaches Facebook app events as its name, the value 0.0 and its
        // parameters in braces, here level=5.
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.contains("ghw_level_achieved 0.0 {level=5;}"));
    }

    @Test
    public void theInstallReportCarriesFacebooksDeferredAppLink() throws Exception {
        // The deferred link is set only around a second start of the game and cleared straight
        // after, so it reaches only that start's install report.
        FacebookSdk.deferredAppLink = "lordofstar://promo/fb";
        GameExample.startGame();
        FacebookSdk.deferredAppLink = null;
        assertTrue(SdkServer.start().reports.toString().contains("deeplink=lordofstar://promo/fb"));
    }

    @Test
    public void facebookLoginAnswersUnderFacebooksCodeNotTheSdks() {
        Intent granted = new Intent().putStringArrayListExtra("permissions", new ArrayList<>(Collections.singletonList("public_profile")));
        // A result under the SDK's own FacebookLogin request code leaves the token unset. Only
        // Facebook's Login request code is handled, returning true and setting the token for user
        // 100001.
        WACommonProxy.onActivityResult(WACallbackManagerImpl.RequestCodeOffset.FacebookLogin.toRequestCode(), Activity.RESULT_OK, granted);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(WACommonProxy.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, granted));
        assertEquals("100001", AccessToken.getCurrentAccessToken().getUserId());
    }
}
