package de.evbenia.core.ui.treetable.control;

import java.util.Comparator;

public class LineComparator implements Comparator<TreeLine> {

    public TreeColumn sortColumn;
    public int dir;

    @Override
    public int compare(TreeLine line1, TreeLine line2) {
        // note that the test result depends on the
        // sortDirection
        if (dir == 1) {
            return internalCompare(line1, line2);
        }
        return internalCompare(line2, line1);
    }

    protected int internalCompare(TreeLine line1, TreeLine line2) {

        String name1 = null;
        String name2 = null;
        // A missing cell or column ends up as a null name, which is then compared as an empty
        // text.
        try {
            name1 = line1.getCell(sortColumn).getText();
        } catch (NullPointerException e) {
        }
        try {
            name2 = line2.getCell(sortColumn).getText();
        } catch (NullPointerException e) {
            // just don't set name2 then; it will be null
        }
        // if there is no name defined, take an empty string to prevent
        // NullPointerExceptions
        if (name1 == null) {
            name1 = "";
        }
        if (name2 == null) {
            name2 = "";
        }
        // try to convert to long or integer values
        try {
            long l1 = Long.parseLong(name1);
            long l2 = Long.parseLong(name2);
            return l1 > l2 ? 1 : (l1 == l2 ? 0 : -1);
        } catch (NumberFormatException nfe) {
            try {
                int i1 = Integer.parseInt(name1);
                int i2 = Integer.parseInt(name2);
                return i1 > i2 ? 1 : (i1 == i2 ? 0 : -1);
            } catch (NumberFormatException nfe2) {
                boolean isNum1 = isLong(name1);
                boolean isNum2 = isLong(name2);
                if (isNum1 != isNum2) {
                    // numbers are placed after the texts sorting before "0", as empty ones, and
                    // before all other texts
                    String text = isNum1 ? name2 : name1;
                    int textPos = text.compareTo("0") < 0 ? -1 : 1;
                    return isNum1 ? -textPos : textPos;
                }
                return name1.compareTo(name2);
            }
        }
    }

    private static boolean isLong(String text) {
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
