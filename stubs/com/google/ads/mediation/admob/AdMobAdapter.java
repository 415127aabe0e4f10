// Stand-in for the ad service's AdMob adapter class: it only names whose network extras a request carries.
package com.google.ads.mediation.admob;

/**
 * Has no members, unlike the real adapter.
 */
public class AdMobAdapter {
}
