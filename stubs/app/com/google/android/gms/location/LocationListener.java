// Stand-in for Google Play services' LocationListener: fused locations come from Android's own
// LocationManager here, so the listener is one of Android's.
package com.google.android.gms.location;

public interface LocationListener extends android.location.LocationListener {
}
