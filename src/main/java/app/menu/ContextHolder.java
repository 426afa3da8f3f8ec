/*
 * Wraps a single SearchListener reference in an immutable holder object.
 */
package app.menu;

public class ContextHolder {
	public final SearchListener holder;

	public ContextHolder(SearchListener holder) {
		this.holder = holder;
	}
}
