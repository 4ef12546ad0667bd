/* Stand-in for the ZMAD ad SDK's AdManager (not served by any registry here): a field type only. */
package com.ZMAD.conne;

public class AdManager {
}
