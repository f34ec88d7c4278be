/*
 * Builds a dialog without a title that shows the help layout of the calling screen and closes on a
 * tap inside or outside it.
 */
package de.garletix.KiOApp.Util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import de.garletix.KiOApp.Models.WithHelp;

/**
 * Baut den Hilfe-Dialog mit dem Hilfe-Layout des aktuellen Bildschirms (WithHelp.getHelpScreen).
 */
public class HelpDialogFactory {

    private HelpDialogFactory() {
    }

    public static Dialog createDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The activity must implement WithHelp, or this cast throws ClassCastException.
        dialog.setContentView(((WithHelp) activity).getHelpScreen());
        dialog.setCanceledOnTouchOutside(true);
        // Ein Tippen auf die Hilfe schließt sie.
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
