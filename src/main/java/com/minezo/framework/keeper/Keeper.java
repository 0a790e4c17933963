package com.minezo.framework.keeper;

import com.minezo.util.logger.TmLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the problems found while doing a piece of work, and notes for the user, so the caller
 * can judge the outcome and report it. Logging to dataProblem or processProblem records a problem.
 */
public class Keeper {
    /** Kinds of record. */
    protected enum Kind {
        /**
         * Each label is the prefix that logAll and toString write before a record.
         */
        DATA_PROBLEM("DATA PROBLEM"), PROCESS_PROBLEM("PROCESS PROBLEM"), USER_NOTE("USER NOTE");

        final String label;

        Kind(String label) { this.label = label; }
    }

    /** One recorded line. */
    protected static final class Note {
        final Kind kind;
        final String text;

        Note(Kind kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /** The records, which keepers made from another keeper share with it. */
    protected static final class Notes {
        final String name;
        final List<Note> list = new ArrayList<Note>();

        Notes(String name) { this.name = name; }
    }

    /** Problems in the data worked on (bad settings, bad files). */
    public final TmLogger dataProblem;
    /** Problems in the processing itself (failures, unexpected exceptions). */
    public final TmLogger processProblem;

    /**
     * Shared with keepers made through Keeper(Keeper); all locking is on this one object.
     */
    private final Notes m_notes;

    public Keeper(String name) {
        this(new Notes(name));
    }

    /** A keeper that records into the same store as shared. */
    protected Keeper(Keeper shared) {
        // Name and list are shared, so counts, listings and clear see both keepers' records.
        this(shared.m_notes);
    }

    private Keeper(Notes notes) {
        m_notes = notes;
        // Each keeper has its own recorders, but they write to the shared notes.
        dataProblem = new Recorder(Kind.DATA_PROBLEM);
        processProblem = new Recorder(Kind.PROCESS_PROBLEM);
    }

    protected void record(Kind kind, String text) {
        // Locks the shared store, not the keeper, since keepers sharing it are different objects.
        synchronized (m_notes) {
            m_notes.list.add(new Note(kind, text));
        }
    }

    /** All records. */
    public int size() {
        synchronized (m_notes) {
            return m_notes.list.size();
        }
    }

    public int problems() {
        // Everything that is not a user note counts, so data and process problems are added
        // together.
        return size() - userNotes();
    }

    public int userNotes() {
        synchronized (m_notes) {
            int n = 0;
            for (Note note : m_notes.list) {
                if (Kind.USER_NOTE == note.kind) ++n;
            }
            return n;
        }
    }

    public boolean hasProblems() {
        return 0 < problems();
    }

    public boolean hasUserNotes() {
        return 0 < userNotes();
    }

    /** The problems, one a line. */
    public String getProblems() {
        return list(false, true);
    }

    /** The user notes, one a line. */
    public String getUserNotes() {
        return list(true, false);
    }

    /**
     * Clears the shared store, so every keeper sharing it loses its records.
     */
    public void clear() {
        synchronized (m_notes) {
            m_notes.list.clear();
        }
    }

    /** Logs every record, one a line. */
    public void logAll(TmLogger logger) {
        // Iterates a copy so the logger runs without the lock.
        for (Note note : copy()) {
            logger.log("{0}: {1}", note.kind.label, note.text);
        }
    }

    /** The name, the counts and every record, one a line. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(m_notes.name).append(": ").append(problems()).append(" problem(s), ")
          .append(userNotes()).append(" user note(s)\n");
        for (Note note : copy()) {
            sb.append(note.kind.label).append(": ").append(note.text).append('\n');
        }
        return sb.toString();
    }

    private String list(boolean notes, boolean problems) {
        StringBuilder sb = new StringBuilder();
        for (Note note : copy()) {
            boolean isNote = (Kind.USER_NOTE == note.kind);
            if (isNote ? notes : problems) {
                sb.append(note.text).append('\n');
            }
        }
        return sb.toString();
    }

    private List<Note> copy() {
        synchronized (m_notes) {
            return new ArrayList<Note>(m_notes.list);
        }
    }

    /** A logger that records each line it is given. */
    private final class Recorder extends TmLogger {
        private final Kind m_kind;

        Recorder(Kind kind) {
            super(null, null);
            m_kind = kind;
        }

        @Override
        public boolean isLogging() {
            // Always true, so callers that skip logging when nothing listens still get recorded.
            return true;
        }

        @Override
        public void log(String fmt, Object... args) {
            String text = TmLogger.format(fmt, args);
            // A Throwable given last but not placed in the text is added, so its cause is kept.
            if (null != args && 0 < args.length && args[args.length - 1] instanceof Throwable
                    && (null == fmt || !fmt.contains("{" + (args.length - 1)))) {
                // Example: log("Failed {0}", name, ex) has no "{1}" in fmt, so the text becomes
                // "Failed <name>: " plus ex.toString().
                text = text + ": " + args[args.length - 1];
            }
            record(m_kind, text);
        }
    }
}
