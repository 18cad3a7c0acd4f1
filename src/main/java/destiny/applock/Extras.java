/*
 * Holds constants shared across screens: the name of the preferences file that keeps the first-run
 * flag, and the ad unit ids.
 */
package destiny.applock;

/**
 * Names shared by the screens: the preferences file of the first-run flag "gm", and the ad unit ids.
 */
public class Extras {
    public static final String P_Name = "destiny_applock_extras";
    public static final String Banner = "ca-app-pub-0000000000000000/0000000000";
    public static final String Interstitial = "ca-app-pub-0000000000000000/0000000001";
}
