/*
 * Holds a primary and a secondary ad unit. Nothing requires either to be set or the two to differ.
 */
package data.model;

public class AdUnitPair {

    private AdUnit primaryUnit;

    private AdUnit secondaryUnit;

    public AdUnit getSecondaryUnit() {
        return secondaryUnit;
    }

    public AdUnit getPrimaryUnit() {
        return primaryUnit;
    }

    public void setSecondaryUnit(final AdUnit secondaryUnit) {
        this.secondaryUnit = secondaryUnit;
    }

    public void setPrimaryUnit(final AdUnit primaryUnit) {
        this.primaryUnit = primaryUnit;
    }
}
