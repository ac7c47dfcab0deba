package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Settings layer stored for a company, an organization type or the whole system, and the built-in
 * defaults read from R.raw.default_settings. All fields come from BaseSettings; equality covers
 * them, so Settings can tell when a layer really changed.
 */
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@IgnoreExtraProperties
public class CompanySettings extends BaseSettings {
}
