/*
 * Subclasses the androidx FileProvider unchanged, giving the app its own provider class.
 */
package by.evrodor.movies;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
