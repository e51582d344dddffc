/*
 * Supplies a country value for callers that need one.
 */
package app.custom;

public interface RegionSource {
    String getCountry();
}
