// Stand-in for Google's ads SDK, which is not served here: a listener with no events of its own.
package com.google.android.gms.ads;

public abstract class AdListener {
}
