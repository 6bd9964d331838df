/*
 * Declares a factory hook taking a model class and creation extras.
 */
package app.factory;

import androidx.lifecycle.viewmodel.CreationExtras;

public interface ViewModelCreator {
    ViewModelCreator create(Class modelClass, CreationExtras extras);
}
