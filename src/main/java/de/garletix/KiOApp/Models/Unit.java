package de.garletix.KiOApp.Models;

/**
 * Einheit einer Einnahmezeit; gespeichert wird name(), angezeigt getName().
 */
public enum Unit {
    TABLETTE("Tablette"),
    MG("mg"),
    ML("ml"),
    Tropfen("Tropfen"),
    G("g"),
    HUB("Hub"),
    IE("I.E."),
    BEUTEL("Beutel");

    private final String name;

    Unit(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
