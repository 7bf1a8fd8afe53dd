package testutil;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's media sessions have no link from a controller to the session, so transport
 * controls reach nothing. This shadow hands custom actions to the session of the service under
 * test, as the platform does. Tests that use it name it in @Config(shadows = ...).
 */
@Implements(MediaController.TransportControls.class)
public class ShadowTransportControls {
    static MediaSession session;

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        ReflectionHelpers.callInstanceMethod(session, "dispatchCustomAction",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo("com.zenvitra.android", Process.myPid(), Process.myUid())),
                ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
    }
}
