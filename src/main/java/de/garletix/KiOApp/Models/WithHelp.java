/*
 * Lets an implementing type report the int id of its help screen.
 */
package de.garletix.KiOApp.Models;

public interface WithHelp {

    int getHelpScreen();

}
