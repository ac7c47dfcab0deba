/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package co.fenlafen.android.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
