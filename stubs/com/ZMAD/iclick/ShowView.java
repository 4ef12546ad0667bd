/* Stand-in for the ZMAD ad SDK's ShowView (not served by any registry here): a field type only. */
package com.ZMAD.iclick;

public class ShowView {
}
