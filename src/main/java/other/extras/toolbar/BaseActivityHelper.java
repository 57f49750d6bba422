/*
 * init must run first: it finds the menu view, keeps the icon and hides the menu. Opening and
 * closing both cancel a running slide before starting their own. A close slides from wherever the
 * menu is, while an open always restarts from fully hidden at minus its width.
 */
package other.extras.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.common.Def;

/**
 * Slides the side menu (R.id.menu) in from the left and out again, turning the toolbar's icon
 * with it.
 */
public class BaseActivityHelper {
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;
	private View menu;
	private MaterialMenuIconToolbar materialMenu;
	private int state = STATE_CLOSED;

	public void init(View root, MaterialMenuIconToolbar materialMenu) {
		this.menu = root.findViewById(R.id.menu);
		this.materialMenu = materialMenu;
		menu.setVisibility(View.GONE);
	}

	public int getState() {
		return state;
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	/**
	 * Opens the menu when state is closed, else closes it.
	 */
	public void changeStatus(int state) {
		// The argument decides, not the stored state. Callers passing getState() make STATE_OPEN
		// close the menu and any other value open it.
		if (state == STATE_OPEN) {
			closeMenu();
			return;
		}
		this.state = STATE_OPEN;
		materialMenu.animateArrow(true);
		menu.animate().cancel();
		menu.setVisibility(View.VISIBLE);
		menu.setTranslationX(-menu.getLayoutParams().width);
		// Clearing the listener drops the one closeMenu set, which would otherwise hide the menu
		// when this opening slide ends.
		menu.animate().translationX(0).setDuration(Def.DUR).setListener(null);
	}

	public void closeMenu() {
		state = STATE_CLOSED;
		materialMenu.animateArrow(false);
		menu.animate().cancel();
		menu.animate().translationX(-menu.getLayoutParams().width).setDuration(Def.DUR)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						menu.setVisibility(View.GONE);
					}
				});
	}
}
