/*
 * Manages course definitions stored as JSON files in the app's private "custom_course" directory.
 * saveCourse writes a JSON object to a temporary file and renames it into place. loadCourse reads
 * a file back into a JSONObject. listCustomCourses scans the directory, drops the fixed set of
 * built-in course names, and returns the remaining names newest first using FileEntry and
 * ModifiedComparator. lineToIndex is a standalone mapping from line identifiers to indexes 0 to
 * 11.
 */
package app.brushing;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class CourseStore {
	public File courseDir; public Context context; public int[] dayBuckets = new int[14];
	public int[] nightBuckets = new int[14]; public int[] weekBuckets = new int[6]; public int[] monthBuckets = new int[6];
	public int[] yearBuckets = new int[4];
	/**
	 * Maps each of the twelve "line_..." identifiers to 0 through 11. Any unrecognised string also
	 * yields 0, so it cannot be told apart from "line_UFL". A null argument throws
	 * NullPointerException through requireNonNull.
	 */
	public static int lineToIndex(String line) {
		Objects.requireNonNull(line);
		switch (line) {
			case "line_UFL": return 0; case "line_UFC": return 1; case "line_UFR": return 2; case "line_UBL": return 3;
			case "line_UBC": return 4; case "line_UBR": return 5; case "line_LFL": return 6; case "line_LFC": return 7;
			case "line_LFR": return 8; case "line_LBL": return 9; case "line_LBC": return 10; case "line_LBR": return 11;
			default: return 0;
		}
	}

	public CourseStore(Context c) {
		context = c; courseDir = new File(context.getFilesDir(), "custom_course");
	}

	/**
	 * Opens the name exactly as given, whereas saveCourse appends ".json", so callers must pass
	 * the full file name. It returns null when the file is missing or unreadable, with the
	 * IOException printed rather than thrown, and also when the text is not valid JSON. Only an
	 * IOException from close escapes.
	 */
	public final JSONObject loadCourse(String filename)
			throws IOException {
		File file = new File(courseDir, filename);
		JSONObject json = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fis, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips line terminators, so the lines are joined with no separator. JSON
			// tolerates this, but a newline inside a string value would be lost.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			try {
				json = new JSONObject(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		return json;
	}

	/**
	 * Creates the course directory on demand. Write errors are printed and passed on to the caller.
	 */
	public final void saveCourse(String filename, JSONObject json)
			throws IOException {
		if (!this.courseDir.exists()) {
			this.courseDir.mkdirs();
		}
		// The stored name is filename followed by ".json".
		File file = new File(courseDir, filename + ".json");
		// The content goes to a ".json.tmp" sibling first, so an existing course file is replaced
		// only after the whole text has been written.
		File tmpFile = new File(courseDir, filename + ".json.tmp");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmpFile);
			// getBytes() with no argument uses the platform default charset, while loadCourse
			// decodes as UTF-8. A null json throws NullPointerException here.
			fos.write(json.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			tmpFile.delete();
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		// renameTo reports failure through its return value instead of throwing, so the leftover
		// temp file is removed and the failure is raised as an IOException.
		if (!tmpFile.renameTo(file)) {
			tmpFile.delete();
			throw new IOException("rename failed: " + file);
		}
	}

	/**
	 * Returns null when the directory does not exist or cannot be listed; otherwise returns a
	 * possibly empty list. Only regular files ending in ".json" are considered, and names are
	 * returned without the extension.
	 */
	public final List<String> listCustomCourses() {
		List<String> courses = null;
		File[] files = (new File(this.context.getFilesDir() + "/custom_course")).listFiles();
		if (files != null) {
			courses = new ArrayList();
			List fileList = new ArrayList();
			File[] entries = files;
			int count = files.length;

			for (int index = 0; index < count; ++index) {
				File file = entries[index];
				if (file.isFile() && file.getName().endsWith(".json")) {
					// built-in courses are skipped, only custom ones are listed
					custom: {
						// The nested checks cover fifteen reserved names (five families, each with
						// 2, 3 and 4 minute variants). A name outside all of them reaches "break
						// custom" and jumps to the add below. A reserved name falls through to the
						// continue. For example, "NORMAL_3MIN.json" is skipped and "evening.json"
						// is added as "evening".
						if (!stripExtension(file.getName()).equals("W-CLEAN_2MIN") && !stripExtension(file.getName()).equals("W-CLEAN_3MIN") &&
								!stripExtension(file.getName()).equals("W-CLEAN_4MIN")) {
							if (!stripExtension(file.getName()).equals("NORMAL_2MIN") && !stripExtension(file.getName()).equals("NORMAL_3MIN") &&
									!stripExtension(file.getName()).equals("NORMAL_4MIN")) {
								if (!stripExtension(file.getName()).equals("SOFT_2MIN") && !stripExtension(file.getName()).equals("SOFT_3MIN") &&
										!stripExtension(file.getName()).equals("SOFT_4MIN")) {
									if (!stripExtension(file.getName()).equals("SENSITIVE_2MIN") && !stripExtension(file.getName()).equals("SENSITIVE_3MIN") &&
											!stripExtension(file.getName()).equals("SENSITIVE_4MIN")) {
										if (!stripExtension(file.getName()).equals("W-GUMCARE_2MIN") &&
												!stripExtension(file.getName()).equals("W-GUMCARE_3MIN") &&
												!stripExtension(file.getName()).equals("W-GUMCARE_4MIN")) {
											break custom;
										}
									}
								}
							}
						}

						continue;
					}
					fileList.add(new FileEntry(stripExtension(file.getName()), file.lastModified()));
				}
			}

			// ModifiedComparator orders entries by descending lastModified, so the most recently
			// written course comes first.
			Collections.sort(fileList, new ModifiedComparator());

			for (int i = 0; i < fileList.size(); ++i) {
				courses.add((((FileEntry)fileList.get(i)).name));
			}
		}

		return courses;
	}

	/**
	 * Cuts at the last dot only: "my.course.json" becomes "my.course", a name with no dot is
	 * returned unchanged, and ".json" becomes an empty string.
	 */
	public final String stripExtension(String filename) {
		if (filename == null) {
			return null;
		} else {
			int pos = filename.lastIndexOf(".");
			return pos != -1 ? filename.substring(0, pos) : filename;
		}
	}

	/**
	 * Pairs a course name with its file timestamp so the list can be sorted by time before only
	 * the names are copied out.
	 */
	public final class FileEntry {
		public String name;
		public long lastModified;

		public FileEntry(String name, long lastModified) {
			this.name = name;
			this.lastModified = lastModified;
		}
	}
}
