package mivavo.lib.materialdesign.menu;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The toolbar's menu icon: a burger that turns into an arrow as its progress goes from 0 to 1.
 */
public class MaterialMenuDrawable extends DrawerArrowDrawable {

	public enum Stroke {
		THIN(2), REGULAR(3), EXTRA_THIN(1);

		final int dip;

		Stroke(int dip) {
			this.dip = dip;
		}
	}

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		super(context);
		setColor(color);
		setBarThickness(stroke.dip * context.getResources().getDisplayMetrics().density);
	}
}
