/*
 * Asks the device to open url through the MIDlet and returns false instead of throwing on any
 * exception.
 */
import javax.microedition.midlet.MIDlet;

public final class UrlLauncher
{
    public static final boolean openUrl(String url, MIDlet midlet)
    {
        try {
            return midlet.platformRequest(url);
        } catch (Exception ex) {
            return false;
        }
    }
}
