/*
 * Picks the layout, drawable and style resource ids, fonts and main colour that match the app's
 * chosen design, and holds the chosen melody. One lazily created instance reads the design and the
 * melody from SettingsDAO once. It then fills three static lookup maps: fonts keyed by design and
 * text area, and layouts, drawables and styles keyed by design and the kids resource id. The
 * getters take a kids resource id or an area constant, put the current design number in front of
 * it, and return the mapped value; on a miss they show a Toast and fall back to a kids entry.
 * changeTheme and changeMelody only swap the in-memory values, so later lookups follow the new
 * design without rebuilding any map.
 */
package de.garletix.KiOApp.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;

import java.util.HashMap;

public class ThemeManager {

	/**
	 * Design numbers, read from Settings.getDesign and used as the first part of every map key,
	 * for example "2_" for the clear design. Only these three values have entries in the maps, so
	 * any other design number makes every lookup miss.
	 */
	public static final int THEME_KIDS = 0;
	public static final int THEME_COOL = 1;
	public static final int THEME_CLEAR = 2;

	/**
	 * Text areas for getFont. Together with HEADLINE and SUB_HEADLINE they give the four key
	 * suffixes 0 to 3, and initFontMap fills all four for every design.
	 */
	public static final int CONTENT_BOLD = 2;
	public static final int CONTENT_REGULAR = 1;
	/**
	 * An area of its own, so the sub-headline font is kept under "<theme>_3" beside the headline
	 * font under "<theme>_0".
	 */
	public static final int SUB_HEADLINE = 3;
	public static final int HEADLINE = 0;

	/**
	 * Raw sound resource ids. actualMelody holds whatever Settings.getMelody or changeMelody
	 * supplied, and this class never checks it against these four values.
	 */
	public static final int MELODY_DEFAULT =  R.raw.tritone;
	public static final int MELODY_YOUNGSTER =  R.raw.youngster;
	public static final int MELODY_GROWNUP =  R.raw.grownup;
	public static final int MELODY_KIDS =  R.raw.kid;
	
	/**
	 * The sole instance, created by the first successful getInstance call. The shown code never
	 * resets it, so it lives for the rest of the process.
	 */
	private static ThemeManager instance;
	
	/**
	 * Current design number. It becomes the key prefix in getView, getStyle and getFont, and it
	 * picks the branch in getMainColor.
	 */
	private int actualTheme;
	/**
	 * Current melody resource id. It is only stored and returned here, never used for a lookup.
	 */
	private int actualMelody;

	/**
	 * Maps "<design>_<kids layout or drawable id>" to that design's own resource id. The map is
	 * static but is filled by the constructor, so it is built once through the singleton.
	 */
	private static HashMap<String,Integer> views;
	/**
	 * Maps "<design>_<area>" to a loaded Typeface, holding twelve entries: three designs times
	 * four areas.
	 */
	private static HashMap<String,Typeface> typefaces;
	/**
	 * Maps "<design>_<kids style id>" to that design's own style id.
	 */
	private static HashMap<String,Integer> styles;

	/**
	 * Reads the saved design and melody first, then builds the maps. The three init calls do not
	 * depend on the settings values or on each other, so the entries for every design are built,
	 * not only the current one. That is what lets changeTheme switch designs without any rebuild.
	 */
	private ThemeManager(Context context)
	{
		Settings settings = SettingsDAO.getInstance(context).get();
		// The stored design is taken as it is. A value outside 0..2 is not corrected here, and it
		// makes every later lookup fall back to the kids entries.
		actualTheme = settings.getDesign();
		actualMelody = settings.getMelody();

		// createFromAsset throws when an asset cannot be read. The constructor then fails before
		// the assignment in getInstance, so instance stays null and the next getInstance call
		// tries again.
		initFontMap(context);
		initViewMap();
		initStyleMap();
		
	}
	
	public int getActualTheme() {
		return actualTheme;
	}

	public int getActualMelody() {
		return actualMelody;
	}

