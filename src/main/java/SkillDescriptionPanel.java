/*
 * Holds eight skill description texts and draws a given text inside a small clipped box, scrolling
 * it upward while menu.pageOpen is true. In each text, '/' starts a new line and the trailing '*'
 * marks where the scroll restarts.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillDescriptionPanel {
  int scrollOffset;
  int selectedSkill;
  boolean showSecondHero;
  
  MenuScreen menu;
  
  int skillCountA = 1;
  int skillCountB = 1;
  
  /**
   * In each entry, '/' breaks the line and the closing '*' is never drawn.
   */
  String[] descriptions = {
    "御使天罡雷气轰击敌人。/真气：20/单体攻击*",
    "昊阳派的独门绝学剑法。/真气：48/单体攻击*",
    "御使九天云石坠击敌人。/真气：60/群体攻击*",
    "召唤太古轩辕皇帝所用神雷攻击敌人。/真气：80/群体攻击*",
    "箭上汇集风炎灼热之火，焚烧敌人。/真气：18/单体攻击*",
    "箭上施加五雷之气，对敌人放出雷电。/真气：40/单体攻击*",
    "箭上施加玄冰寒气，从天引下玄冰攻击敌人。/真气：58/群体攻击*",
    "消耗大量精神引来炼狱之火灼烧敌人。/真气：76/群体攻击*"
  };
  
  public SkillDescriptionPanel(MenuScreen menu) {
    this.menu = menu;
  }
  
  public final void drawDescription(Graphics graphics, String text) {
    StringBuffer buffer = new StringBuffer(text);
    int x = 12;
    int y = 170;
    graphics.setColor(10935039);
    if (this.menu.pageOpen) {
      this.scrollOffset -= 2;
    }
    graphics.setClip(43, 167, 154, 61);
    for (int k = 0; k < buffer.length(); k++) {
      if (buffer.charAt(k) == '*') {
        // Once the end marker's line has scrolled above 113 minus the font height (97 for a
        // 16-pixel font), scrollOffset returns to 0 and the text starts again from y 220.
        if (y + this.scrollOffset < 113 - GameMidlet.font.getHeight()) {
          this.scrollOffset = 0;
        }
      }
      if (buffer.charAt(k) == '/') {
        y += GameMidlet.font.getHeight() + 1;
        x = 12;
        k++;
      }
      if (x > 150) {
        y += GameMidlet.font.getHeight() + 1;
        x = 12;
      }
      if (buffer.charAt(k) != '*') {
        graphics.drawChar(buffer.charAt(k), x + 32, y + 50 + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
      }
      x += GameMidlet.font.charWidth(buffer.charAt(k));
    }
    graphics.setClip(0, 0, 240, 320);
  }
}
