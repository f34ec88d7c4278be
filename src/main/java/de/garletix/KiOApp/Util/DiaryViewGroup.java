/*
 * Holds a title and a list of DiaryViewEntry items; the list reference is final but its contents
 * can change.
 */
package de.garletix.KiOApp.Util;

import java.util.ArrayList;
import java.util.List;

public class DiaryViewGroup {

    public String groupTitle;
    public final List<DiaryViewEntry> children = new ArrayList<DiaryViewEntry>();

    public DiaryViewGroup(String groupTitle) {
        this.groupTitle = groupTitle;
    }

}
