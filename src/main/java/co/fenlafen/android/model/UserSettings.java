package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The user's own settings layer (userData/settings), the most specific one that Settings consults
 * before the company, org type, system and default layers. All fields come from BaseSettings.
 */
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@IgnoreExtraProperties
public class UserSettings extends BaseSettings {
}