	/**
	 * Creates the manager on the first call only. Later calls ignore their Context and return the
	 * same object, so the settings are read once, and a design saved afterwards reaches this
	 * object only through changeTheme.
	 */
	public static ThemeManager getInstance(Context context) {
		if(instance == null)
		{
			instance = new ThemeManager(context);
		}
		return instance;
	}
	
	/**
	 * Only replaces the in-memory design; nothing here writes it to SettingsDAO. Any int is
	 * accepted. The next getView, getStyle, getFont or getMainColor call uses the new prefix, and
	 * a value outside 0..2 makes those lookups miss, while getMainColor returns -1.
	 */
	public void changeTheme(int theme)
	{		
		actualTheme = theme; 		
	}
	/**
	 * Only replaces the stored melody id; nothing here writes it back to the settings.
	 */
	public void changeMelody(int melody)
	{
		actualMelody = melody;
	}
	/**
	 * Returns the typeface for the current design and the given area, showing a Toast on a miss
	 * before the fallback. Each call builds a fresh key string, so a change made by changeTheme
	 * takes effect on the very next call.
	 */
	public Typeface getFont(Context context, int area)
        {
          // Keys are "<theme>_<area>", so the cool theme with CONTENT_BOLD looks up "1_2". An area
          // outside 0..3 or an unknown theme misses and falls through to the fallback below.
          Typeface tfReference = typefaces.get(actualTheme + "_" + area);
          // The fallback is the kids regular content font under key "0_1", which initFontMap
          // always fills. This method can therefore return null only if that entry is removed from
          // initFontMap.
          if(tfReference == null)
          {
              // The Toast is why every getter takes a Context. It appears once for each missed
              // lookup, so a loop over unknown keys shows it over and over.
              Toast.makeText(context, "Can´t found Font", Toast.LENGTH_LONG).show();
              tfReference = typefaces.get(THEME_KIDS + "_" + CONTENT_REGULAR);
          }
          return tfReference;
        
        }

    /**
     * Returns a colour resource id, not a colour value, so the caller has to resolve it through
     * Resources. Trace: design 1 fails the THEME_KIDS test, matches THEME_COOL and gives
     * R.color.cool_theme_background. Design 7 matches none of the three and yields -1, which is
     * not a valid resource id.
     */
    public int getMainColor() {
        return (actualTheme == THEME_KIDS) ? R.color.kids_theme_background :
                    (actualTheme == THEME_COOL) ? R.color.cool_theme_background :
                            (actualTheme == THEME_CLEAR)  ? R.color.clear_theme_background : -1;
    }

    /**
     * Maps a kids layout or drawable id to the current design's equivalent. With design 1 and
     * R.layout.kids_main, the key is "1_" followed by that id and the result is
     * R.layout.cool_main. With design 0 the same id maps to itself. Drawable ids come through here
     * too, because initViewMap stores them in the same map.
     */
    public int getView(Context context, int kidsView)
    {
      int viewReferenz;
      // The value is read as an Integer so that a miss shows up as null before any unboxing.
      Integer viewReferenzInteger = views.get(actualTheme + "_" + kidsView);
      if(viewReferenzInteger == null)
      {
        Toast.makeText(context, "Can´t found View", Toast.LENGTH_LONG).show();
        // Falls back to the kids main layout whatever kind of id was asked for, so a missed
        // drawable request still gets a layout id. The key "0_" plus kids_main must stay in
        // initViewMap, or get returns null here and unboxing it throws a NullPointerException.
        viewReferenz = views.get(THEME_KIDS + "_" + R.layout.kids_main);
      }
      else
      {
        viewReferenz = viewReferenzInteger;  
      }
      return viewReferenz;

    }
    
    /**
     * Uses the same scheme as getView, but for text styles. Only Kids_TextView_Text_Big and
     * Kids_TextView_Text_Normal are keys, so design 2 with Kids_TextView_Text_Big returns
     * Clear_TextView_Text_Big, and any other style id misses.
     */
    public int getStyle(Context context, int kidsStyle)
    {
        int styleReferenz;
        Integer styleReferenzInteger = styles.get(actualTheme + "_" + kidsStyle);
        if(styleReferenzInteger == null)
        {
          Toast.makeText(context, "Can´t found Style", Toast.LENGTH_LONG).show();
          // Falls back to the kids normal text style. Its key must stay in initStyleMap, or the
          // null result fails on unboxing.
          styleReferenz = styles.get(THEME_KIDS + "_" + R.style.Kids_TextView_Text_Normal);
        }
        else
        {
          styleReferenz = styleReferenzInteger;  
        }
        return styleReferenz;

    }

