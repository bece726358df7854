package unnamed;

/**
 * The listener a SectionCotrolBlock hands its events to; it receives what the attached handler
 * reports.
 */
public interface SectionStateListener extends SectionCountListener {
}
