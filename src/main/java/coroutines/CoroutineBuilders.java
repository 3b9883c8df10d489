package coroutines;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** Scope cancellation in the call form the app uses. */
public final class CoroutineBuilders {
    private CoroutineBuilders() {
    }

    public static void cancel(CoroutineScope scope, CancellationException cause) {
        CoroutineScopeKt.cancel(scope, cause);
    }
}
