package lang;

/**
 * The single value a callback returns when it has no result.
 */
public final class VoidValue {
  public static final VoidValue INSTANCE = new VoidValue();

  private VoidValue() {}
}