    private void initStyleMap()
    {
      // Two styles per design, six entries in all. The kids entries map to themselves, so design 0
      // goes through the same lookup as the others.
      styles = new HashMap<String, Integer>();
      
      styles.put(THEME_KIDS+"_"+R.style.Kids_TextView_Text_Big , R.style.Kids_TextView_Text_Big);
      styles.put(THEME_KIDS+"_"+R.style.Kids_TextView_Text_Normal, R.style.Kids_TextView_Text_Normal);

      // The cool and clear keys still use the kids style ids, because getStyle is always asked
      // with a kids id and only the prefix changes.
      styles.put(THEME_COOL+"_"+R.style.Kids_TextView_Text_Big, R.style.Cool_TextView_Text_Big);
      styles.put(THEME_COOL+"_"+R.style.Kids_TextView_Text_Normal, R.style.Cool_TextView_Text_Normal);

      styles.put(THEME_CLEAR+"_"+R.style.Kids_TextView_Text_Big, R.style.Clear_TextView_Text_Big);
      styles.put(THEME_CLEAR+"_"+R.style.Kids_TextView_Text_Normal, R.style.Clear_TextView_Text_Normal);

    }
    
    
	/**
	 * Loads every theme's fonts from assets up front, twelve createFromAsset calls. Some of them
	 * read the same file, and each call yields its own Typeface. The keys are "<theme>_<area>".
	 */
	private void initFontMap(Context context)
	{
	  // Replaces the static map. A second construction would drop the Typefaces loaded the first
	  // time and load all twelve again.
	  typefaces = new HashMap<String, Typeface>();
    	//Kids Design
	  Typeface kids_headline = Typeface.createFromAsset(context.getResources().getAssets(), "MikadoBlack.ttf");
	  // Every design below fills all four areas: HEADLINE 0, CONTENT_REGULAR 1, CONTENT_BOLD 2 and
	  // SUB_HEADLINE 3. A new design needs all four, or its getFont calls fall back to the kids
	  // regular font with a Toast.
	  typefaces.put(THEME_KIDS + "_" + HEADLINE, kids_headline);

	  Typeface kids_sub_headline = Typeface.createFromAsset(context.getResources().getAssets(), "MikadoBold.ttf");
	  typefaces.put(THEME_KIDS + "_" + SUB_HEADLINE, kids_sub_headline);
	  
	  Typeface kids_content_regular = Typeface.createFromAsset(context.getResources().getAssets(), "MikadoMedium.ttf");
	  typefaces.put(THEME_KIDS + "_" + CONTENT_REGULAR, kids_content_regular);

	  // The kids bold content font reads the same file as the kids headline, so the two areas look
	  // the same in this design while staying separate entries.
	  Typeface kids_content_bold = Typeface.createFromAsset(context.getResources().getAssets(), "MikadoBlack.ttf");
      typefaces.put(THEME_KIDS + "_" + CONTENT_BOLD, kids_content_bold);
	  
      //Cool Design
      Typeface cool_headline = Typeface.createFromAsset(context.getResources().getAssets(), "quadonMedium.ttf");
	  typefaces.put(THEME_COOL + "_" + HEADLINE, cool_headline);
	  
	  // Headline and sub-headline read one file in the cool design, so only the two content areas
	  // differ from them.
	  Typeface cool_sub_headline = Typeface.createFromAsset(context.getResources().getAssets(), "quadonMedium.ttf");
	  typefaces.put(THEME_COOL + "_" + SUB_HEADLINE, cool_sub_headline);
	  
	  Typeface cool_content_regular = Typeface.createFromAsset(context.getResources().getAssets(), "quadon.ttf");
	  typefaces.put(THEME_COOL + "_" + CONTENT_REGULAR, cool_content_regular);
	  
	  Typeface cool_content_bold = Typeface.createFromAsset(context.getResources().getAssets(), "quadonBold.ttf");
      typefaces.put(THEME_COOL + "_" + CONTENT_BOLD, cool_content_bold);
      
      //Clear Design
      Typeface clear_headline = Typeface.createFromAsset(context.getResources().getAssets(), "PFDinTextCondPro-Medium.ttf");
      typefaces.put(THEME_CLEAR + "_" + HEADLINE, clear_headline);
    
      // In the clear design the headline, sub-headline and bold content all read the Medium file;
      // only the regular content area uses a different one.
      Typeface clear_sub_headline = Typeface.createFromAsset(context.getResources().getAssets(), "PFDinTextCondPro-Medium.ttf");
      typefaces.put(THEME_CLEAR + "_" + SUB_HEADLINE, clear_sub_headline);
    
      Typeface clear_content_regular = Typeface.createFromAsset(context.getResources().getAssets(), "PFDinTextCondPro-Regular.ttf");
      typefaces.put(THEME_CLEAR + "_" + CONTENT_REGULAR, clear_content_regular);
    
      Typeface clear_content_bold = Typeface.createFromAsset(context.getResources().getAssets(), "PFDinTextCondPro-Medium.ttf");
      typefaces.put(THEME_CLEAR + "_" + CONTENT_BOLD, clear_content_bold);

	 
	}
    
