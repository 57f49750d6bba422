/*
 * Holds the fragment being bound. The constructor looks up six required views in the inflated
 * layout and stores them in the fragment's fields. unbind nulls those fields and drops the
 * fragment reference.
 */
package com.mivavo.learningjapan.fragment.test;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.google.android.flexbox.FlexboxLayout;
import com.mivavo.learningjapan.R;
import com.mivavo.writing.HandWriteView;

/**
 * Binds the fragment_test_write layout's views into TestWritingFragment;
 * ButterKnife.bind(this, rootView) in onCreateView creates it.
 */
public class TestWritingFragment_ViewBinding implements Unbinder {
  private TestWritingFragment target;

  public TestWritingFragment_ViewBinding(TestWritingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field name is there for that error message.
    target.lCorrect = Utils.findRequiredViewAsType(source, R.id.list_correct, "field 'lCorrect'", FlexboxLayout.class);
    target.handWriteView = Utils.findRequiredViewAsType(source, R.id.handwriting, "field 'handWriteView'", HandWriteView.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btnCheck, "field 'btnCheck'", TextView.class);
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.btnSkip, "field 'btnSkip'", TextView.class);
    target.tvMean = Utils.findRequiredViewAsType(source, R.id.tvMean, "field 'tvMean'", TextView.class);
    target.btnVoice = Utils.findRequiredViewAsType(source, R.id.btnVoice, "field 'btnVoice'", ImageView.class);
  }

  @Override
  public void unbind() {
    TestWritingFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later call fails the check above.
    this.target = null;

    // Nulling the fields stops the fragment from keeping views after BaseFragment.onDestroyView
    // has unbound them.
    target.lCorrect = null;
    target.handWriteView = null;
    target.btnCheck = null;
    target.btnSkip = null;
    target.tvMean = null;
    target.btnVoice = null;
  }
}
