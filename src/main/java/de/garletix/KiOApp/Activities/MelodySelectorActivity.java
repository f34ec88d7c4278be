/*
 * Lets the user choose one of four alarm melodies, playing a preview and saving the choice as soon
 * as a melody is tapped. setLayout loads the stored Settings, prepares a player for the default
 * sound without starting it, sets fonts, and marks the melody ThemeManager reports as current.
 * Each melody handler replaces the shared player, moves the check mark, and writes the choice to
 * both SettingsDAO and ThemeManager. The save and back buttons only stop playback and close, and
 * onDestroy releases whichever player is left.
 */
package de.garletix.KiOApp.Activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ThemeManager;

public class MelodySelectorActivity extends AbstractKiOActivity implements WithHelp {
	
	Settings actualSetting;
	MediaPlayer player;
	
	@Override
	protected void setLayout(Bundle savedInstanceState) {

		// Every melody handler changes this one Settings object and passes it to update.
		actualSetting = SettingsDAO.getInstance(this).get();
		// The player is created but not started, so the stop calls in the close handlers and the
		// release in onDestroy have a player to act on even if no melody was tapped.
		player = MediaPlayer.create(this, R.raw.tritone);

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_melodyselector));

		TextView chooseMelodieTextView = (TextView)findViewById(R.id.textViewKioChooseMelodie);
		chooseMelodieTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView defaultMelodyTextView = (TextView)findViewById(R.id.textViewDefaultMelody);
		defaultMelodyTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView kidsTextView = (TextView)findViewById(R.id.textViewKids);
		kidsTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView youngsterTextView = (TextView)findViewById(R.id.textViewYoungster);
		youngsterTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView grownupTextView = (TextView)findViewById(R.id.textViewGrownup);
		grownupTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		Button saveMelodyButton = (Button)findViewById(R.id.buttonSaveMelody);
		saveMelodyButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		// The check mark follows ThemeManager.getActualMelody, not actualSetting, which is why
		// each handler also calls changeMelody.
		setMelodyCheckedImage(ThemeManager.getInstance(this).getActualMelody());
		
	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {
		
	}
	
	public void leftActionBtnClick(View v) {
		// Stopping here ends the preview as the screen closes; release waits for onDestroy.
		player.stop();
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}
	
	public void defaultMelodyBtnClick(View v) {
		// The running preview is stopped and released before the field is pointed at a new player
		// for the chosen resource.
		player.stop();
		player.release();
		player = MediaPlayer.create(this, R.raw.tritone);
		player.start();
		setMelodyCheckedImage(R.raw.tritone);
		
		// The choice is stored on tap, not on save. setMelody followed by update persists it, and
		// changeMelody informs ThemeManager.
		actualSetting.setMelody(R.raw.tritone);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeMelody(R.raw.tritone);
	}

	public void kidsMelodyBtnClick(View v) {
		player.stop();
		player.release();
		player = MediaPlayer.create(this, R.raw.kid);
		player.start();
		setMelodyCheckedImage(R.raw.kid);
		
		actualSetting.setMelody(R.raw.kid);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeMelody(R.raw.kid);
	}

	public void youngsterBtnClick(View v) {
		player.stop();
		player.release();
		player = MediaPlayer.create(this, R.raw.youngster);
		player.start();
		setMelodyCheckedImage(R.raw.youngster);
		
		actualSetting.setMelody(R.raw.youngster);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeMelody(R.raw.youngster);
	}

	public void grownupBtnClick(View v) {
		player.stop();
		player.release();
		player = MediaPlayer.create(this, R.raw.grownup);
		player.start();
		setMelodyCheckedImage(R.raw.grownup);
		
		actualSetting.setMelody(R.raw.grownup);
		SettingsDAO.getInstance(this).update(actualSetting);
		ThemeManager.getInstance(this).changeMelody(R.raw.grownup);
	}
	
	/**
	 * Hides all four marks first so that only one is visible afterwards; for example, R.raw.kid
	 * leaves only imageViewKidsMelody shown. An id outside the four cases leaves every mark
	 * hidden.
	 */
	public void setMelodyCheckedImage(int melody) {
		ImageView defaultImageView = ((ImageView)findViewById(R.id.imageViewDefault));
		defaultImageView.setVisibility(View.INVISIBLE);
		ImageView grownupImageView = ((ImageView)findViewById(R.id.imageViewGrownup));
		grownupImageView.setVisibility(View.INVISIBLE);
		ImageView kidsMelodyImageView = ((ImageView)findViewById(R.id.imageViewKidsMelody));
		kidsMelodyImageView.setVisibility(View.INVISIBLE);
		ImageView youngsterImageView = ((ImageView)findViewById(R.id.imageViewYoungster));
		youngsterImageView.setVisibility(View.INVISIBLE);
		
		switch (melody) {
		case R.raw.grownup:
			ImageView checkedImageView = ((ImageView)findViewById(R.id.imageViewGrownup));
			checkedImageView.setVisibility(View.VISIBLE);
			break;
		case R.raw.kid:
			checkedImageView = ((ImageView)findViewById(R.id.imageViewKidsMelody));
			checkedImageView.setVisibility(View.VISIBLE);
			break;
		case R.raw.tritone:
			checkedImageView = ((ImageView)findViewById(R.id.imageViewDefault));
			checkedImageView.setVisibility(View.VISIBLE);
			break;
		case R.raw.youngster:
			checkedImageView = ((ImageView)findViewById(R.id.imageViewYoungster));
			checkedImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void saveMelodieBtnClick(View v) {
		// Nothing is written here, since each melody tap has already saved. This only stops the
		// preview and leaves; the player is released in onDestroy.
		player.stop();
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}

	/**
	 * The last preview player is released when the screen goes, however it is left.
	 */
	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_melodyselector);
	}
	
}
