/**
 * Pairs a text buffer with the owning menu and declares no methods.
 */
public final class SaveMessage {
  StringBuffer buffer;
  
  MenuScreen menu;
  
  public SaveMessage(MenuScreen menu) {
    this.menu = menu;
  }
}
