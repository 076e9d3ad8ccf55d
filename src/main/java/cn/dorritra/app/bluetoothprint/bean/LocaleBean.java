/*
 * Carries a language's display name and number. BaseActivity receives it from EventBus in onEvent
 * on the main thread, so a posted instance reaches every activity registered between onCreate and
 * onDestroy.
 */
package cn.dorritra.app.bluetoothprint.bean;

public class LocaleBean {

    /**
     * Takes the display name first and the number second.
     */
    public LocaleBean(String languagena, String languageno) {
        this.languagena = languagena;
        this.languageno = languageno;
    }

    /**
     * languageno : 001
     * languagena : English
     */

    private String languagena;
    private String languageno;

    public String getLanguagena() {
        return languagena;
    }

    public void setLanguagena(String languagena) {
        this.languagena = languagena;
    }

    public String getLanguageno() {
        return languageno;
    }

    public void setLanguageno(String languageno) {
        this.languageno = languageno;
    }
}
