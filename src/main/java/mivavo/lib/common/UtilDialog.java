/*
 * Shows a message in a custom one-button dialog. OK dismisses it and a touch outside cancels it.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivavo.library.R;

public class UtilDialog {
	public static void showMessage(final Activity activity, String message){
		// Showing a dialog for a finishing activity can throw, so it returns without showing
		// anything.
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();

		// A null parent is passed because the dialog supplies its own container for the view.
		View dialogView = inflater.inflate(R.layout.dialog_alert_general, null);
		dialogBuilder.setView(dialogView);										
		final TextView tvMessage = dialogView.findViewById(R.id.tv_message);
		final TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
		TextView tvOk = dialogView.findViewById(R.id.tv_ok);

		tvMessage.setText(message);	
		// With cancel hidden, OK is the only button.
		tvCancel.setVisibility(View.GONE);

		final AlertDialog alertDialog = dialogBuilder.create();
		try{
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		}
		catch(Exception e){

		}													
		// The listener captures the created dialog so it can dismiss that same instance.
		tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});		
	}


}
