package text;

public abstract class StringChecks {
  /**
   * True when the text is empty or holds only whitespace.
   */
  public static boolean isBlank(CharSequence text) {
    for (int index = 0; index < text.length(); index++) {
      if (!Character.isWhitespace(text.charAt(index))) {
        return false;
      }
    }
    return true;
  }
}
