/*
 * Builds view models by reflection, handing each one the Application and the InAppMessage given at
 * construction. A requested class must have a public constructor taking exactly (Application,
 * InAppMessage), or creation fails.
 */
package app.onboarding.screens;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.navigation.InAppMessage;

public final class InAppMessageViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * Kept in this subclass so that create can pass it to the reflected constructor.
     */
    private final Application application;

    private final InAppMessage inAppMessage;

    public InAppMessageViewModelFactory(Application application, InAppMessage inAppMessage) {
        super(application);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "application");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inAppMessage, "inAppMessage");
        this.application = application;
        this.inAppMessage = inAppMessage;
    }

    /**
     * Any failure in the try block is rethrown unchanged, not wrapped. That covers a null class, a
     * missing constructor, a constructor exception or a result that is not a ViewModel.
     */
    @Override
    public ViewModel create(Class modelClass) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(modelClass, "modelClass");
            // getConstructor finds public constructors only, and the parameter types must match
            // exactly; subtypes in the declaration are not found.
            Object viewModel = modelClass.getConstructor(new Class[] {Application.class, InAppMessage.class}).newInstance(new Object[]{application, inAppMessage});
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModel, "newInstance(...)");
            return (ViewModel) viewModel;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
