/*
 * Edits one free-text entry that arrives and leaves in the "PARTICULARITY" intent extra. setLayout
 * builds the themed screen and stores the text field, and specificCode copies any earlier entry
 * into it. The right button sends the current text back with RESULT_OK, and the left button
 * cancels without data. Both buttons close the screen with the same slide animation.
 */
package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ThemeManager;

public class ParticularityActivity extends AbstractKiOActivity implements WithHelp {
    private TextView textViewParticularity;
    /**
     * Assigned in setLayout and read again when the result is built, so the returned text is
     * whatever the field holds at the moment of the click.
     */
    private EditText editTextParticularity;

    @Override
    protected void setLayout(Bundle savedInstanceState){
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_particularity));

        textViewParticularity = (TextView) findViewById(R.id.textViewParticularity);
        textViewParticularity.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        editTextParticularity = (EditText) findViewById(R.id.editTextParticularity);
        editTextParticularity.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        Button button = (Button) findViewById(R.id.buttonSaveParticularity);
        button.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
    }

    @Override
    protected void specificCode(Bundle savedInstanceState){
        // Eingabe die bisher gemacht wurde setzen
        String particularity = getIntent().getStringExtra("PARTICULARITY");

        // An absent or empty extra leaves the field as the layout defines it; only a non-empty
        // earlier entry is copied in.
        if (particularity != null && particularity.length() > 0) {
            editTextParticularity = (EditText) findViewById(R.id.editTextParticularity);
            editTextParticularity.setText(particularity);
        }
    }

    public void rightActionBtnClick(View view) {
        Intent intent = new Intent();
        // The text goes back under the key it came in with, so the caller reads it the same way it
        // sent it; an empty field returns an empty string, not null.
        intent.putExtra("PARTICULARITY", editTextParticularity.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so that closing uses these animations instead of the default
        // transition.
        this.overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    public void leftActionBtnClick(View view) {
        // No intent is attached, so the caller receives no extras with the cancel result.
        setResult(RESULT_CANCELED, null);
        finish();
        this.overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    /**
     * Liefert den Name des Hilfescreens für die Activity zurueck
     */
    @Override
    public int getHelpScreen() {
        // Returns the resource id that ThemeManager.getView gives for the kids help layout, the
        // same lookup setLayout uses for the main content.
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_particularity);
    }
}
