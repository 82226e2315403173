package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which is not served: it shows and loads no ad. */
public class LoadAdError {
}
