/*
 * Raw Comparator for CourseStore.FileEntry that sorts newest first; any other element type throws
 * ClassCastException.
 */
package app.brushing;

import java.util.Comparator;

public final class ModifiedComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		// The second entry's time is passed first, which reverses the natural order. Timestamps
		// 200 and 100 give 200 before 100.
		return Long.compare(((CourseStore.FileEntry)second).lastModified, ((CourseStore.FileEntry)first).lastModified);
	}
}
