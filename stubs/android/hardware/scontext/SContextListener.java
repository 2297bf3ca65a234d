/*
 * Stand-in of the device's sensor hub (vendor platform), which can't be had here: what listens to
 * the reports of the contexts it registered for.
 */
package android.hardware.scontext;

public interface SContextListener {
    public void onSContextChanged(SContextEvent event);
}
