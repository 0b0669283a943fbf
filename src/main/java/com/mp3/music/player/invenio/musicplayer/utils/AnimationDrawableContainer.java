/*
 * Cycles an array of drawables as the background of a view on one low-priority worker thread,
 * posting each frame to a handler and waiting 200 ms between frames. start launches the thread the
 * first time and afterwards wakes it, stop sets a pause flag, and release ends the loop and drops
 * the views. The pause wait and the frame wait both use the thread object's monitor, which start
 * notifies.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

public class AnimationDrawableContainer {
    private Drawable[] frames;
    private Handler handler;
    private AnimationThread animationThread;
    private View background;
    private View image;
    private boolean stopAnimation = false;

    public AnimationDrawableContainer(Drawable[] frames) {
        this.frames = frames;
        // Handler() binds to the looper of the thread that builds the container, so the frame
        // changes run on that thread, normally the UI thread.
        handler = new Handler();
        animationThread = new AnimationThread();
    }

    public void setViewTags(View background, View image) {
        View oldbg = this.background;
        this.background = background;
        this.image = image;
    }

    public void start(int delayBetweenFrames_ms) {
        stopAnimation = false;
        // A Thread can be started only once, so later calls wake the loop from its pause wait
        // instead.
        if (animationThread.getState() == Thread.State.NEW) {
            animationThread.start();
        } else {
            synchronized (animationThread) {
                animationThread.notify(); // continue the thread after a waiting period
            }
        }
    }

    public void stop(boolean attentively) {
        stopAnimation = true;
        // The interrupt cuts short a pending 200 ms frame wait, so the pause flag is seen without
        // waiting out the frame.
        animationThread.interrupt();
    }

    public void release() {
        // Clearing isRunning ends both loops, and the interrupt breaks the current wait. The
        // thread can't be started again after this.
        animationThread.isRunning = false;
        animationThread.interrupt();
        background = null;
        image = null;
    }

    private class AnimationThread extends Thread {
        private boolean isRunning = false;

        public AnimationThread() {
            this.setUncaughtExceptionHandler((t, e) -> System.gc());
            this.setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            isRunning = true;
              // start animation

            while (isRunning) {
                for (Drawable drawable : frames) {
                    if (!isRunning)
                        break;

                    if (stopAnimation) {
                        synchronized (this) {
                            try {
                                // The loop re-checks both flags after each wakeup, so release,
                                // which clears isRunning, also ends the pause.
                                while (stopAnimation && isRunning)
                                    wait(); // pause the thread until animation start is wanted
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (background != null) {
                        // Checked again on the handler's thread, because release may clear
                        // background between posting and running.
                        handler.post(() -> {
                            if (background != null)
                                background.setBackground(drawable);
                        });

                        synchronized (this) {
                            try {
                                wait(200); // show each frame for 200 ms
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

}
