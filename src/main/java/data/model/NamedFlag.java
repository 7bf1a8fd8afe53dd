/*
 * Pairs a text label with an on/off flag. The label stays null and the flag false until set.
 */
package data.model;

public class NamedFlag {

    private String label;
    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
