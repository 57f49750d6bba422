/*
 * Connects HandWriteView's annotated fields to views in its inflated layout and routes
 * clear-button clicks to onClearClick. unbind reverses this, so views and the listener are no
 * longer referenced.
 */
package com.mivavo.writing;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivavo.learningjapan.R;

public class HandWriteView_ViewBinding implements Unbinder {
  private HandWriteView target;

  private View clearButtonView;

  public HandWriteView_ViewBinding(HandWriteView target) {
    // The target itself is the root searched for the bound views.
    this(target, target);
  }

  public HandWriteView_ViewBinding(final HandWriteView target, View source) {
    this.target = target;

    // A view that is missing or of the wrong type makes these lookups throw, naming the field in
    // the message.
    target.layoutDrawing =
        Utils.findRequiredViewAsType(source, R.id.drawing_layout, "field 'layoutDrawing'", LinearLayout.class);
    target.result1Text =
        Utils.findRequiredViewAsType(source, R.id.btn_result_a, "field 'result1Text'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onClearClick'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", ImageView.class);
    clearButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap clears once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    HandWriteView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutDrawing = null;
    target.result1Text = null;
    target.btnClear = null;

    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
