package hu.ralnovik.compoundcontrols.sectioncontrol;

/**
 * Reordering or adding values changes ordinal() results and every switch over this enum.
 */
public enum MasterButtonStateEnum {
	OFF,
	ON,
	ERR // ezek jelzik a központi gomb színét pl.
}
