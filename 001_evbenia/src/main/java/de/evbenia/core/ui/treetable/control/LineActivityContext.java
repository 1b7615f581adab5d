package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.ActivityContext;

import java.util.ArrayList;
import java.util.List;

public class LineActivityContext extends ActivityContext {

	/**
	 * the manager for the selected lines
	 */
	public final TableManager mgr;

	/**
	 * the line this context was created for
	 */
	public TreeLine primaryLine;

	/**
	 * the selected lines
	 */
	public final List<TreeLine> selectedLines = new ArrayList<TreeLine>();

	public LineActivityContext(TreeLine line, TableManager mgr) {
		// The base context is built on the primary line's data element, or on null when no line is
		// given.
		super(line != null ? line.data.getData() : null);
		this.mgr = mgr;
		this.primaryLine = line;
	}

	public void addSelectedLines(List<TreeLine> lines) {
		// Only the selected lines are reset here; addLine then skips lines that are already
		// present.
		selectedLines.clear();
		for (TreeLine line : lines) {
			addLine(line);
		}
	}

	/**
	 * Unlike addSelectedLines, duplicates are kept and elements are filled directly instead of
	 * through add.
	 */
	public void addAllLines(List<TreeLine> lines) {
		selectedLines.clear();
		for (TreeLine line : lines) {
			selectedLines.add(line);
			elements.add(line.data.getData());
		}
	}

	public void addLine(TreeLine line) {
		if (!selectedLines.contains(line)) {
			selectedLines.add(line);
			add(line.data.getData());
		}
	}

	/**
	 * Returns the element of the first selected line or of the primary line if
	 * no line is selected. Returns null if neither is set.
	 */
	public ITreeTableElement getFirstLineElement() {
		if (selectedLines == null || selectedLines.isEmpty()) {
			return primaryLine != null ? primaryLine.data : null;
		}
		return selectedLines.get(0).data;
	}

}
