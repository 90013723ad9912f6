// Stand-in for the game (stubs/): the selected language code, such as en_us or ru_ru.
package net.minecraft.client.resources.language;

public final class LanguageManager {

    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }
}
