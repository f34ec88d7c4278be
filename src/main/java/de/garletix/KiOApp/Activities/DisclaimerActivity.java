/*
 * Shows a German legal disclaimer in four sections, each with a header and a body built from HTML,
 * then records whether the user accepts it. onCreate loads the current Settings through
 * SettingsDAO, inflates a themed layout and styles every header, body and button with a font from
 * ThemeManager. The accept listener changes that same Settings object, writes it back and starts
 * StartActivity. The decline listener writes nothing and only sends the task to the background.
 * Each getContentPartNAsHTML method returns one HTML string, which Html.fromHtml turns into styled
 * text for the matching body view.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.ThemeManager;

public class DisclaimerActivity extends Activity {


	/**
	 * Settings loaded once in onCreate and changed later by the accept click. The listener works
	 * on this instance, not a fresh read, so it writes back whatever was loaded when the screen
	 * was created.
	 */
	private Settings actualSetting;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before the listeners are attached, because the accept click dereferences
		// actualSetting without a null check.
		actualSetting = SettingsDAO.getInstance(this).get();
		
		// The view comes from ThemeManager.getView instead of a plain layout id, so the theme
		// decides which inflated view is used. Every findViewById below expects that view to
		// contain the disclaimer ids. A missing id returns null, and the following setTypeface
		// call then throws.
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_disclaimer));

		TextView disclaimerHeader = (TextView) findViewById(R.id.disclaimer_header_text);
		// Headers use the headline font, body texts the regular and buttons the bold one; keep new
		// elements in the same pattern.
		disclaimerHeader.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		// Sections 1 to 4 repeat one pattern: the header gets the headline font, and the body gets
		// the regular font plus text from the matching getContentPartNAsHTML. A fifth section
		// needs a new id pair and a new builder method.
		TextView disclaimerContent1Header = (TextView) findViewById(R.id.disclaimer_header1_text);
		disclaimerContent1Header.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView disclaimerContent1Text = (TextView) findViewById(R.id.disclaimer_content1_text);
		disclaimerContent1Text.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		// Html.fromHtml turns the <p> tags into separate paragraphs with spacing between them. The
		// markup is not displayed as literal text.
		disclaimerContent1Text.setText(Html.fromHtml(getContentPart1AsHTML()));

		TextView disclaimerContent2Header = (TextView) findViewById(R.id.disclaimer_header2_text);
		disclaimerContent2Header.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView disclaimerContent2Text = (TextView) findViewById(R.id.disclaimer_content2_text);
		disclaimerContent2Text.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		disclaimerContent2Text.setText(Html.fromHtml(getContentPart2AsHTML()));

		TextView disclaimerContent3Header = (TextView) findViewById(R.id.disclaimer_header3_text);
		disclaimerContent3Header.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView disclaimerContent3Text = (TextView) findViewById(R.id.disclaimer_content3_text);
		disclaimerContent3Text.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		disclaimerContent3Text.setText(Html.fromHtml(getContentPart3AsHTML()));

		TextView disclaimerContent4Header = (TextView) findViewById(R.id.disclaimer_header4_text);
		disclaimerContent4Header.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

		TextView disclaimerContent4Text = (TextView) findViewById(R.id.disclaimer_content4_text);
		disclaimerContent4Text.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		disclaimerContent4Text.setText(Html.fromHtml(getContentPart4AsHTML()));

		// The accept and decline buttons both use the bold font, set before their listeners.
		Button acceptDisclaimerButton = (Button) findViewById(R.id.disclaimer_accept_button);
		acceptDisclaimerButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		acceptDisclaimerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// update settings to ensure policy is accepted
				actualSetting.setAcceptPolicyTherms(true);
				// The flag is written before the next activity starts, so the stored settings
				// already show acceptance when StartActivity runs. The application context is
				// passed because the code is inside an anonymous listener, where this would refer
				// to the listener.
				SettingsDAO.getInstance(DisclaimerActivity.this.getApplicationContext()).update(actualSetting);

				// No finish() is called here, so this activity is not closed by the accept click
				// itself.
				Intent myIntent = new Intent(DisclaimerActivity.this.getApplicationContext(), StartActivity.class);
				DisclaimerActivity.this.startActivity(myIntent);
			}
		});

		// Declining changes no setting. Whatever acceptPolicyTherms held before stays stored.
		Button declinetButton = (Button) findViewById(R.id.disclaimer_decline_button);
		declinetButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		declinetButton.setOnClickListener(new View.OnClickListener() {
			// moveTaskToBack(true) moves the whole task behind other apps, even when this activity
			// is not the task root. The activity is only hidden, not finished or destroyed.
			public void onClick(View v) {
				// Send app to background
				DisclaimerActivity.this.moveTaskToBack(true);
			}
		});

	}

	private String getContentPart1AsHTML() {
		StringBuilder sb = new StringBuilder();
		// Spaces padding the <p> tags are formatting only. HTML-style parsing treats runs of
		// whitespace as a single space.
		sb.append("    <p>    Die Inhalte dieses Angebots wurden mit gr\u00f6\u00dfter Sorgfalt erstellt. F\u00fcr die Richtigkeit, ");
		sb.append("Vollst\u00e4ndigkeit und Aktualit\u00e4t der Inhalte kann der Anbieter jedoch keine Gew\u00e4hr ");
		sb.append("\u00fcbernehmen. Als Diensteanbieter ist der Anbieter gem\u00e4\u00df \u00a7 7 Abs.1 ");
		sb.append("TMG f\u00fcr eigene Inhalte auf diesen Seiten verantwortlich. Der Anbieter \u00fcbernimmt ");
		sb.append("keinerlei Gew\u00e4hr f\u00fcr die Aktualit\u00e4t, Korrektheit, Vollst\u00e4ndigkeit oder ");
		sb.append("Qualit\u00e4t der bereitgestellten Informationen. Es wird eine Haftung f\u00fcr leicht fahrl\u00e4ssige ");
		sb.append("Pflichtverletzungen ausdr\u00fccklich ausgeschlossen, sofern nicht Sch\u00e4den aus der ");
		sb.append("Verletzung des Lebens, des K\u00f6rpers oder der Gesundheit oder Garantien betreffen oder ");
		sb.append("Anspr\u00fcche nach dem Produkthaftungsgesetz ber\u00fchrt sind. Unber\u00fchrt bleibt ");
		sb.append("ferner die Haftung f\u00fcr die Verletzung von Pflichten, deren Erf\u00fcllung die ");
		sb.append("ordnungsgem\u00e4\u00dfe Durchf\u00fchrung des Vertrages \u00fcberhaupt erst erm\u00f6glicht ");
		// Here one piece closes a paragraph and opens the next in the same string, so the break
		// between them is easy to miss when editing.
		sb.append("und auf deren Einhaltung der Nutzer regelm\u00e4\u00dfig vertrauen darf.    </p>    <p>    Der ");
		sb.append("Anbieter beh\u00e4lt es sich ausdr\u00fccklich vor, Teile der Seiten oder das gesamte Angebot ");
		sb.append("ohne gesonderte Ank\u00fcndigung zu ver\u00e4ndern, zu erg\u00e4nzen, zu l\u00f6schen oder ");
		sb.append("die Ver\u00f6ffentlichung zeitweise oder endg\u00fcltig einzustellen. Die auf der Homepage ");
		sb.append("enthaltenen Informationen geben durch die Verfasser erarbeitetes Wissen beziehungsweise deren ");
		sb.append("pers\u00f6nliche Erfahrungen und Meinungen wieder. Diese Informationssammlung und das daraus ");
		sb.append("entstehende Angebot erheben deshalb keinerlei Anspruch auf wissenschaftliche Richtigkeit und ");
		sb.append("Vollst\u00e4ndigkeit. Das Angebot kann eine Beratung und Behandlung durch \u00c4rzte nicht ");
		sb.append("ersetzen. Vor Anwendung s\u00e4mtlicher Informationen des Angebots ist eine pers\u00f6nliche ");
		sb.append("Beratung durch \u00c4rzte zwingend erforderlich.    </p>    <p>    Die enthaltenen Informationen heben ");
		sb.append("\u00e4rztliche Anordnungen und Empfehlungen in keinem Fall auf. Laufende Behandlungen durch \u00c4rzte ");
		sb.append("sollen nicht unterbrochen bzw. abgebrochen werden. Weiterhin sollen erforderliche \u00e4rztliche ");
		// This piece ends after the closing tag and the next one starts with <p>, so the paragraph
		// boundary falls on the seam between the two appends.
		sb.append("Beratungen, Untersuchungen und/oder Behandlungen weder aufgeschoben oder unterlassen werden.    </p>    ");
		sb.append("<p>    Nach \u00a7\u00a7 8 bis 10 TMG ist der Anbieter als Diensteanbieter nicht verpflichtet, ");
		sb.append("\u00fcbermittelte oder gespeicherte fremde Informationen zu \u00fcberwachen oder nach Umst\u00e4nden ");
		sb.append("zu forschen, die auf eine rechtswidrige T\u00e4tigkeit hinweisen. Verpflichtungen zur Entfernung oder ");
		sb.append("Sperrung der Nutzung von Informationen nach den allgemeinen Gesetzen bleiben hiervon unber\u00fchrt. Eine ");
		sb.append("diesbez\u00fcgliche Haftung ist jedoch erst ab dem Zeitpunkt der Kenntnis einer konkreten Rechtsverletzung ");
		sb.append("m\u00f6glich. Bei Bekanntwerden von entsprechenden Rechtsverletzungen wird der Anbieter diese Inhalte ");
		sb.append("umgehend entfernen. Alle Angebote sind freibleibend und unverbindlich. Es gilt ausschlie\u00dflich das ");
		sb.append("ma\u00dfgebliche Recht der Bundesrepublik Deutschland.    </p>");
		return sb.toString();
	}

	/**
	 * Builds the second section as a single paragraph. Every piece ends with a space so that the
	 * sentences join correctly.
	 */
	private String getContentPart2AsHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append("    <p>    Das Angebot enth\u00e4lt Links zu externen Webseiten Dritter, auf deren Inhalte der Anbieter ");
		sb.append("keinen Einfluss hat. Deshalb kann der Anbieter f\u00fcr diese fremden Inhalte auch keine Gew\u00e4hr \u00fcbernehmen. ");
		sb.append("F\u00fcr die Inhalte der verlinkten Seiten ist stets der jeweilige Anbieter oder Betreiber der Seiten verantwortlich. ");
		sb.append("Die verlinkten Seiten wurden zum Zeitpunkt der Verlinkung auf m\u00f6gliche Rechtsverst\u00f6\u00dfe \u00fcberpr\u00fcft. ");
		sb.append("Rechtswidrige Inhalte waren zum Zeitpunkt der Verlinkung nicht erkennbar. Eine permanente inhaltliche Kontrolle der ");
		sb.append("verlinkten Seiten ist jedoch ohne konkrete Anhaltspunkte einer Rechtsverletzung nicht zumutbar. Bei Bekanntwerden ");
		sb.append("von Rechtsverletzungen wird der Anbieter derartige Links umgehend entfernen.    </p>");
		return sb.toString();
	}

	/**
	 * Builds the third section as one paragraph, using the same trailing-space rule between
	 * pieces.
	 */
	private String getContentPart3AsHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append("    <p>    Die durch den Anbieter erstellten Inhalte und Werke auf diesen Seiten unterliegen dem deutschen Urheberrecht. ");
		sb.append("Die Vervielf\u00e4ltigung, Bearbeitung, Verbreitung und jede Art der Verwertung au\u00dferhalb der Grenzen des Urheberrechtes ");
		sb.append("bed\u00fcrfen der schriftlichen Zustimmung des jeweiligen Autors bzw. Erstellers. Downloads und Kopien sind nur f\u00fcr den ");
		sb.append("privaten, nicht kommerziellen Gebrauch gestattet. Soweit die Inhalte nicht vom Betreiber erstellt wurden, werden die ");
		sb.append("Urheberrechte Dritter beachtet. Insbesondere werden Inhalte Dritter als solche gekennzeichnet. Sollten Sie trotzdem ");
		sb.append("auf eine Urheberrechtsverletzung aufmerksam werden, bittet der Anbieter um einen entsprechenden Hinweis. Bei Bekanntwerden ");
		sb.append("von Rechtsverletzungen wird der Anbieter derartige Inhalte umgehend entfernen.    </p>");
		return sb.toString();
	}

	/**
	 * Builds the fourth section from two paragraphs. The first paragraph closes at the end of one
	 * piece and the second opens at the start of the next.
	 */
	private String getContentPart4AsHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append("    <p>    Die Nutzung dieses Angebots ist in der Regel ohne Angabe personenbezogener Daten m\u00f6glich. Soweit personenbezogene ");
		sb.append("Daten (beispielsweise Name, Anschrift oder E-Mail-Adressen) erhoben werden, erfolgt dies, soweit m\u00f6glich, stets auf ");
		sb.append("freiwilliger Basis. Diese Daten werden ohne Ihre ausdr\u00fcckliche Zustimmung nicht an Dritte weitergegeben.    </p>    ");
		sb.append("<p>    Der Anbieter weist darauf hin, dass die Daten\u00fcbertragung im Internet (z.B. bei der Kommunikation per E-Mail) ");
		// This is the last piece of the last section, and nothing is appended after its closing
		// tag.
		sb.append("Sicherheitsl\u00fccken aufweisen kann. Ein l\u00fcckenloser Schutz der Daten vor dem Zugriff durch Dritte ist nicht m\u00f6glich.   </p>");
		return sb.toString();
	}
}
