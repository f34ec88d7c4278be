/*
 * Shows a fixed legal-notice screen of seven headed sections whose bodies are HTML string literals
 * built in this class. setLayout inflates the themed layout, gives every header and body its font,
 * and keeps the seven body views in fields. specificCode then parses each literal with
 * Html.fromHtml and puts it into the matching view, so it relies on setLayout having run first.
 * The back button closes the screen with the reverse of the slide used to enter it, and
 * getHelpScreen supplies the themed help layout.
 */
package de.garletix.KiOApp.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ThemeManager;

public class LegalnoticeActivity extends AbstractKiOActivity implements WithHelp {

    /**
     * Only the body views are kept as fields, because specificCode fills them after setLayout; the
     * headers only get their font once, so they are held in locals.
     */
    TextView content1TextView;
    TextView content2TextView;
    TextView content3TextView;
    TextView content4TextView;
    TextView content5TextView;
    TextView content6TextView;
    TextView content7TextView;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        // Enter transition: this screen slides in from the right while the previous one leaves to
        // the left; leftActionBtnClick plays the mirror pair.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // ThemeManager maps the base layout id to the layout of the current theme. The returned
        // int goes straight to setContentView, so it must be a layout resource id.
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_legalnotice));

        TextView header1TextView = (TextView)findViewById(R.id.legalnotice_header1_text);
        // Every header uses the headline font and every content block the regular one. Keep new
        // sections in the same pattern.
        header1TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content1TextView = (TextView)findViewById(R.id.legalnotice_content1_text);
        content1TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header2TextView = (TextView)findViewById(R.id.legalnotice_header2_text);
        header2TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content2TextView = (TextView)findViewById(R.id.legalnotice_content2_text);
        content2TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header3TextView = (TextView)findViewById(R.id.legalnotice_header3_text);
        header3TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content3TextView = (TextView)findViewById(R.id.legalnotice_content3_text);
        content3TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header4TextView = (TextView)findViewById(R.id.legalnotice_header4_text);
        header4TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content4TextView = (TextView)findViewById(R.id.legalnotice_content4_text);
        content4TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header5TextView = (TextView)findViewById(R.id.legalnotice_header5_text);
        header5TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content5TextView = (TextView)findViewById(R.id.legalnotice_content5_text);
        content5TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header6TextView = (TextView)findViewById(R.id.legalnotice_header6_text);
        header6TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content6TextView = (TextView)findViewById(R.id.legalnotice_content6_text);
        content6TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView header7TextView = (TextView)findViewById(R.id.legalnotice_header7_text);
        header7TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        content7TextView = (TextView)findViewById(R.id.legalnotice_content7_text);
        content7TextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {
        // Each literal goes through Html.fromHtml, so <br> tags become line breaks and runs of
        // spaces collapse. Where a literal ends in spaces instead of <br>, the next phrase
        // continues on the same line.
        content1TextView.setText(Html.fromHtml(getContentPart1AsHTML()));
        content2TextView.setText(Html.fromHtml(getContentPart2AsHTML()));
        content3TextView.setText(Html.fromHtml(getContentPart3AsHTML()));
        content4TextView.setText(Html.fromHtml(getContentPart4AsHTML()));
        content5TextView.setText(Html.fromHtml(getContentPart5AsHTML()));
        content6TextView.setText(Html.fromHtml(getContentPart6AsHTML()));
        content7TextView.setText(Html.fromHtml(getContentPart7AsHTML()));

    }

    /**
     * The View parameter gives this method the signature Android expects of a click handler named
     * in a layout. overridePendingTransition is called right after finish, so the exit slides
     * right and reverses the enter animation.
     */
    public void leftActionBtnClick(View v) {
        finish();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    public int getHelpScreen() {
        // Uses the same theme lookup as setContentView, applied to this screen's help layout; the
        // int goes back to the WithHelp caller.
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_legalnotice);
    }

    /**
     * Text of the first section, which holds several lines of address and register data. Lines
     * split only where <br> appears; parts joined by spaces alone run together.
     */
    private String getContentPart1AsHTML() {
        return "  Musterverein Beispiel e.V. (MVB)<br>" +
                "  Musterstraße 1<br>" +
                "  12345 Musterstadt " +
                " Telefon: (01234)56 78 90-11/-12<br>" +
                "  Telefax: (01234)56 78 90 00<br>" +
                "  E-Mail: kontakt@musterverein.example " +
                " Vertretungsberechtigter:<br>" +
                "  Max Mustermann<br>" +
                "  Verantwortlich für den Inhalt gemäß § 55 Abs. 2 RStV:<br>" +
                "        Max Mustermann<br>" +
                "        Musterstraße 1<br>" +
                "        12345 Musterstadt   " +
                " Vereinsregister-Nummer: VR 12345,<br>" +
                "        Amtsgericht Musterstadt       " +
                " Mit Freistellungsbescheid des Finanzamts Musterstadt III vom 14.05.2012 ist MVB als gemeinnützig und mildtätig anerkannt.";
    }

    /**
     * Sections 2 and 3 are short plain-text lines with no markup, but they still pass through
     * Html.fromHtml like the others.
     */
    private String getContentPart2AsHTML() {
        return "Beispielagentur, Musterstadt";
    }

    private String getContentPart3AsHTML() {
        return "Musterstudio, Musterstadt";
    }

    /**
     * Fourth section: three labelled groups, each label followed by <br> and then its entries.
     */
    private String getContentPart4AsHTML() {
        return " " +
                " Sounds:<br>" +
                "        Tonschule GmbH, Musterstadt und Erika Musterfrau, Student des Institutes " +
                "         Daten Arzneimittel: <br>" +
                "       Datenanbieter GmbH, Musterstadt               " +
                " Schriften:<br>" +
                "        Jan Beispiel, Beispiel Fonts, Berlin<br>" +
                "        Lisa Probe, Berlin<br>" +
                "        Tom Platzhalter, Platzhalter Type, Athen";
    }

    /**
     * Sections 5 to 7 are continuous paragraphs with no tags, so Html.fromHtml yields one flowing
     * block for each.
     */
    private String getContentPart5AsHTML() {
        return "Die Inhalte unserer Seiten wurden mit größter Sorgfalt erstellt. Für die Richtigkeit, " +
                "Vollständigkeit und Aktualität der Inhalte können wir jedoch keine Gewähr übernehmen. " +
                "Als Diensteanbieter sind wir gemäß § 7 Absatz 1 TMG für eigene Inhalte auf diesen Seiten " +
                "nach den allgemeinen Gesetzen verantwortlich. Nach §§ 8 bis 10 TMG sind wir als Diensteanbieter " +
                "jedoch nicht verpflichtet, übermittelte oder gespeicherte fremde Informationen zu überwachen oder nach Umständen zu forschen, " +
                "die auf eine rechtswidrige Tätigkeit hinweisen. Verpflichtungen zur Entfernung oder Sperrung der Nutzung von Informationen nach den allgemeinen Gesetzen bleiben hiervon unberührt. " +
                "Eine diesbezügliche Haftung ist jedoch erst ab dem Zeitpunkt der Kenntnis einer konkreten Rechtsverletzung möglich. Bei Bekanntwerden von entsprechenden Rechtsverletzungen werden wir diese Inhalte umgehend entfernen.";
    }

    private String getContentPart6AsHTML() {
        return "Texte, Bilder, Grafiken sowie Gestaltung und Layout dieses Angebots sind urheberrechtlich geschützt. " +
                "Unerlaubte Verwendung, Reproduktion oder Weitergabe einzelner Inhalte oder kompletter Seiten werden " +
                "sowohl strafrechtlich als auch zivilrechtlich verfolgt.";
    }

    private String getContentPart7AsHTML() {
        return "Die Nutzung unseres Angebots ist in der Regel ohne Angabe personenbezogener Daten möglich. " +
                "Soweit Seiten personenbezogene Daten (beispielsweise Name, Anschrift oder E-Mail-Adressen) erhoben werden, " +
                "erfolgt dies, soweit möglich, stets auf freiwilliger Basis. Diese Daten werden ohne Ihre ausdrückliche Zustimmung " +
                "nicht an Dritte weitergegeben. Wir weisen darauf hin, dass die Datenübertragung im Internet (z.B. bei der Kommunikation per E-Mail) " +
                "Sicherheitslücken aufweisen kann. Ein lückenloser Schutz der Daten vor dem Zugriff durch Dritte ist nicht möglich.";
    }

}
