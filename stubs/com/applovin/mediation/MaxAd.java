// Stand-in for AppLovin MAX's MaxAd: a filled ad. No network fills it here, so the network name
// and revenue of the next ads are the ones the run sets with setFill, and setShowError makes the
// next show fail.
package com.applovin.mediation;

public class MaxAd {
    private static String sNetworkName = "StandIn";
    private static double sRevenue = 0.0;
    private static String sShowError = null;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;

    /**
     * Network name and revenue are taken from the values last given to setFill, not reported by a
     * network as in AppLovin MAX.
     */
    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = sNetworkName;
        this.revenue = sRevenue;
    }

    /** Run side: the network and revenue of the ads loaded from now on. */
    public static void setFill(String networkName, double revenue) {
        sNetworkName = networkName;
        sRevenue = revenue;
    }

    /** Run side: the next show fails with this message (null: shows succeed). */
    public static void setShowError(String message) {
        sShowError = message;
    }

    /** The pending show error, cleared once taken. */
    public static String takeShowError() {
        String error = sShowError;
        sShowError = null;
        return error;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }
}
