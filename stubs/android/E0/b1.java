// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class b1 extends Service {
    public abstract C0_2 onGetSession(A0_2 controllerInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
