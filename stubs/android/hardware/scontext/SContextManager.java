/*
 * Stand-in of the device's sensor hub manager (vendor platform, system service "scontext"), which
 * can't be had here. It keeps the listeners registered per context type; dispatchSContextEvent is
 * the hub's side, handing a report to the listeners of its type.
 */
package android.hardware.scontext;

import java.util.concurrent.CopyOnWriteArrayList;

public class SContextManager {
    private final CopyOnWriteArrayList<Registration> mRegistrations = new CopyOnWriteArrayList<Registration>();

    private static final class Registration {
        final SContextListener listener;
        final int type;

        Registration(SContextListener listener, int type) {
            this.listener = listener;
            this.type = type;
        }
    }

    public boolean registerListener(SContextListener listener, int type) {
        for (Registration r : mRegistrations) {
            if (r.listener == listener && r.type == type) {
                return false;
            }
        }
        mRegistrations.add(new Registration(listener, type));
        return true;
    }

    public void unregisterListener(SContextListener listener) {
        for (Registration r : mRegistrations) {
            if (r.listener == listener) {
                mRegistrations.remove(r);
            }
        }
    }

    public void dispatchSContextEvent(SContextEvent event) {
        for (Registration r : mRegistrations) {
            if (r.type == event.scontext.getType()) {
                r.listener.onSContextChanged(event);
            }
        }
    }
}
