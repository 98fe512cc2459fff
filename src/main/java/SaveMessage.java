public final class SaveMessage {
  StringBuffer buffer;
  
  MenuScreen menu;
  
  public SaveMessage(MenuScreen game) {
    this.menu = game;
  }
}
