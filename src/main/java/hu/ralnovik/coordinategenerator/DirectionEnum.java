package hu.ralnovik.coordinategenerator;

/**
 * DirectionEnum
 * The location of self could be at FORWARD(0)/REVERSE(1) direction.
 * Must be wiseley used.
 *
 */
public enum DirectionEnum {
  FORWARD(0),
  REVERSE(1);

  public int value;

  /**
   * The numeric codes follow declaration order, so they match ordinal().
   */
  DirectionEnum(int value){
    this.value = value;
  }
}
