/*
 * Two argument-free callbacks, for pressure unit and background changes.
 */
package theme;

public interface ThemeListener {
    void onPressureUnitChanged();

    void onBackgroundChanged();
}
