/*
 * Keeps one shared Google Play Games connection for the SDK, signs the player in, and offers
 * achievement operations whose results are turned into the SDK's own WA model objects and
 * callbacks. signIn stores the calling activity and callback, then connects. The GoogleApiClient
 * answers through onConnected or onConnectionFailed, and the latter may launch a resolution screen
 * whose result comes back through the activity-result handlers the constructor registers with
 * WACallbackManager. These paths share the pending sign-in callback, the resolving-error flag, the
 * need-reconnect flag and the cached player. Each achievement call first checks isSignedIn, then
 * reports its outcome asynchronously from a ResultCallback.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that acts as both connection listener and failure listener for every GoogleApiClient
 * it builds, so all connection events update the state of this one instance.
 */
public final class WAGoogleGameService implements GoogleApiClient.ConnectionCallbacks ,
    GoogleApiClient.OnConnectionFailedListener {

  /**
   * Each request code is used twice: once to launch a screen for a result, and once as the key
   * under which the constructor registers that screen's result handler. The two uses must stay
   * paired.
   */
  private static final int RC_PICK_ACCOUNT = WACallbackManagerImpl.RequestCodeOffset.SignInGameServicePickAccount.toRequestCode();
  private static final int RC_RESOLVE_ERROR = WACallbackManagerImpl.RequestCodeOffset.SignInGameServiceError.toRequestCode();
  private static final int RC_DISPLAY_ACHIEVEMENT = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();

  /**
   * Created only inside getInstance. Because the constructor is private and guarded by a null
   * check under a class lock, the handler registration in it runs once per loaded class.
   */
  private static  WAGoogleGameService mInstance = null;

  //连接到Google游戏服务的客户端
  private GoogleApiClient mGoogleApiClient;
  /**
   * Activity from the latest signIn. onConnectionFailed starts resolution screens and error
   * dialogs on it, so signIn must run before a connection failure can be handled.
   */
  private Activity mActivity = null;
  /**
   * True while a resolution screen or error dialog is pending. onConnectionFailed ignores failures
   * until the activity-result handlers, the dialog listeners or a new signIn clear it.
   */
  private boolean mResolvingError = false;
  /**
   * Set when the achievements screen returns 10001 and cleared in onConnected. While set,
   * isSignedIn is false, signOut skips Games.signOut, and signIn calls reconnect on the existing
   * client instead of disconnecting and connecting.
   */
  private boolean mNeedReconnect = false;
  /**
   * Application context taken from the first signIn and kept afterwards. The client builders need
   * it, so connectGoogleService and onConnectionSuspended depend on signIn having run.
   */
  private Context mAppContext;
  /**
   * Player converted in the last onConnected. signIn returns it directly while still signed in.
   * The 10001 handler clears it so the next signIn goes back to the service.
   */
  private WAPlayer mWAPlayer;
  /**
   * Pending sign-in listener. onConnected notifies it once and then nulls it, while the cancel and
   * error paths notify it and leave it in place.
   */
  private WACallback<WAPlayer> mSignInCallback;
  /**
   * Set only by the two-argument displayAchievement. The one-argument form resets it to null, so a
   * later 10001 result is then reported to nobody.
   */
  private WACallback<WAResult> mDisplayAchievementCallback = null;

  /**
   * The null check and the construction both run inside the class lock, so concurrent first calls
   * get the same instance.
   */
  public static WAGoogleGameService getInstance() {
    synchronized (WAGoogleGameService.class) {
      if (mInstance == null) {
        mInstance = new WAGoogleGameService();
      }
    }

    return mInstance;
  }

  private WAGoogleGameService() {
    // Handles the account picker started for SIGN_IN_REQUIRED or INVALID_ACCOUNT failures. OK
    // retries the connection, cancel reports onCancel, and any other code reports error 400. The
    // flag is cleared first so the next failure can start a new resolution.
    WACallbackManagerImpl.Callback pickAccountCallbackImpl = new WACallbackManagerImpl.Callback() {
      @Override
      public boolean onActivityResult(int responseCode, Intent intent) {
        mResolvingError = false;

        switch (responseCode) {
          case Activity.RESULT_OK:
            connectGoogleService();
            break;

          case Activity.RESULT_CANCELED:
            if (null != mSignInCallback) {
              mSignInCallback.onCancel();
            }
            break;

          default:
            if (null != mSignInCallback) {
              mSignInCallback.onError(
                  400, "GoogleLogin failed with unknown error",
                  null, null);
            }
            break;
        }

        return false;
      }
    };

    registerCallbackImpl(RC_PICK_ACCOUNT, pickAccountCallbackImpl);


    // Handles results for every other resolvable failure and for the GoogleApiAvailability error
    // dialog, which is also started with RC_RESOLVE_ERROR. The responses are the same as the
    // account picker: reconnect, cancel or error 400.
    WACallbackManagerImpl.Callback resolveErrorCallbackImpl = new WACallbackManagerImpl.Callback() {
      @Override
      public boolean onActivityResult(int responseCode, Intent intent) {
        mResolvingError = false;

        switch (responseCode) {
          case Activity.RESULT_OK:
            connectGoogleService();
            break;

          case Activity.RESULT_CANCELED:
            if (null != mSignInCallback) {
              mSignInCallback.onCancel();
            }
            break;

          default:
            if (null != mSignInCallback) {
              mSignInCallback.onError(
                  400, "GoogleLogin failed with unknown error",
                  null, null);
            }
            break;
        }

        return false;
      }
    };

    registerCallbackImpl(RC_RESOLVE_ERROR, resolveErrorCallbackImpl);

    // Reacts only to 10001 from the achievements screen. Every other code, including an ordinary
    // close, is ignored and reaches no callback.
    WACallbackManagerImpl.Callback displayAchievementCallbackImpl =
        new WACallbackManagerImpl.Callback() {
      @Override
      public boolean onActivityResult(int responseCode, Intent intent) {
        switch (responseCode) {
          // Games result code: reconnect required
          case 10001:
            mNeedReconnect = true;
            // Dropping the cached player makes signIn skip its fast path. Because mNeedReconnect
            // is also set, signIn then calls reconnect on the existing client.
            mWAPlayer = null;

            if (null != mDisplayAchievementCallback) {
              mDisplayAchievementCallback.onError(
                  -605,
                  "Google Game service had been sign out",
                  null, null);
            }
            break;
        }
        return false;
      }
    };

    registerCallbackImpl(RC_DISPLAY_ACHIEVEMENT, displayAchievementCallbackImpl);
  }

  //------------------------------------------------------------------
  // GoogleApiClient.ConnectionCallbacks
  //------------------------------------------------------------------
  @Override
  public void onConnected(@Nullable Bundle bundle) {
    // Runs after connect or reconnect succeeds, so the current player can be read from the
    // connected client.
    Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);

    if (null == player) {
      LogUtil.e(WAGGConstants.TAG, "WAGoogleGameService--Payer data is null");
    }

    // ggPlay2WAPlayer returns null for a null player, so in that case onSuccess still fires, with
    // a null player.
    mWAPlayer = ggPlay2WAPlayer(player);

    if (null != mSignInCallback) {
      mSignInCallback.onSuccess(200, "Sing-in success", mWAPlayer);
    }
    // The callback is dropped after one success, so a later automatic reconnect, for example from
    // onConnectionSuspended, reaches onConnected without notifying the earlier caller again.
    mSignInCallback = null;
    // Clearing the flag makes isSignedIn true again now that the client is connected.
    mNeedReconnect = false;
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Reconnects straight away, building the client only if it is missing. Before any signIn has
    // set mAppContext, a suspension does nothing.
    if (null != mAppContext) {
      if (null == mGoogleApiClient) {
        mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
      }
      mGoogleApiClient.connect();
    }
  }

  //------------------------------------------------------------------
  // GoogleApiClient.OnConnectionFailedListener
  //------------------------------------------------------------------
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    LogUtil.e(WAGGConstants.TAG, "WAGGLogin--on service connectGoogleService failed");
    // While a resolution is pending, further failures are dropped so that screens or dialogs never
    // stack on top of each other.
    if (!mResolvingError) {
      if (connectionResult.hasResolution()) {
        try {
          // Set before the resolution starts so that failures reported in the meantime are
          // ignored. The registered activity-result handler clears it when the screen returns.
          mResolvingError = true;

          // Account problems go to RC_PICK_ACCOUNT and all other resolvable errors go to
          // RC_RESOLVE_ERROR, each with its own registered handler.
          if (ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode()
              || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode()) {
            connectionResult.startResolutionForResult(mActivity,RC_PICK_ACCOUNT);
          }
          else {
            connectionResult.startResolutionForResult(mActivity,RC_RESOLVE_ERROR);
          }
        } catch (IntentSender.SendIntentException e) {
          // If the resolution intent cannot be sent, the connection is retried on the existing
          // client, provided one exists.
          if (null != mGoogleApiClient) {
            mGoogleApiClient.connect();
          }
        }
      } else {

        // For errors with no resolution, GoogleApiAvailability may supply a dialog for the error
        // code. A null dialog leads to the error 400 branch below.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(
            mActivity, connectionResult.getErrorCode(), RC_RESOLVE_ERROR);

        if (null != errorDialog) {

          errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              // A cancel reaches the caller as onCancel and clears the flag so a later failure is
              // handled again.
              mResolvingError = false;

              if (null != mSignInCallback) {
                mSignInCallback.onCancel();
              }
            }
          });
          // Dismissing the dialog clears the flag. A cancel has reported already, and an accepted
          // fix reports through its resolution result.
          errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              mResolvingError = false;
            }
          });

          errorDialog.show();
          // Set after show, so failures that arrive while the dialog is visible are ignored until
          // it is cancelled or dismissed.
          mResolvingError = true;

        } else {
          if (null != mSignInCallback) {
            // With no resolution and no dialog, the attempt ends in error 400. mResolvingError
            // stays false, so the next failure is handled from the start.
            mSignInCallback.onError(
                400, "Connection failed with no resolution",
                null, null);
          }
        }
      }
    }
  }

  /**
   * Takes one of three paths. A connected client with a cached player answers at once. A client
   * flagged for reconnect is reconnected. Otherwise the client is disconnected if connected and
   * connected again, and the outcome arrives through onConnected or onConnectionFailed.
   */
  public void signIn(Activity activity, WACallback<WAPlayer> callback) {
    if (null == mAppContext){
      // Only the first activity's application context is kept, and later calls reuse it even if
      // their activity differs.
      mAppContext = activity.getApplicationContext();
    }
    // Reset so a failure during this attempt can start a fresh resolution, even if an earlier one
    // never reported back.
    mResolvingError = false;
    mActivity = activity;
    mSignInCallback = callback;

    // A connected client without a cached player falls through. If no reconnect is pending, it
    // reaches the disconnect-and-connect branch.
    if (isSignedIn() && null != mWAPlayer) {

      if (null != callback) {
        mSignInCallback.onSuccess(200, "Sing-in success", mWAPlayer);
      }
    }
    else if (mNeedReconnect && null != mGoogleApiClient) {
      // reconnect reports through the same onConnected and onConnectionFailed listeners as
      // connect, so the stored callback is answered there.
      mGoogleApiClient.reconnect();
    }
    else {
      // Disconnecting first makes the following connect start a new attempt, even when the client
      // was already connected.
      disConnectGoogleService();
      connectGoogleService();
    }
  }


  /**
   * Skips Games.signOut while a reconnect is pending, logs any exception it throws, then
   * disconnects a connected client. mWAPlayer is left cached, but isSignedIn becomes false once
   * the client is disconnected.
   */
  public void signOut() {
    if (null != mGoogleApiClient) {

      try {
        if (! mNeedReconnect) {
          Games.signOut(mGoogleApiClient);
        }
      }
      catch (Exception ex) {
        LogUtil.e(WAGGConstants.TAG, "Sign out game service when on need reconnect status");
      }

      if (mGoogleApiClient.isConnected()) {
        mGoogleApiClient.disconnect();
      }
    }
  }

  /**
   * Signed in means a built, connected client with no pending reconnect. Every achievement call
   * checks this before touching the client.
   */
  public boolean isSignedIn() {
    return null != mGoogleApiClient
        && mGoogleApiClient.isConnected()
        && ! mNeedReconnect;
  }


  /**
   * Returns 200 when the achievements screen was launched and -202 when not signed in. It clears
   * any earlier display callback, so a 10001 result from this launch notifies no one.
   */
  public int displayAchievement(Activity activity) {
    int resultCode = -202;
    if(isSignedIn()) {
      mDisplayAchievementCallback = null;
      activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
          RC_DISPLAY_ACHIEVEMENT);
      resultCode = 200;
    }

    return resultCode;
  }

  /**
   * Launches the same screen but returns -605 when not signed in, and reports that code to the
   * callback at once. When signed in, the callback is kept and is told only about a 10001 result.
   */
  public int displayAchievement(Activity activity, WACallback<WAResult> displayAchievementCallback) {
    int resultCode = -605;
    if(isSignedIn()) {
      mDisplayAchievementCallback = displayAchievementCallback;
      activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
          RC_DISPLAY_ACHIEVEMENT);
      resultCode = 200;
    }
    else {
      if (null != displayAchievementCallback) {
        displayAchievementCallback.onError(-605,
            "Google Game service had been sign out",
            null, null);
      }
    }

    return resultCode;
  }

  /**
   * If not signed in, reports -202 synchronously. Otherwise it sends unlockImmediate, and the
   * ResultCallback later wraps the status message and achievement id in a
   * WAUpdateAchievementResult for onSuccess or onError.
   */
  public void unlockAchievement(String achieveId, final WACallback<WAUpdateAchievementResult> accomplishCallback) {
    if (!isSignedIn()) {
      if (null != accomplishCallback) {
        accomplishCallback.onError(
            -202,
            "Not sign in to Game Service",
            null,
            null);
      }
    } else {
      PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate(mGoogleApiClient, achieveId);
      ResultCallback<Achievements.UpdateAchievementResult> updateAchievementResultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
        @Override
        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {

          String resultMsg = updateAchievementResult.getStatus().getStatusMessage();

          if (updateAchievementResult.getStatus().isSuccess()) {
            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(200, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onSuccess(200, resultMsg, waResult);
            }
          } else {
            // Status codes outside the four listed keep the default 400. For example, status 3001
            // reports -602 with the status message and the achievement id taken from the result.
            int errorResultCode = 400;
            switch (updateAchievementResult.getStatus().getStatusCode()) {
              case 3000:
                errorResultCode = -604;
                break;

              case 3001:
                errorResultCode = -602;
                break;

              case 3002:
                errorResultCode = -601;
                break;

              case 3003:
                errorResultCode = -603;
            }

            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(errorResultCode, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onError(errorResultCode, resultMsg, waResult, null);
            }
          }
        }
      };

      result.setResultCallback(updateAchievementResultCallback);
    }
  }

  /**
   * Same guard, asynchronous reporting and status-to-code mapping as unlockAchievement, but sends
   * incrementImmediate with numSteps as the increment.
   */
  public void increaseAchievement(String achieveId, int numSteps, final WACallback<WAUpdateAchievementResult> accomplishCallback) {
    if (!isSignedIn()) {
      if (null != accomplishCallback) {
        accomplishCallback.onError(
            -202,
            "Not sign in to Game Service",
            null,
            null);
      }
    } else {
      PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.incrementImmediate(mGoogleApiClient, achieveId, numSteps);
      ResultCallback<Achievements.UpdateAchievementResult> updateAchievementResultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
        @Override
        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {

          String resultMsg = updateAchievementResult.getStatus().getStatusMessage();

          if (updateAchievementResult.getStatus().isSuccess()) {
            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(200, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onSuccess(200, resultMsg, waResult);
            }
          } else {
            int errorResultCode = 400;
            switch (updateAchievementResult.getStatus().getStatusCode()) {
              case 3000:
                errorResultCode = -604;
                break;

              case 3001:
                errorResultCode = -602;
                break;

              case 3002:
                errorResultCode = -601;
                break;

              case 3003:
                errorResultCode = -603;
            }

            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(errorResultCode, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onError(errorResultCode, resultMsg, waResult, null);
            }
          }
        }
      };

      result.setResultCallback(updateAchievementResultCallback);
    }
  }

  /**
   * Same sign-in guard and asynchronous success and error reporting as the other update calls,
   * sent through setStepsImmediate.
   */
  public void setStepsAchievement(String achieveId, int numSteps, final WACallback<WAUpdateAchievementResult> accomplishCallback) {
    if (!isSignedIn()) {
      if (null != accomplishCallback) {
        accomplishCallback.onError(
            -202,
            "Not sign in to Game Service",
            null,
            null);
      }
    } else {
      // numSteps is passed through unchanged. Status codes map to the same error codes as in
      // unlockAchievement.
      PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.setStepsImmediate(mGoogleApiClient, achieveId, numSteps);
      ResultCallback<Achievements.UpdateAchievementResult> updateAchievementResultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
        @Override
        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {

          String resultMsg = updateAchievementResult.getStatus().getStatusMessage();

          if (updateAchievementResult.getStatus().isSuccess()) {
            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(200, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onSuccess(200, resultMsg, waResult);
            }
          } else {
            int errorResultCode = 400;
            switch (updateAchievementResult.getStatus().getStatusCode()) {
              case 3000:
                errorResultCode = -604;
                break;

              case 3001:
                errorResultCode = -602;
                break;

              case 3002:
                errorResultCode = -601;
                break;

              case 3003:
                errorResultCode = -603;
            }

            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(errorResultCode, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onError(errorResultCode, resultMsg, waResult, null);
            }
          }
        }
      };

      result.setResultCallback(updateAchievementResultCallback);
    }
  }

  /**
   * Same guard, asynchronous reporting and status-to-code mapping as unlockAchievement, but sends
   * revealImmediate for the given id.
   */
  public void revealAchievement(String achieveId, final WACallback<WAUpdateAchievementResult> accomplishCallback) {
    if (!isSignedIn()) {
      if (null != accomplishCallback) {
        accomplishCallback.onError(
            -202,
            "Not sign in to Game Service",
            null,
            null);
      }
    } else {
      PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.revealImmediate(mGoogleApiClient, achieveId);
      ResultCallback<Achievements.UpdateAchievementResult> updateAchievementResultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
        @Override
        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {

          String resultMsg = updateAchievementResult.getStatus().getStatusMessage();

          if (updateAchievementResult.getStatus().isSuccess()) {
            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(200, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onSuccess(200, resultMsg, waResult);
            }
          } else {
            int errorResultCode = 400;
            switch (updateAchievementResult.getStatus().getStatusCode()) {
              case 3000:
                errorResultCode = -604;
                break;

              case 3001:
                errorResultCode = -602;
                break;

              case 3002:
                errorResultCode = -601;
                break;

              case 3003:
                errorResultCode = -603;
            }

            if (null != accomplishCallback) {
              WAUpdateAchievementResult waResult = new WAUpdateAchievementResult(errorResultCode, resultMsg);
              waResult.setAchievementId(updateAchievementResult.getAchievementId());
              accomplishCallback.onError(errorResultCode, resultMsg, waResult, null);
            }
          }
        }
      };

      result.setResultCallback(updateAchievementResultCallback);
    }
  }

  /**
   * Passes forceReload to Games.Achievements.load. On success, the returned buffer is converted
   * into WAAchievement objects and added to the result given to onSuccess.
   */
  public void loadAchievements(boolean forceReload, final WACallback<WALoadAchievementResult> accomplishCallback) {
    if (!isSignedIn()) {
      if (null != accomplishCallback) {
        accomplishCallback.onError(
            -202,
            "Not sign in to Game Service",
            null,
            null);
      }
    } else {
      PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mGoogleApiClient, forceReload);
      ResultCallback<Achievements.LoadAchievementsResult> loadAchievementResultCallback = new ResultCallback<Achievements.LoadAchievementsResult>() {
        @Override
        public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementResult) {

          String resultMsg = loadAchievementResult.getStatus().getStatusMessage();

          if (loadAchievementResult.getStatus().isSuccess()) {
            if (null != accomplishCallback) {
              WALoadAchievementResult waResult = new WALoadAchievementResult(200, resultMsg);
              // parseFromGGAchievements returns null for an empty or null buffer, so addAll
              // receives null when no achievements come back.
              waResult.addAll(parseFromGGAchievements(loadAchievementResult.getAchievements()));
              accomplishCallback.onSuccess(200, resultMsg, waResult);
            }
          } else {
            // Every listed status code maps to 400, the same as the default. Any failure therefore
            // reports 400 with the status message and a result holding no achievements.
            int errorResultCode = 400;
            switch (loadAchievementResult.getStatus().getStatusCode()) {
              case 1:
                errorResultCode = 400;
                break;

              case 3:
                errorResultCode = 400;
                break;

              case 4:
                errorResultCode = 400;
                break;

              case 7:
                errorResultCode = 400;
                break;
            }

            if (null != accomplishCallback) {
              WALoadAchievementResult waResult = new WALoadAchievementResult(errorResultCode, resultMsg);
              accomplishCallback.onError(errorResultCode, resultMsg, waResult, null);
            }
          }
        }
      };

      result.setResultCallback(loadAchievementResultCallback);
    }
  }

  /**
   * Builds the client on first use with the Games API and games scope, registering this instance
   * as both listeners, then starts an asynchronous connect. mAppContext must already be set by
   * signIn.
   */
  private void connectGoogleService() {

    if (null == mGoogleApiClient) {
      mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .addApi(Games.API).addScope(Games.SCOPE_GAMES)
          .build();
    }
    mGoogleApiClient.connect();
  }

  /**
   * Uses the same lazy build as connectGoogleService but calls reconnect, which also reports
   * through onConnected or onConnectionFailed.
   */
  private void reconnectGoogleService() {

    if (null == mGoogleApiClient) {
      mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .addApi(Games.API).addScope(Games.SCOPE_GAMES)
          .build();
    }
    mGoogleApiClient.reconnect();
  }

  /**
   * Disconnects only a client that is currently connected. With no client, or a client that is not
   * connected, it does nothing.
   */
  private void disConnectGoogleService() {
    if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }

  /**
   * Copies a Games Player into a WAPlayer tagged "GOOGLE" and returns null for a null player. The
   * display name fills both the display-name and name fields. Level data is copied only when
   * present, and the current and next level are each copied only when non-null.
   */
  private WAPlayer ggPlay2WAPlayer(Player player) {
    WAPlayer saPlayer = player == null ? null : new WAPlayer("GOOGLE");

    if (null != player) {
      saPlayer.setPlayerId(player.getPlayerId());
      saPlayer.setDisplayName(player.getDisplayName());
      saPlayer.setName(player.getDisplayName());
      saPlayer.setTitle(player.getTitle());
      PlayerLevelInfo ggLevelInfo = player.getLevelInfo();
      if (null != ggLevelInfo) {
        WAPlayerLevelInfo levelInfo = new WAPlayerLevelInfo();
        PlayerLevel ggCurrentLevel = ggLevelInfo.getCurrentLevel();
        if (null != ggCurrentLevel) {
          WAPlayerLevel currentLevel = new WAPlayerLevel();
          currentLevel.setLevelNumber(ggCurrentLevel.getLevelNumber());
          currentLevel.setMaxXp(ggCurrentLevel.getMaxXp());
          currentLevel.setMinXp(ggCurrentLevel.getMinXp());
          levelInfo.setCurrentLevel(currentLevel);
        }
        levelInfo.setCurrentXpTotal(ggLevelInfo.getCurrentXpTotal());
        levelInfo.setLastLevelUpTimestamp(ggLevelInfo.getLastLevelUpTimestamp());
        PlayerLevel ggNextLevel = ggLevelInfo.getNextLevel();
        if (null != ggNextLevel) {
          WAPlayerLevel nextLevel = new WAPlayerLevel();
          nextLevel.setLevelNumber(ggNextLevel.getLevelNumber());
          nextLevel.setMaxXp(ggNextLevel.getMaxXp());
          nextLevel.setMinXp(ggNextLevel.getMinXp());
          levelInfo.setNextLevel(nextLevel);
        }
        levelInfo.setMaxLevel(ggLevelInfo.isMaxLevel());
        saPlayer.setLevelInfo(levelInfo);
      }
      saPlayer.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
      saPlayer.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
      saPlayer.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
      saPlayer.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());
      saPlayer.setHiResImageUri(player.getHiResImageUri());
      saPlayer.setHiResImageUrl(player.getHiResImageUrl());
      saPlayer.setIconImageUri(player.getIconImageUri());
      saPlayer.setIconImageUrl(player.getIconImageUrl());
      saPlayer.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
      saPlayer.setRetrievedTimestamp(player.getRetrievedTimestamp());
      saPlayer.setHasHiResImage(player.hasHiResImage());
      saPlayer.setHasIconImage(player.hasIconImage());
    }

    return saPlayer;
  }

  /**
   * Returns null for a null or empty buffer. Otherwise it returns one WAAchievement per non-null
   * entry, in buffer order, so a buffer with three entries yields a list of three.
   */
  private List<WAAchievement> parseFromGGAchievements(AchievementBuffer ggAchievements) {
    List<WAAchievement> saAchievements = ggAchievements == null || ggAchievements.getCount() < 1 ?
        null : new ArrayList<WAAchievement>();

    if (null != saAchievements) {
      for (Achievement ggAchievement : ggAchievements) {
        if (null != ggAchievement) {
          WAAchievement saAchievement = new WAAchievement();
          saAchievement.setAchievementId(ggAchievement.getAchievementId());
          saAchievement.setName(ggAchievement.getName());

          // Incremental achievements become type 1 with current, total and formatted step values.
          // Standard ones become type 0 with no step fields. Any other type leaves the type unset.
          switch (ggAchievement.getType()) {
            case Achievement.TYPE_INCREMENTAL:
              saAchievement.setType(1);
              saAchievement.setCurrentSteps(ggAchievement.getCurrentSteps());
              saAchievement.setFormattedCurrentSteps(ggAchievement.getFormattedCurrentSteps());
              saAchievement.setFormattedTotalSteps(ggAchievement.getFormattedTotalSteps());
              saAchievement.setTotalSteps(ggAchievement.getTotalSteps());
              break;


            case Achievement.TYPE_STANDARD :
              saAchievement.setType(0);
              break;
          }
          // Maps unlocked to 0, revealed to 1 and hidden to 2. A state matching none of these
          // leaves the field unset.
          switch (ggAchievement.getState()) {
            case Achievement.STATE_REVEALED:
              saAchievement.setState(1);
              break;

            case Achievement.STATE_HIDDEN:
              saAchievement.setState(2);
              break;

            case Achievement.STATE_UNLOCKED:
              saAchievement.setState(0);
              break;
          }
          saAchievement.setDescription(ggAchievement.getDescription());
          saAchievement.setLastUpdatedTimestamp(ggAchievement.getLastUpdatedTimestamp());
          // Each achievement's player goes through the same conversion as the signed-in player, so
          // a null player stays null.
          saAchievement.setPlayer(ggPlay2WAPlayer(ggAchievement.getPlayer()));
          saAchievement.setRevealedImageUri(ggAchievement.getRevealedImageUri());
          saAchievement.setUnlockedImageUri(ggAchievement.getUnlockedImageUri());
          saAchievement.setXpValue(ggAchievement.getXpValue());
          saAchievements.add(saAchievement);
        }
      }
    }

    return saAchievements;
  }

  /**
   * Hands the handler to the shared WACallbackManager under the given request code. The
   * constructor calls this once for each of the three request codes.
   */
  private void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callbackImpl) {
    WACallbackManager.getInstance().registerCallbackImpl(requestCode, callbackImpl);
  }

}
