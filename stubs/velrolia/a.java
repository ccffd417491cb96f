/*
 * Stand-in for class a, code compiled into the MIDlet from outside the project. velrolia_2.startApp
 * creates it with the MIDlet and keeps no reference; nothing else tells what it does, so this
 * stand-in does nothing.
 */
package velrolia;

import javax.microedition.midlet.MIDlet;

public class a {
    public a(MIDlet midlet) {
    }
}
