// Stand-in for the Adjust SDK's AdjustAttribution: the campaign fields the app reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;

    @Override
    public String toString() {
        return "network:" + network + " campaign:" + campaign + " adgroup:" + adgroup
                + " creative:" + creative + " fbInstallReferrer:" + fbInstallReferrer;
    }
}
