/*
 * Lets the user pick one of three visual themes. setLayout loads the stored Settings, applies the
 * theme fonts to the labels and button, and marks the active theme. Each theme button moves the
 * mark, writes the design into the Settings object, stores it through SettingsDAO and then tells
 * ThemeManager to switch, in that order. The save button only opens StartActivity, because the
 * choice is already stored by each theme tap.
 */
package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.ThemeManager;

public class DesignSelectorActivity extends AbstractKiOActivity implements
		WithHelp {

	/**
	 * Loaded once in setLayout, then changed and written back by every theme button.
	 */
	Settings actualSetting;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		actualSetting = SettingsDAO.getInstance(this).get();

		// Slide-in animation. leftActionBtnClick plays the reverse pair when the screen closes.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_designselector));

		TextView kioAppDesignTextView = (TextView) findViewById(R.id.textViewKioAppDesign);
		kioAppDesignTextView.setTypeface(ThemeManager.getInstance(this).getFont(
				this, ThemeManager.HEADLINE));

		TextView kidsTextView = (TextView) findViewById(R.id.textViewKids);
		kidsTextView.setTypeface(ThemeManager.getInstance(this).getFont(
				this, ThemeManager.HEADLINE));

		TextView coolTextView = (TextView) findViewById(R.id.textViewCool);
		coolTextView.setTypeface(ThemeManager.getInstance(this).getFont(
				this, ThemeManager.HEADLINE));
		
		TextView clearTextView =  (TextView) findViewById(R.id.textViewClear);
		clearTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		
		TextView remarkTextView = (TextView) findViewById(R.id.textViewAnmerkung);
		remarkTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		
		Button saveDesignButton = (Button) findViewById(R.id.buttonSaveDesign);
		saveDesignButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		// The initial mark comes from ThemeManager's active theme, not from the loaded Settings.
		setDesignCheckedImage(ThemeManager.getInstance(this).getActualTheme());

	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {
	}

	public void leftActionBtnClick(View v) {
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}
	/**
	 * Nothing is written here. The design was already persisted when its button was tapped.
	 */
	public void saveDesignBtnClick(View v) {		
		Intent start = new Intent(this, StartActivity.class);
		startActivity(start);
	}

	/**
	 * The theme must match the same case in setDesignCheckedImage, the stored design and
	 * changeTheme.
	 */
	public void coolBtnClick(View v) {
		setDesignCheckedImage(ThemeManager.THEME_COOL);
		actualSetting.setDesign(ThemeManager.THEME_COOL);
		// The Settings change is persisted before changeTheme runs, so the stored design matches
		// the theme being applied.
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeTheme(ThemeManager.THEME_COOL);
	}
	
	public void kidsBtnClick(View v) {
		setDesignCheckedImage(ThemeManager.THEME_KIDS);
		actualSetting.setDesign(ThemeManager.THEME_KIDS);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeTheme(ThemeManager.THEME_KIDS);
	}
	public void clearBtnClick(View v) {
		setDesignCheckedImage(ThemeManager.THEME_CLEAR);
		actualSetting.setDesign(ThemeManager.THEME_CLEAR);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeTheme(ThemeManager.THEME_CLEAR);
	}

	
	/**
	 * Hides all three marks first, then shows one. Any other value leaves none marked.
	 */
	public void setDesignCheckedImage(int Theme){
		 ImageView kidsImageView = (ImageView)findViewById(R.id.imageViewKids);
		 // All three marks are cleared first, so switching themes never leaves two marks visible.
		 kidsImageView.setVisibility(View.INVISIBLE);
		 ImageView clearImageView = (ImageView)findViewById(R.id.imageViewClear);
		 clearImageView.setVisibility(View.INVISIBLE);
		 ImageView coolImageView = (ImageView)findViewById(R.id.imageViewCool);
		 coolImageView.setVisibility(View.INVISIBLE);
		 switch(Theme)
		 {
		 case ThemeManager.THEME_KIDS:
			 // The same view is looked up again by id; kidsImageView above refers to it as well.
			 ImageView kidsImageViewVisible = (ImageView)findViewById(R.id.imageViewKids);
			 kidsImageViewVisible.setVisibility(View.VISIBLE);
			 break;
		 case ThemeManager.THEME_CLEAR:
			 ImageView clearImageViewVisible = (ImageView)findViewById(R.id.imageViewClear);
			 clearImageViewVisible.setVisibility(View.VISIBLE);
			 break;
		 case ThemeManager.THEME_COOL:
			 ImageView coolImageViewVisible = (ImageView)findViewById(R.id.imageViewCool);
			 coolImageViewVisible.setVisibility(View.VISIBLE);
			 break;
		 }
	 }
	
	@Override
	public int getHelpScreen() {
		// Gives the help layout value from ThemeManager.getView for the current theme.
		return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_designselector);
	}

}