	private void initViewMap()
	{
		// Layouts and drawables share this map. Android resource ids encode their resource type,
		// so a layout id and a drawable id never produce the same key.
		views = new HashMap<String, Integer>();
		
		//Kids Design
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_contact_editor, R.layout.kids_activity_contact_editor);

        views.put(THEME_KIDS+"_"+R.layout.kids_menu_level_1, R.layout.kids_menu_level_1);
        views.put(THEME_KIDS+"_"+R.layout.kids_menu_level_2, R.layout.kids_menu_level_2);
		views.put(THEME_KIDS+"_"+R.layout.kids_main, R.layout.kids_main);

		// Activity layouts. Each key added here also needs a cool and a clear entry, or those
		// designs fall back to kids_main.
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_add_medical, R.layout.kids_activity_add_medical);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_add_takingschedule, R.layout.kids_activity_add_takingschedule);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_designselector, R.layout.kids_activity_designselector);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_legalnotice, R.layout.kids_activity_legalnotice);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_medical_list, R.layout.kids_activity_medical_list);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_melodyselector, R.layout.kids_activity_melodyselector);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_scanbarcode, R.layout.kids_activity_scanbarcode);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_barcodescanned, R.layout.kids_activity_barcodescanned);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_settings, R.layout.kids_activity_settings);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_takingschedule_list, R.layout.kids_activity_takingschedule_list);
		views.put(THEME_KIDS+"_"+R.layout.kids_activity_takingtime, R.layout.kids_activity_takingtime);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_camera, R.layout.kids_activity_camera);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_disclaimer, R.layout.kids_activity_disclaimer);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_saved, R.layout.kids_activity_saved);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_exported, R.layout.kids_activity_exported);
        // List item and row layouts go through the same map as whole-screen layouts, since getView
        // does not tell them apart.
        views.put(THEME_KIDS + "_" + R.layout.kids_medical_list_item, R.layout.kids_medical_list_item);
        views.put(THEME_KIDS + "_" + R.layout.kids_activity_notification, R.layout.kids_activity_notification);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_guardian, R.layout.kids_activity_guardian);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_add_guardian, R.layout.kids_activity_add_guardian);
		views.put(THEME_KIDS + "_" + R.layout.kids_activity_diary_list, R.layout.kids_activity_diary_list);
        views.put(THEME_KIDS + "_" + R.layout.kids_activity_add_diary_entry, R.layout.kids_activity_add_diary_entry);
        views.put(THEME_KIDS + "_" + R.layout.kids_activity_particularity, R.layout.kids_activity_particularity);
        views.put(THEME_KIDS + "_" + R.layout.kids_activity_export_diaryentries, R.layout.kids_activity_export_diaryentries);
        views.put(THEME_KIDS + "_" + R.layout.kids_diary_listview_row, R.layout.kids_diary_listview_row);
        views.put(THEME_KIDS + "_" + R.layout.kids_diary_listview_griditem, R.layout.kids_diary_listview_griditem);
        // Drawables start here. getView returns them like layouts, but on a miss its fallback is
        // still the kids_main layout id.
        views.put(THEME_KIDS + "_" + R.drawable.kids_listitem_selected_background, R.drawable.kids_listitem_selected_background);
        views.put(THEME_KIDS + "_" + R.drawable.kids_guardian_default_guardian_picture, R.drawable.kids_guardian_default_guardian_picture);

        // Help layouts. The _empty variants are separate keys and need their own entries in every
        // design block.
        views.put(THEME_KIDS + "_" + R.layout.kids_help_main, R.layout.kids_help_main);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_add_medical, R.layout.kids_help_activity_add_medical);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_add_takingschedule, R.layout.kids_help_activity_add_takingschedule);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_designselector, R.layout.kids_help_activity_designselector);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_legalnotice, R.layout.kids_help_activity_legalnotice);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_medical_list, R.layout.kids_help_activity_medical_list);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_medical_list_empty, R.layout.kids_help_activity_medical_list_empty);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_melodyselector, R.layout.kids_help_activity_melodyselector);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_scanbarcode, R.layout.kids_help_activity_scanbarcode);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_settings, R.layout.kids_help_activity_settings);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_takingschedule_list, R.layout.kids_help_activity_takingschedule_list);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_takingschedule_list_empty, R.layout.kids_help_activity_takingschedule_list_empty);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_takingtime, R.layout.kids_help_activity_takingtime);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_notification, R.layout.kids_help_activity_notification);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_camera, R.layout.kids_help_activity_camera);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_diary_list, R.layout.kids_help_activity_diary_list);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_diary_list_empty, R.layout.kids_help_activity_diary_list_empty);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_add_diary_entry, R.layout.kids_help_activity_add_diary_entry);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_particularity, R.layout.kids_help_activity_particularity);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_diary_export, R.layout.kids_help_activity_diary_export);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_guardian_empty, R.layout.kids_help_activity_guardian_empty);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_guardian_request_sended, R.layout.kids_help_activity_guardian_request_sended);
        views.put(THEME_KIDS + "_" + R.layout.kids_help_activity_guardian_add_guardian, R.layout.kids_help_activity_guardian_add_guardian);

        // The action bar background, list image, arrow and delete drawables, keyed like the
        // layouts.
        views.put(THEME_KIDS + "_" + R.drawable.kids_actionbar_background, R.drawable.kids_actionbar_background);
        views.put(THEME_KIDS + "_" + R.drawable.kids_listimage, R.drawable.kids_listimage);
        views.put(THEME_KIDS + "_" + R.drawable.kids_arrow, R.drawable.kids_arrow);
        views.put(THEME_KIDS + "_" + R.drawable.kids_delete, R.drawable.kids_delete);

        views.put(THEME_KIDS + "_" + R.drawable.kids_image_placeholder, R.drawable.kids_image_placeholder);



		// Weekday drawables come in pairs, a plain one and a _selected one. Both keys must be
		// present in every design block, or the missing one falls back to a layout id.
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_mo, R.drawable.kids_days_mo);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_mo_selected, R.drawable.kids_days_mo_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_di, R.drawable.kids_days_di);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_di_selected, R.drawable.kids_days_di_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_mi, R.drawable.kids_days_mi);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_mi_selected, R.drawable.kids_days_mi_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_do, R.drawable.kids_days_do);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_do_selected, R.drawable.kids_days_do_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_fr, R.drawable.kids_days_fr);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_fr_selected, R.drawable.kids_days_fr_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_sa, R.drawable.kids_days_sa);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_sa_selected, R.drawable.kids_days_sa_selected);

		views.put(THEME_KIDS + "_" + R.drawable.kids_days_so, R.drawable.kids_days_so);
		views.put(THEME_KIDS + "_" + R.drawable.kids_days_so_selected, R.drawable.kids_days_so_selected);

		//Cool Design
        views.put(THEME_COOL+"_"+R.layout.kids_menu_level_1, R.layout.cool_menu_level_1);
        views.put(THEME_COOL+"_"+R.layout.kids_menu_level_2, R.layout.cool_menu_level_2);
        views.put(THEME_COOL+"_"+R.layout.kids_main, R.layout.cool_main);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_add_medical, R.layout.cool_activity_add_medical);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_add_takingschedule, R.layout.cool_activity_add_takingschedule);
		// The cool key for the contact editor maps to the kids contact editor layout, so the cool
		// design gets the kids layout for that screen.
		views.put(THEME_COOL + "_" + R.layout.kids_activity_contact_editor, R.layout.kids_activity_contact_editor);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_designselector, R.layout.cool_activity_designselector);
		views.put(THEME_COOL + "_" + R.layout.kids_activity_legalnotice, R.layout.cool_activity_legalnotice);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_medical_list, R.layout.cool_activity_medical_list);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_melodyselector, R.layout.cool_activity_melodyselector);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_scanbarcode, R.layout.cool_activity_scanbarcode);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_barcodescanned, R.layout.cool_activity_barcodescanned);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_settings, R.layout.cool_activity_settings);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_takingschedule_list, R.layout.cool_activity_takingschedule_list);
		views.put(THEME_COOL+"_"+R.layout.kids_activity_takingtime, R.layout.cool_activity_takingtime);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_camera, R.layout.cool_activity_camera);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_disclaimer, R.layout.cool_activity_disclaimer);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_saved, R.layout.cool_activity_saved);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_exported, R.layout.cool_activity_exported);
        views.put(THEME_COOL + "_" + R.layout.kids_medical_list_item, R.layout.cool_medical_list_item);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_notification, R.layout.cool_activity_notification);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_guardian, R.layout.cool_activity_guardian);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_add_guardian, R.layout.cool_activity_add_guardian);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_diary_list, R.layout.cool_activity_diary_list);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_add_diary_entry, R.layout.cool_activity_add_diary_entry);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_particularity, R.layout.cool_activity_particularity);
        views.put(THEME_COOL + "_" + R.layout.kids_activity_export_diaryentries, R.layout.cool_activity_export_diaryentries);
        views.put(THEME_COOL + "_" + R.layout.kids_diary_listview_row, R.layout.cool_diary_listview_row);
        views.put(THEME_COOL + "_" + R.layout.kids_diary_listview_griditem, R.layout.cool_diary_listview_griditem);
        // Drawables among the cool entries, keyed by the kids drawable ids just as in the kids
        // block.
        views.put(THEME_COOL + "_" + R.drawable.kids_listitem_selected_background, R.drawable.cool_listitem_selected_background);
        views.put(THEME_COOL + "_" + R.drawable.kids_guardian_default_guardian_picture, R.drawable.cool_guardian_default_guardian_picture);

        views.put(THEME_COOL + "_" + R.layout.kids_help_main, R.layout.cool_help_main);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_add_medical, R.layout.cool_help_activity_add_medical);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_add_takingschedule, R.layout.cool_help_activity_add_takingschedule);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_designselector, R.layout.cool_help_activity_designselector);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_legalnotice, R.layout.cool_help_activity_legalnotice);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_medical_list, R.layout.cool_help_activity_medical_list);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_medical_list_empty, R.layout.cool_help_activity_medical_list_empty);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_melodyselector, R.layout.cool_help_activity_melodyselector);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_scanbarcode, R.layout.cool_help_activity_scanbarcode);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_settings, R.layout.cool_help_activity_settings);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_takingschedule_list, R.layout.cool_help_activity_takingschedule_list);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_takingschedule_list_empty, R.layout.cool_help_activity_takingschedule_list_empty);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_takingtime, R.layout.cool_help_activity_takingtime);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_notification, R.layout.cool_help_activity_notification);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_camera, R.layout.cool_help_activity_camera);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_diary_list, R.layout.cool_help_activity_diary_list);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_diary_list_empty, R.layout.cool_help_activity_diary_list_empty);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_add_diary_entry, R.layout.cool_help_activity_add_diary_entry);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_particularity, R.layout.cool_help_activity_particularity);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_guardian_empty, R.layout.cool_help_activity_guardian_empty);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_guardian_request_sended, R.layout.cool_help_activity_guardian_request_sended);
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_guardian_add_guardian, R.layout.cool_help_activity_guardian_add_guardian);

        // The cool action bar background and icons, translated from their kids keys.
        views.put(THEME_COOL + "_" + R.drawable.kids_actionbar_background, R.drawable.cool_actionbar_background);
        views.put(THEME_COOL + "_" + R.drawable.kids_listimage, R.drawable.cool_listimage);
        views.put(THEME_COOL + "_" + R.drawable.kids_arrow, R.drawable.cool_arrow);
        views.put(THEME_COOL + "_" + R.drawable.kids_delete, R.drawable.cool_delete);

        views.put(THEME_COOL + "_" + R.drawable.kids_image_placeholder, R.drawable.cool_image_placeholder);

        // Placed after the drawables, unlike in the kids block. A HashMap ignores insertion order,
        // so only the key's presence matters.
        views.put(THEME_COOL + "_" + R.layout.kids_help_activity_diary_export, R.layout.cool_help_activity_diary_export);

        // The cool weekday pairs, each plain and _selected kids key mapped to its cool
        // counterpart.
        views.put(THEME_COOL + "_" + R.drawable.kids_days_mo, R.drawable.cool_days_mo);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_mo_selected, R.drawable.cool_days_mo_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_di, R.drawable.cool_days_di);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_di_selected, R.drawable.cool_days_di_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_mi, R.drawable.cool_days_mi);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_mi_selected, R.drawable.cool_days_mi_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_do, R.drawable.cool_days_do);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_do_selected, R.drawable.cool_days_do_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_fr, R.drawable.cool_days_fr);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_fr_selected, R.drawable.cool_days_fr_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_sa, R.drawable.cool_days_sa);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_sa_selected, R.drawable.cool_days_sa_selected);

        views.put(THEME_COOL + "_" + R.drawable.kids_days_so, R.drawable.cool_days_so);
        views.put(THEME_COOL + "_" + R.drawable.kids_days_so_selected, R.drawable.cool_days_so_selected);

        //Clear Design
        views.put(THEME_CLEAR+"_"+R.layout.kids_menu_level_1, R.layout.clear_menu_level_1);
        views.put(THEME_CLEAR+"_"+R.layout.kids_menu_level_2, R.layout.clear_menu_level_2);
        views.put(THEME_CLEAR+"_"+R.layout.kids_main, R.layout.clear_main);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_add_medical, R.layout.clear_activity_add_medical);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_add_takingschedule, R.layout.clear_activity_add_takingschedule);
        // As in the cool block, the contact editor key maps to the kids layout, so the clear
        // design gets the kids layout for it.
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_contact_editor, R.layout.kids_activity_contact_editor);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_designselector, R.layout.clear_activity_designselector);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_legalnotice, R.layout.clear_activity_legalnotice);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_medical_list, R.layout.clear_activity_medical_list);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_melodyselector, R.layout.clear_activity_melodyselector);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_scanbarcode, R.layout.clear_activity_scanbarcode);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_barcodescanned, R.layout.clear_activity_barcodescanned);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_settings, R.layout.clear_activity_settings);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_takingschedule_list, R.layout.clear_activity_takingschedule_list);
        views.put(THEME_CLEAR+"_"+R.layout.kids_activity_takingtime, R.layout.clear_activity_takingtime);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_camera, R.layout.clear_activity_camera);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_disclaimer, R.layout.clear_activity_disclaimer);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_saved, R.layout.clear_activity_saved);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_exported, R.layout.clear_activity_exported);
        views.put(THEME_CLEAR + "_" + R.layout.kids_medical_list_item, R.layout.clear_medical_list_item);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_notification, R.layout.clear_activity_notification);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_guardian, R.layout.clear_activity_guardian);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_add_guardian, R.layout.clear_activity_add_guardian);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_diary_list, R.layout.clear_activity_diary_list);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_add_diary_entry, R.layout.clear_activity_add_diary_entry);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_particularity, R.layout.clear_activity_particularity);
        views.put(THEME_CLEAR + "_" + R.layout.kids_activity_export_diaryentries, R.layout.clear_activity_export_diaryentries);
        views.put(THEME_CLEAR + "_" + R.layout.kids_diary_listview_row, R.layout.clear_diary_listview_row);
        views.put(THEME_CLEAR + "_" + R.layout.kids_diary_listview_griditem, R.layout.clear_diary_listview_griditem);
        // Clear drawables mixed into the layout entries, keyed by the kids drawable ids.
        views.put(THEME_CLEAR + "_" + R.drawable.kids_listitem_selected_background, R.drawable.clear_listitem_selected_background);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_guardian_default_guardian_picture, R.drawable.clear_guardian_default_guardian_picture);
        
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_main, R.layout.clear_help_main);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_add_medical, R.layout.clear_help_activity_add_medical);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_add_takingschedule, R.layout.clear_help_activity_add_takingschedule);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_designselector, R.layout.clear_help_activity_designselector);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_legalnotice, R.layout.clear_help_activity_legalnotice);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_medical_list, R.layout.clear_help_activity_medical_list);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_medical_list_empty, R.layout.clear_help_activity_medical_list_empty);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_melodyselector, R.layout.clear_help_activity_melodyselector);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_scanbarcode, R.layout.clear_help_activity_scanbarcode);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_settings, R.layout.clear_help_activity_settings);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_takingschedule_list, R.layout.clear_help_activity_takingschedule_list);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_takingschedule_list_empty, R.layout.clear_help_activity_takingschedule_list_empty);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_takingtime, R.layout.clear_help_activity_takingtime);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_notification, R.layout.clear_help_activity_notification);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_camera, R.layout.clear_help_activity_camera);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_diary_list, R.layout.clear_help_activity_diary_list);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_diary_list_empty, R.layout.clear_help_activity_diary_list_empty);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_add_diary_entry, R.layout.clear_help_activity_add_diary_entry);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_particularity, R.layout.clear_help_activity_particularity);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_guardian_empty, R.layout.clear_help_activity_guardian_empty);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_guardian_request_sended, R.layout.clear_help_activity_guardian_request_sended);
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_guardian_add_guardian, R.layout.clear_help_activity_guardian_add_guardian);

        // The clear action bar background and icons.
        views.put(THEME_CLEAR + "_" + R.drawable.kids_actionbar_background, R.drawable.clear_actionbar_background);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_listimage, R.drawable.clear_listimage);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_arrow, R.drawable.clear_arrow);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_delete, R.drawable.clear_delete);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_image_placeholder, R.drawable.clear_image_placeholder);
        
        // As in the cool block, its late place in the list has no effect on lookups.
        views.put(THEME_CLEAR + "_" + R.layout.kids_help_activity_diary_export, R.layout.clear_help_activity_diary_export);

        // The clear weekday pairs, plain and _selected, mirroring the other two blocks.
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_mo, R.drawable.clear_days_mo);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_mo_selected, R.drawable.clear_days_mo_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_di, R.drawable.clear_days_di);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_di_selected, R.drawable.clear_days_di_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_mi, R.drawable.clear_days_mi);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_mi_selected, R.drawable.clear_days_mi_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_do, R.drawable.clear_days_do);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_do_selected, R.drawable.clear_days_do_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_fr, R.drawable.clear_days_fr);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_fr_selected, R.drawable.clear_days_fr_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_sa, R.drawable.clear_days_sa);
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_sa_selected, R.drawable.clear_days_sa_selected);

        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_so, R.drawable.clear_days_so);
        // Last entry. A kids id added to the kids block without cool and clear entries makes
        // getView show a Toast and return kids_main for those two designs.
        views.put(THEME_CLEAR + "_" + R.drawable.kids_days_so_selected, R.drawable.clear_days_so_selected);

	}
	
}
