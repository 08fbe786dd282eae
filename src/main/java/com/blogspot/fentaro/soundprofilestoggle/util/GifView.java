/*
 * Shows an animated GIF, decoded into a Movie from a raw resource or a file, and loops it while
 * the view, its window and the screen are visible. onDraw picks the frame from the time since the
 * first draw and then posts a redraw after 200 ms. scheduleRedraw only invalidates while animating
 * is true, and the visibility and screen callbacks keep that flag current.
 */
package com.blogspot.fentaro.soundprofilestoggle.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;


import com.blogspot.fentaro.soundprofilestoggle.R;

import app.util.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

  public static final int DEF_STYLE_ATTR = 0;
  public int gifResource;
  public Movie movie;
  /**
   * Set from the paused attribute; when true, onDraw draws the frame at the last elapsedTime and
   * schedules no further redraw.
   */
  public volatile boolean playOnce;
  /**
   * Uptime in milliseconds at the first animated draw; 0 means not started yet.
   */
  public long startTime;
  public int elapsedTime;
  public boolean animating = true;

  public GifView(Context context, AttributeSet attrs) {
    super(context, attrs, DEF_STYLE_ATTR);
    // Movie frames are drawn onto a software layer.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, DEF_STYLE_ATTR, R.style.Widget_GifView);
    // -1 means no resource, leaving movie null so nothing is drawn.
    gifResource = a.getResourceId(R.styleable.GifView_gif, -1);
    playOnce = a.getBoolean(R.styleable.GifView_paused, false);
    a.recycle();

    if (gifResource != -1) {
      try (InputStream in = getResources().openRawResource(gifResource)) {
        // If the stream fails, movie stays null and onDraw draws nothing.
        movie = Movie.decodeStream(in);
      } catch (IOException e) {
      }
    }
  }

  /**
   * Needs a non-null movie, which onDraw checks first; the frame is scaled uniformly by
   * AppSettings.scaleFactor from the top-left corner.
   */
  public final void drawFrame(Canvas canvas) {
    movie.setTime(elapsedTime);
    canvas.save();
    canvas.scale(AppSettings.scaleFactor, AppSettings.scaleFactor);
    movie.draw(canvas, 0, 0);
    canvas.restore();
  }

  @SuppressLint("NewApi") public final void scheduleRedraw() {
    // Ends the loop when the view is hidden or the screen is off; the visibility callbacks call
    // this again to restart it.
    if (animating) postInvalidateOnAnimation();
  }

  public int getGifResource() {
    return this.gifResource;
  }

  @Override public void onDraw(final Canvas canvas) {
    if (movie != null) {

      if (!playOnce) {
        long currentTime = SystemClock.uptimeMillis();
        if (startTime == 0) {//first time
          startTime = currentTime;
        }
        int duration = movie.duration();
        if (duration == 0) {
          duration = 5000;// 5 seconds
        }
        // Loops the animation: with a 3000 ms GIF, 7500 ms after the start this gives frame time
        // 1500.
        elapsedTime = (int) ((currentTime - startTime) % duration);
        drawFrame(canvas);
        // Together with scheduleRedraw this limits the animation to about five frames per second.
        postDelayed(new Runnable() { @Override public void run() { scheduleRedraw(); } }, 200L);
      } else {
        drawFrame(canvas);
      }
    }
  }

  @Override public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Only updates the flag; no redraw is scheduled from here.
    animating = getVisibility() == View.VISIBLE;
  }

  @SuppressLint("NewApi") @Override public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    animating = screenState == View.SCREEN_STATE_ON;
    scheduleRedraw();
  }

  @SuppressLint("NewApi") @Override public void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    animating = visibility == View.VISIBLE;
    scheduleRedraw();
  }

  /**
   * Sets the gif from a file
   *
   * @param file - The gif file
   */
  public void setGifFile(File file) {
    if (file == null) {
      return;
    }
    // The 16 KB buffer and mark let the decoder rewind to the start of the file, as long as it
    // reads no more than 16 KB first.
    try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file), 16 * 1024)) {
      reader.mark(16 * 1024);
      movie = Movie.decodeStream(reader);
      requestLayout();
    } catch (Exception e) {
    }
  }

  public void setGifResource(int gifResource) {
    this.gifResource = gifResource;
    try (InputStream in = getResources().openRawResource(this.gifResource)) {
      movie = Movie.decodeStream(in);
    } catch (IOException e) {
    }
    requestLayout();
  }

  @Override public void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    animating = visibility == View.VISIBLE;
    scheduleRedraw();
  }
}
