package com.blogspot.fentaro.soundprofilestoggle.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical, non-reversed LinearLayoutManager whose J0 override always returns false.
 */
public class NoPiaLinearLayoutManager extends LinearLayoutManager {

  public NoPiaLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The context argument is not used.
   */
  public NoPiaLinearLayoutManager(Context context) {
    // vertical, not reversed
    super(1, false);
  }

  @Override
  public boolean J0() {
    return false;
  }
}
