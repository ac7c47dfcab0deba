/*
 * Maps each match alert event to a sound name, read through getSoundName.
 */
package co.fenlafen.android.model;

public enum AlertSoundType {
    MATCH_MY_TEAM_GOAL("my_team_goal"),
    MATCH_STARTED("whistle_start"),
    MATCH_HALF_BREAK("whistle_half_break"),
    MATCH_FINISHED("whistle_ending");

    private final String soundName;

    AlertSoundType(String name) {
        this.soundName = name;
    }

    public String getSoundName() {
        return soundName;
    }
}
