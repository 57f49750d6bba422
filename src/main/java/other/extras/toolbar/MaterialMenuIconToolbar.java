package other.extras.toolbar;

import android.animation.ValueAnimator;
import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.mivavo.learningjapan.common.Def;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

/**
 * Puts a MaterialMenuDrawable on the toolbar named by getToolbarViewId as its navigation icon.
 */
public abstract class MaterialMenuIconToolbar {
	private final MaterialMenuDrawable drawable;

	public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
		drawable = new MaterialMenuDrawable(activity, color, stroke);
		Toolbar toolbar = activity.findViewById(getToolbarViewId());
		toolbar.setNavigationIcon(drawable);
	}

	public abstract int getToolbarViewId();

	/**
	 * The icon draws no touch feedback of its own, so there is nothing to switch here.
	 */
	public void setNeverDrawTouch(boolean neverDrawTouch) {
	}

	/**
	 * Turns the icon into an arrow (true) or back into a burger (false).
	 */
	public void animateArrow(boolean arrow) {
		ValueAnimator animator = ValueAnimator.ofFloat(drawable.getProgress(), arrow ? 1f : 0f);
		animator.setDuration(Def.DUR);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				drawable.setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
