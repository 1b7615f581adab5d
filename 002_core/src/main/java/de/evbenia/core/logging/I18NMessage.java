/*
 * Pairs a message key with a growable parameter list, which I18NMessages uses when a call passes
 * no explicit parameters.
 */
package de.evbenia.core.logging;

import java.util.ArrayList;
import java.util.List;

public class I18NMessage implements II18nMsg {
	public II18nMsg key;
	public List<Object> params;

	public I18NMessage(II18nMsg key, Object... params) {
		this.key = key;
		// A null varargs array leaves params null, which the formatter treats as no parameters.
		if (params != null) {
			this.params = new ArrayList<Object>(params.length);
			for (Object param : params) {
				this.params.add(param);
			}
		}
	}

	public void addParameter(Object param) {
		if (params == null) {
			params = new ArrayList<Object>();
		}
		params.add(param);
	}

	public void setParameter(int index, Object param) {
		if (params == null) {
			params = new ArrayList<Object>();
		}
		// An out-of-range index appends instead of padding. For example, setParameter(5, x) on an
		// empty list puts x at index 0.
		if (index >= 0 && index < params.size()) {
			params.set(index, param);
		} else {
			params.add(param);
		}
	}

	@Override
	public String getKey() {
		return key != null ? key.getKey() : "";
	}

	@Override
	public String toString() {
		return I18NMessages.getMessage(key, params != null ? params.toArray() : null);
	}
}
