package de.evbenia.core.ui.workbench.control;

/**
 * Key under which the {@link WindowsManager} registers a window. Keys with the same name are
 * equal.
 */
public final class WindowKey {

	/** Name of the key. */
	private final String name;

	/**
	 * Creates a key.
	 * 
	 * @param name name of the key, not {@code null}.
	 */
	public WindowKey(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WindowKey && ((WindowKey) obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Returns the name of the key.
	 */
	@Override
	public String toString() {
		return name;
	}
}
