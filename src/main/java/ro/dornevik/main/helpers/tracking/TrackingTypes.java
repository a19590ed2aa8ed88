/*
 * Holds the string keys that TrackingHelper sends. ScreenCategory names the screen or content a
 * hit belongs to, and ClickAction names the interaction; its only value is TAP.
 */
package ro.dornevik.main.helpers.tracking;

public class TrackingTypes {

    public enum ScreenCategory {

        PROFILE("profile"),
        EVENT("event"),
        OFFER("offer"),
        AD("ad"),

        HOME("home"),
        MENU("menu");

        /**
         * The lowercase key is what gets sent, not the enum constant's name.
         */
        private String key;

        private ScreenCategory(String key) {
            this.key = key;
        }
        public String getKey() {
            return this.key;
        }
    }

    public enum ClickAction {

        TAP("tap");

        private String key;
        private ClickAction(String key) {
            this.key = key;
        }
        public String getKey() {
            return this.key;
        }
    }
}
