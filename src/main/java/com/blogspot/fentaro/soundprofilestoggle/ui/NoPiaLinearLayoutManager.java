/*
 * Provides a RecyclerView layout manager that reports no support for predictive item animations,
 * so RecyclerView does not run the extra pre-layout pass those animations need.
 */
package com.blogspot.fentaro.soundprofilestoggle.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager without predictive item animations; vertical and not reversed unless set
 * otherwise.
 */
public class NoPiaLinearLayoutManager extends LinearLayoutManager {

  /**
   * Used when inflating from XML; orientation and reversal come from the attributes.
   */
  public NoPiaLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public NoPiaLinearLayoutManager(Context context) {
    // vertical, not reversed
    super(context, RecyclerView.VERTICAL, false);
  }

  @Override
  public boolean supportsPredictiveItemAnimations() {
    return false;
  }
}
