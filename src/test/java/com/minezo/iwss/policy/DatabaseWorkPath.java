package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A work path of its own for the database tests: an intscan.ini with the shipped [Database]
 * section only, SqlPath set to this tree's statements, and [Policy] naming the access quota type.
 * The native stand-in takes the work path from the system property iwss.workpath.
 */
public final class DatabaseWorkPath {
	public static final int QUOTA_TYPE = 101;

	private DatabaseWorkPath() {
	}

	public static Path create() throws IOException {
		Path base = Paths.get(System.getProperty("user.dir"));
		Path dir = Files.createTempDirectory("iwss-db-test");
		StringBuilder ini = new StringBuilder();
		boolean database = false;
		for (String line : Files.readAllLines(base.resolve("src/main/iscan/intscan.ini"), StandardCharsets.UTF_8)) {
			// Each section header turns copying on or off, so only [Database], header included, up
			// to the next header is kept.
			if (line.startsWith("["))
				database = line.trim().equals("[Database]");
			if (!database)
				continue;
			if (line.startsWith("SqlPath="))
				line = "SqlPath=" + base.resolve("src/main/sql");
			ini.append(line).append('\n');
		}
		ini.append("[Policy]\nAccess_Quota_Policy_Type=").append(QUOTA_TYPE).append('\n');
		Files.write(dir.resolve("intscan.ini"), ini.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("iwss.workpath", dir.toString() + File.separator);
		// The flag and JDBC reset come after the property is set.
		IWSSInfo.SetChangeFlag();
		JdbcHelper.resetJdbcConnection();
		return dir;
	}
}
