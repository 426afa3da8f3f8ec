/*
 * Immutable pair of a SearchListener and a SearchEntry; SearchCompleteTask reads the listener from
 * first.
 */
package app.menu;

public class DevicePair {
	public final SearchListener first;
	public final SearchEntry second;

	public DevicePair(SearchListener first, SearchEntry second) {
		this.first = first;
		this.second = second;
	}
}
