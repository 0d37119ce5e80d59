package theme;

public interface ThemeListener {
    void onThemeChanged();

    void onBackgroundChanged();
}
