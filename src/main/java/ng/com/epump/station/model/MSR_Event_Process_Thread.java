/*
 * Thread subclass that adds nothing, so starting it runs the default Thread run, which does
 * nothing.
 */
package ng.com.epump.station.model;

public class MSR_Event_Process_Thread extends Thread {
}
