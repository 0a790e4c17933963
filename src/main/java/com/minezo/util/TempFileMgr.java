package com.minezo.util;

import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Creates temporary files in one directory and keeps track of them, so that purge() deletes
 * every file still managed.
 */
public class TempFileMgr {
    /**
     * Every managed file is created with this suffix.
     */
    private static final String SUFFIX = ".tmp";

    private final File m_dir;
    /**
     * Creation order is kept, so purge deletes oldest first. All access synchronizes on this set.
     */
    private final Set<File> m_files = new LinkedHashSet<File>();

    public TempFileMgr(File dir) {
        m_dir = dir;
    }

    /** Creates a new empty managed file whose name starts with prefix. */
    public File create(String prefix) throws IOException {
        // createTempFile creates the file under a unique name, so equal prefixes never clash. The
        // prefix needs at least 3 characters. A null m_dir means the system temp directory.
        File file = File.createTempFile(prefix, SUFFIX, m_dir);
        synchronized (m_files) {
            m_files.add(file);
        }
        return file;
    }

    /** Deletes a managed file and stops managing it. */
    public void release(File file) {
        if (null == file) return;
        synchronized (m_files) {
            m_files.remove(file);
        }
        // The file is deleted even if this manager never created it. A failed delete is ignored.
        file.delete();
    }

    /** Stops managing a file without deleting it (it has become a real file). */
    public void unmanage(File file) {
        synchronized (m_files) {
            m_files.remove(file);
        }
    }

    /** Deletes every managed file. */
    public void purge() {
        ArrayList<File> files;
        synchronized (m_files) {
            // Snapshot and clear under the lock, then delete outside it, so creators are not
            // blocked by disk I/O. Files created after the snapshot stay managed.
            files = new ArrayList<File>(m_files);
            m_files.clear();
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Replaces target with newFile: target is first moved aside, then newFile is moved to target
     * (copied if they lie on different file systems), and the old content is deleted. If that
     * fails, target is put back. Failures are logged to logger with desc naming the file's kind.
     *
     * @return true if target now holds newFile's content
     */
    public boolean safeReplace(File target, File newFile, String desc, TmLogger logger) {
        File backup = null;
        if (target.exists()) {
            try {
                // The backup lies in target's own directory, so moving it aside stays on one file
                // system. createTempFile leaves an empty file there, hence REPLACE_EXISTING.
                backup = File.createTempFile(target.getName() + ".", ".old", target.getAbsoluteFile().getParentFile());
                Files.move(target.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                logger.log("Cannot move {0} file {1} aside: {2}", desc, target.getAbsolutePath(), ex.toString());
                // Removes the empty placeholder when the move aside failed.
                if (null != backup) backup.delete();
                return false;
            }
        }
        try {
            // There is no REPLACE_EXISTING, since target was moved aside.
            Files.move(newFile.toPath(), target.toPath());
        } catch (IOException ex) {
            logger.log("Cannot move new {0} file {1} to {2}: {3}", desc, newFile.getAbsolutePath(),
                       target.getAbsolutePath(), ex.toString());
            if (null != backup) {
                try {
                    Files.move(backup.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ex2) {
                    logger.log("Cannot restore {0} file {1} from {2}: {3}", desc, target.getAbsolutePath(),
                               backup.getAbsolutePath(), ex2.toString());
                }
            }
            return false;
        }
        // The backup is deleted only after success; failing to delete it still returns true.
        if (null != backup && !backup.delete()) {
            logger.log("Cannot delete old {0} file {1}", desc, backup.getAbsolutePath());
        }
        return true;
    }
}
