/*
 * Plays a notification sound, a vibration, or both, a given number of times with a fixed gap in
 * seconds. A call to play first stops whatever is running, then doPlay plays once and scheduleNext
 * arms a Timer task that calls doPlay again until the count runs out. The MediaPlayer is kept
 * between plays while another play is pending and released from its completion callback after the
 * last one. When sound and vibration are both requested, the vibration fires from that completion
 * callback, after the sound ends. Player, timer and pending-flag changes are guarded by
 * synchronizing on the instance, because timer tasks and media callbacks run on other threads.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AgentrySoundNotification
{
       static final String TAG = "AgentryAndroidClient.Sound";

       static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

       /**
        * Length of each vibration pulse, passed straight to Vibrator.vibrate.
        */
       private static final int VIBRATE_TIME_MS = 500;

       private static final int DEFAULT_SOUND_FILE = R.raw.notification;

       /**
        * Raw resource id of the sound, used each time a MediaPlayer is created.
        */
       private int _soundResId;

       private Vibrator _vibrate;

       private MediaPlayer _mediaPlayer;

       private Timer _timer;

       /**
        * Plays still owed in the current sequence; scheduleNext decrements it after each play, and
        * the timer task reads it for its log line.
        */
       int _countLeft;

       /**
        * Gap between plays in seconds; scheduleNext multiplies it by 1000 for the Timer delay.
        */
       private long _interval;

       private boolean _doSound;

       private boolean _doVibrate;

       /**
        * True while a timer task will play again, so soundComplete keeps the MediaPlayer for reuse
        * instead of releasing it.
        */
       private boolean _soundPending;

       // -------------------------------------------------------------------
      public AgentrySoundNotification ()
       {
               this(DEFAULT_SOUND_FILE);
       }

       // -------------------------------------------------------------------
      public AgentrySoundNotification (int soundResId)
       {
               this._soundResId = soundResId;
       }

       // -------------------------------------------------------------------
      void doPlay ()
       {
               synchronized (this)
               {
                       // The play now running is the one that was pending; scheduleNext sets the
                       // flag again only if another play follows.
                       this._soundPending = false;
                       // Sound wins over vibration here; with both flags set, soundComplete
                       // vibrates once the sound has finished.
                       if (this._doSound)
                       {
                               doPlaySound();
                       }
                       else if (this._doVibrate)
                       {
                               doPlayVibrate();
                       }
                       scheduleNext();
               }
       }

       // -------------------------------------------------------------------
      void doPlaySound ()
       {
               // The context is the activity in front at the moment of each play, which can differ
               // between repeats run from the timer.
               AgentryActivity frontActivity = AgentryAndroidClient.getInstance().getFrontActivity();

               // Created once and reused while repeats are pending; soundComplete or stop set it
               // back to null.
               if (this._mediaPlayer == null)
               {
                       // MediaPlayer.create returns null when the player can't be made, which
                       // falls through to the error log below.
                       this._mediaPlayer = MediaPlayer.create(frontActivity, this._soundResId);
                       if (this._mediaPlayer != null)
                       {
                               this._mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                      public void onCompletion (MediaPlayer player)
                                       {
                                               soundComplete(player);
                                       }
                               }); // this._mediaPlayer.setOnCompletion
                       } // end if
               } // end if

               if (this._mediaPlayer != null)
               {
                       try
                       {
                               LOGGER.i(TAG, "Sound playing");
                               this._mediaPlayer.start();

                       }
                       catch (Exception e)
                       {
                               if (e.getMessage() != null)
                               {
                                       LOGGER.e(TAG, e.getMessage());
                               }
                               else
                               {
                                       LOGGER.e(TAG, "Unable to play sound file");
                               }

                               /* release the media player */
                               this._mediaPlayer.reset();
                               // A player that failed to start is dropped so the next play builds
                               // a fresh one.
                               this._mediaPlayer.release();
                               this._mediaPlayer = null;
                       }
               }
               else
               {
                       LOGGER.e(TAG, "Unable to create MEDIA PLAYER");
               }
       }

       // -------------------------------------------------------------------
      void doPlayVibrate ()
       {
               Context frontActivity = AgentryAndroidClient.getInstance().getFrontActivity();

               if (this._vibrate == null)
               {
                       this._vibrate = (Vibrator) frontActivity.getSystemService(Context.VIBRATOR_SERVICE);
               } // if

               // The Vibrator is looked up once and cached; stop uses the same instance to cancel
               // it.
               this._vibrate.vibrate(VIBRATE_TIME_MS);
       }

       // -------------------------------------------------------------------
      public void play (int count, int secondsInBetween, boolean playSound, boolean vibrate)
       {
               /* Cancels any prior sounds if they are playing */
               stop();

               // A count of zero or one still plays once, because doPlay runs before scheduleNext
               // checks the count.
               this._countLeft = count;
               this._interval = secondsInBetween;
               this._doSound = playSound;
               this._doVibrate = vibrate;
               doPlay();
       }

       public void playSound ()
       {
               // Count 0 gives exactly one sound: scheduleNext drops it to -1 and schedules
               // nothing.
               play(0, 0, true, false);
       }

       // -------------------------------------------------------------------
      void scheduleNext ()
       {
               // Worked example: play(3, 5, ...) plays at 0 s (count 2), at 5 s (count 1) and at
               // 10 s (count 0), then cancels the timer, so three plays in all.
               this._countLeft--;
               if (this._countLeft > 0 && this._interval > 0)
               {
                       if (this._timer == null)
                       {
                               this._timer = new Timer();
                       } // if
                       // The task runs on the Timer's own thread and goes through doPlay, which
                       // takes the instance lock.
                       this._timer.schedule(new TimerTask() {
                               @Override
                              public void run ()
                               {
                                       LOGGER.i(TAG, "Playing notification sounds and vibrations (" + _countLeft + " more to come).");
                                       doPlay();
                               }
                       }, this._interval * 1000);
                       // Set after scheduling so the completion of the sound just started doesn't
                       // release a player the next play will reuse.
                       synchronized (this)
                       {
                               this._soundPending = true; // there is a sound
                                                               // pending.. don't
                                                               // release it
                       }
               } // if (this._countLeft... )
               else if (this._timer != null)
               {
                       // Without a further play the timer thread is ended and cleared, so a later
                       // play creates a new Timer.
                       this._timer.cancel();
                       this._timer = null;
               }
       }

       // -------------------------------------------------------------------
      void soundComplete (MediaPlayer player)
       {
               // Locking here orders the release against doPlay and stop, which may touch the same
               // player from other threads.
               synchronized (this)
               {
                       // stop() may run on the core's thread while this completion waits for the
                       // lock; a player that stop() released, or a newer one replaced, is left alone.
                       if (player != this._mediaPlayer)
                       {
                               return;
                       }
                       // Released only after the last play; while a repeat is pending the player
                       // is kept.
                       if (this._soundPending == false)
                       {
                               /* releases the memory */
                               LOGGER.i(TAG, "Sound release");
                               this._mediaPlayer.reset();
                               this._mediaPlayer.release();
                               this._mediaPlayer = null;
                       }

                       // This is where a combined sound-and-vibrate play gets its vibration.
                       if (this._doVibrate)
                       {
                               doPlayVibrate();
                       }// if
               }// synchronized
       } // soundComplete

       // -------------------------------------------------------------------
      public void stop ()
       {
               synchronized (this)
               {
                       /* cancels the playing */
                       LOGGER.i(TAG, "STOP");

                       if (this._mediaPlayer != null)
                       {
                               try
                               {
                                       // MediaPlayer.stop can throw in some player states;
                                       // catching it keeps the release below from being skipped.
                                       this._mediaPlayer.stop();
                               }
                               catch (Exception e)
                               {
                                       // the failure is logged and the player is released anyway
                                       LOGGER.e(TAG, e.getMessage(), e);
                               }
                               // Cleared so that a later completion callback for this player fails
                               // the identity check in soundComplete and does nothing.
                               this._mediaPlayer.release();
                               this._mediaPlayer = null;
                       } // if (this._mediaPlayer ...

                       /* stop the vibrator */
                       if (this._vibrate != null)
                       {
                               this._vibrate.cancel();
                       }

                       /* stop the timer */
                       if (this._timer != null)
                       {
                               this._timer.cancel();
                               this._timer = null;
                       }

                       this._soundPending = false; // since we cancelled the
                                                       // Timer and just released
                                                       // the sound, there can't
                                                       // be a sound pending at
                                                       // this point.
               }// synchronized
       } // stop

       // -------------------------------------------------------------------
}
