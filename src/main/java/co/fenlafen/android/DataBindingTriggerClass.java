/*
 * Empty class whose sole content is the BindingBuildInfo annotation.
 */
package co.fenlafen.android;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
