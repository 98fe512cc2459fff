public final class SaveMessage {
  StringBuffer buffer;
  
  MenuScreen game;
  
  public SaveMessage(MenuScreen game) {
    this.game = game;
  }
}
